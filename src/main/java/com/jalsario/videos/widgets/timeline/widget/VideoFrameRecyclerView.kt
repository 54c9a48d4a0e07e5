/*
 * Shows video clips as a horizontal strip of fixed-width frame cells and converts between scroll
 * position and timeline time. rebuildFrames fills listData, which the adapter shares, by cutting
 * each clip into cells through the px/ms conversions of timeLineValue. alignToCursor scrolls so
 * that the cell under the cursor, at paddingLeft, matches timeLineValue.time. If a scroll is still
 * running, the alignment waits in alignPending until the scroll listener sees the idle state.
 * While the user scrolls, the cursor time read back from the cells is sent to a parent
 * ZoomFrameLayout, and multi-finger touches go to a scale detector that is created on first use.
 */
package com.jalsario.videos.widgets.timeline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import video.clip.VideoClip
import video.clip.VideoFrameData
import com.SelneTix.tools.DensityUtils
import com.jalsario.videos.widgets.timeline.adapter.VideoFrameAdapter
import app.timeline.decor.TimelineDecoration
import app.gesture.RecyclerGestureHandler

/**
 * listData is the same list instance handed to the adapter, so every rebuild edits it in place and
 * then notifies the adapter instead of replacing it.
 */
internal class VideoFrameRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), TimelineValue.App {
    /** 时间轴 */
    override var timeLineValue: TimelineValue? = null
    /** 规格帧数据 */
    val listData = mutableListOf<VideoFrameData>()
    /** 原始视频剪辑片段 */
    var videoData: List<VideoClip>? = null

    private var gestureListener: RecyclerGestureHandler? = null
    /**
     * Set when alignToCursor runs during a scroll; the idle branch of the scroll listener clears
     * it by running the alignment again.
     */
    private var alignPending = false
    var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Only turns long press off; nothing in this class turns it back on.
     */
    private fun disableLongPress() {
        gestureListener?.detector?.setIsLongpressEnabled(false)
    }
    /** 帧宽度 */
    private val frameWidth: Int by lazy(LazyThreadSafetyMode.NONE) {
        DensityUtils.dpToPx(42f).toInt()
    }
    /** 间距宽度 */
    private val decorationWidth: Int by lazy(LazyThreadSafetyMode.NONE) {
        DensityUtils.dpToPx(2f).toInt()
    }
    /**
     * Integer half of the gap between clips; an odd gap such as 3 px gives 1, so two halves can
     * add up to less than one full gap.
     */
    val halfDurationSpace = decorationWidth / 2
    /** 边框 */
    private val border = TimelineDecoration(context)


    init {
        /** 设置适配器 */
        adapter = VideoFrameAdapter(listData, frameWidth)
        // 加边框
        addItemDecoration(border)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                timeLineValue?.let { timeLineValue ->
                    (parent as? ZoomFrameLayout)?.let { parent ->
                        parent.timeChangeListener?.run {
                            when (newState) {
                                RecyclerView.SCROLL_STATE_IDLE -> {
                                    // On reaching idle, the parent is told the final time first,
                                    // and only then does a deferred alignment snap the cells to
                                    // the cursor.
                                    onSeek(timeLineValue.time)
                                    if (alignPending) {
                                        alignToCursor()
                                    }
                                }

                                SCROLL_STATE_DRAGGING -> onReset()
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 静止状态不处理
                if (scrollState == SCROLL_STATE_IDLE) return
                if (parent !is ZoomFrameLayout) return
                (parent as? ZoomFrameLayout)?.run {
                    // A finger scroll stops the parent's running fling, so the two do not both
                    // move the timeline, and then pushes the new cursor time.
                    if (isFlinging()) {
                        flingAnimation.cancel()
                    }
                    this@VideoFrameRecyclerView.getCurrentCursorTime()?.let { updateCursorTime(it) }
                }
            }
        })
    }

    /** 当前光标处的帧视图 */
    private val currentCursorView get() = findViewAtX(paddingLeft.toFloat())
    /** 光标处的X */
    private val cursorX get() = paddingLeft

    /**
     * Tries the child at vertical center first; if x falls in a gap between cells, it scans the
     * children with widened hit ranges.
     */
    private fun findViewAtX(x: Float): View? =
    // 注意：该方法传递的是相对坐标
        findChildViewUnder(x, height / 2f) ?: (0 until childCount).firstNotNullOfOrNull { index ->
            getChildAt(index).takeIf { child ->
                val position = getChildAdapterPosition(child)
                if (position < 0 || position >= listData.size) {
                    return@takeIf false
                }
                val item = listData[position]
                // 首尾帧的命中范围向外扩展半个间距
                val left = if (item.isFirstItem && position > 0) child.left - halfDurationSpace else child.left
                val right = if (item.isLastItem && position < listData.size - 1) child.right + halfDurationSpace else child.right
                x in left.toFloat()..right.toFloat()
            }
        }

    /**
     * 判断光标是否到达最末
     * */
    private fun isCursorAtEnd() = listData.isNotEmpty() && findViewHolderForAdapterPosition(listData.size - 1)?.takeIf {
        it.itemView.right <= cursorX
    } != null

    /**
     * 根据X坐标获取视频片段
     */
    fun getVideoAtX(x: Float): VideoClip? = findViewAtX(x)?.let { itemView ->
        listData.getOrNull(getChildAdapterPosition(itemView))
    }?.videoClip

    /**
     * 计算视频在时间轴上视图范围
     */
    fun computeCursorVideoRect(rect: RectF) {
        // 当前光标处的视图
        val cursorView = currentCursorView ?: return
        val resource = videoData ?: return
        val timeValue = timeLineValue ?: return
        // 获取当前光标处的帧视图数据
        val position = getChildAdapterPosition(cursorView)
        if (position < 0 || position >= listData.size) return
        val frame = listData[position]
        // 获取该片段在资源中的索引
        val index = resource.indexOfFirst { it === frame.videoClip }

        // 前置偏移距离
        var offset = 0f
        for (i in position - 1 downTo 0) {
            val item = listData[i]
            if (item.videoClip !== frame.videoClip) {
                break
            }
            offset += item.frameWidth
        }

        rect.top = cursorView.top.toFloat()
        rect.bottom = cursorView.bottom.toFloat()
        rect.left = cursorView.left - offset
        rect.right = rect.left + timeValue.toPx(frame.videoClip.clipDurationMs)
        // For example, a middle clip of 5000 ms at 0.1 px/ms with a 2 px half gap is 500 - 2 - 2 =
        // 496 px wide; the first and last clips lose only one half gap.
        if (index > 0) rect.right -= halfDurationSpace
        if (index < resource.size - 1) rect.right -= halfDurationSpace
    }

    /**
     * 计算视频在时间轴上视图范围
     * index 资源索引
     */
    fun computeVideoRect(index: Int, rect: RectF) {
        // 当前光标处的视图
        val cursorView = currentCursorView ?: return
        val resource = videoData ?: return
        val timeValue = timeLineValue ?: return
        // 获取光标处的视频剪辑位置
        val startIndex = getChildAdapterPosition(cursorView)
        if (startIndex < 0 || startIndex >= listData.size) return
        val cursorVideoIndex = resource.indexOf(listData[startIndex].videoClip)
        var clipPx = timeValue.toPx(resource[index].clipDurationMs)
        if (index > 0) clipPx -= halfDurationSpace
        if (index < resource.size - 1) clipPx -= halfDurationSpace

        val splitFrames = listData
        var start = splitFrames.size - 1
        var end = 0

        var px = 0
        // 获取视频首尾位置
        for (i in splitFrames.size - 1 downTo 0) {
            val frame = splitFrames[i]
            if (frame.videoClip === resource[index]) {
                if (i < start) {
                    start = i
                }
                if (i > end) {
                    end = i
                }
                px += frame.frameWidth
            }
        }

        rect.top = cursorView.top.toFloat()
        rect.bottom = cursorView.bottom.toFloat()

        // The cursor cell lies inside the target clip, so the left edge is found by walking back
        // just as in computeCursorVideoRect.
        if (start <= startIndex && startIndex <= end) {
            // 在滚动条显示范围内
            var offset = 0f
            for (i in startIndex - 1 downTo 0) {
                val item = listData[i]
                if (item.videoClip !== resource[index]) {
                    break
                }
                offset += item.frameWidth
            }

            rect.left = cursorView.left - offset
            rect.right = rect.left + clipPx
        } else {
            var offset = 0f
            if (startIndex < start) {
                // Counts from the cursor cell itself up to the target clip's first cell, so the
                // cursor cell's own width is part of the offset.
                for (i in startIndex until splitFrames.size) {
                    val item = splitFrames[i]
                    if (item.videoClip === resource[index]) {
                        break
                    }
                    offset += item.frameWidth
                }
                // Adds one full gap per clip boundary crossed; for example, cursor in clip 1 and
                // target clip 3 give 2 gaps.
                offset += (index - cursorVideoIndex) * decorationWidth

                rect.left = cursorView.left + offset
                rect.right = rect.left + clipPx
            } else {
                // Sums the cells between the cursor cell and the target clip's last cell, then
                // places the target's right edge that far left of the cursor cell.
                for (i in startIndex - 1 downTo 0) {
                    val item = splitFrames[i]
                    if (item.videoClip === resource[index]) {
                        break
                    }
                    offset += item.frameWidth
                }
                offset += (cursorVideoIndex - index) * decorationWidth

                rect.right = cursorView.left - offset
                rect.left = rect.right - clipPx
            }
        }
    }

    /**
     * 重建帧
     * */
    @SuppressLint("NotifyDataSetChanged")
    fun rebuildFrames() {
        // Cleared before the null checks, so without a timeline or clip data the list stays empty.
        listData.clear()

        val timeValue = timeLineValue ?: return
        val resource = videoData ?: return

        if (resource.isEmpty()) {
            adapter?.notifyDataSetChanged()
            return
        }

        // 一帧的时间单位
        val perFrameUnit = (frameWidth * 1000 / timeValue.pxPerSecond).toLong()
        // 两帧间隔的时间单位
        val spaceUnit = (decorationWidth * 1000 / timeValue.pxPerSecond).toLong()
        // 像素取整后遗留的小数部分
        var error = 0f
        resource.forEachIndexed { index, clip ->
            var duration = clip.clipDurationMs
            // Each clip except the last gives up half a gap at its end, and each clip except the
            // first starts half a gap in, so the gaps take time out of the clips and the total
            // length stays the same.
            if (index < resource.size - 1) {
                duration -= spaceUnit / 2
            }
            // 当前视频开始时间
            var startAt = if (index > 0) {
                spaceUnit / 2
            } else {
                0L
            }
            var lastFrame: VideoFrameData? = null
            // Pixel end of this clip's cells measured from the clip's start, with the carried
            // fraction included; truncation means a cell never goes past it.
            val endCP = error + timeValue.toPx(duration)
            val totalCP = endCP.toInt()
            var frameCP = frameWidth
            var alignTime = 0L

            // The fractional pixel of the clip's end on the time axis (its full duration, gaps
            // included) is carried into the next clip, so rounding errors do not build up across
            // many clips.
            val startCP = error + timeValue.toPx(startAt)
            var positionCP = startCP.toInt()
            error = (error + timeValue.toPx(clip.clipDurationMs)) % 1f

            while (positionCP < totalCP) {
                val isFirstItem = lastFrame == null
                var offset = 0
                // The final cell is cut down to fit, for example, position 252 with end 300 leaves
                // a 48 px cell instead of 126.
                if (positionCP + frameCP > totalCP) {
                    frameCP = totalCP - positionCP // 最后一帧
                }
                if (isFirstItem) {
                    // 对齐[startAt, frameTime]保持连续性
                    offset = timeValue.toPx(clip.startAtMs % perFrameUnit / 1).toInt()
                    frameCP = frameCP.coerceAtMost(frameWidth - offset)
                    alignTime = clip.startAtMs - clip.startAtMs % perFrameUnit
                } else {
                    // 一个单位时间增量
                    alignTime += perFrameUnit
                    // 最后一项，防止累加导致超过最大时间
                    if (alignTime > clip.endAtMs) {
                        // 对齐结尾
                        alignTime = clip.endAtMs
                    }
                }

                val frame = VideoFrameData(
                    clip, startAt, alignTime, frameCP, isFirstItem, isLastItem = false,
                    offsetX = offset
                )
                listData.add(frame)
                positionCP += frameCP
                // The first cell covered only what remains of its unit after the offset, so
                // startAt moves forward by that amount and not by a full unit.
                startAt += if (isFirstItem) { (perFrameUnit - timeValue.toMs(offset)) } else { perFrameUnit }
                frameCP = frameWidth
                lastFrame = frame
            }

            // Marks the clip's final cell, which hit tests and the rect and time methods use to
            // handle the half gaps.
            lastFrame?.isLastItem = true
        }
        adapter?.notifyDataSetChanged()
        // The rebuilt cells have new widths, so the scroll position is fixed up against the
        // current time.
        alignToCursor()
    }

    /** [TimelineValue.App]更新数据 */
    override fun onVideoDataChanged() {
        rebuildFrames()
    }

    /**
     * 处理滚动与光标对齐
     * */
    override fun alignToCursor() {
        if (listData.isEmpty()) {
            return
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            val timeValue = timeLineValue ?: return

            // If no cell is chosen, this default scrolls to the end of the last cell.
            var adapterPosition = listData.size - 1
            var offset = listData[adapterPosition].frameWidth

            var time = 0L
            var prev: VideoFrameData? = null
            var clip: VideoClip? = null
            // Adds up clip durations until it reaches the clip that holds the target time, then
            // picks the last cell in that clip whose start is before it. For example, with cell
            // times 0, 2000, 4000 and 6000 in a clip starting at 0 and a target of 4500, the cell
            // at 4000 is picked with a 500 ms offset.
            for ((index, data) in listData.withIndex()) {
                if (clip === data.videoClip) {
                    continue
                }
                // 考虑是否能在该剪辑内
                if (data.videoClip.clipDurationMs + time >= timeValue.time) {
                    if (!data.isLastItem && data.time + time < timeValue.time) {
                        prev = data
                        adapterPosition = index
                        continue
                    }
                    val timeInFrame = (timeValue.time - time) -
                            (prev ?: data).time
                    if (prev == null) {
                        adapterPosition = index
                    }
                    offset = timeValue.toPx(timeInFrame).toInt()
                    break
                }
                time += data.videoClip.clipDurationMs
                clip = data.videoClip
            }

            // Throws if the layout manager is not a LinearLayoutManager.
            val manager = layoutManager as LinearLayoutManager
            // A negative offset pulls the chosen cell left of the padded start, so the cursor at
            // paddingLeft lands offset px inside it.
            manager.scrollToPositionWithOffset(adapterPosition, -offset)

            alignPending = false
        } else {
            alignPending = true
        }
    }


    // TimelineDecorators

    var hasBorder: Boolean
        get() = border.isEnabled()
        set(value) {
            border.setEnabled(value)
            // Redraws so the border decoration shows or hides at once.
            invalidate()
        }


    /** 当前光标处的时间 */
    fun getCurrentCursorTime(): Long? {
        // Adds the durations of earlier clips, the cell's time, and the distance from the cell's
        // left edge to the cursor converted to ms. For example, clips of 3000 and 5000 ms, with
        // the cursor 63 px into a clip-1 cell of time 2000 at 63 px per second, give 6000.
        val cursorView = currentCursorView ?: return null
        val resource = videoData ?: return null
        val timeValue = timeLineValue ?: return null
        // 判断是否最末
        if (isCursorAtEnd()) {
            return timeValue.duration
        }
        // 获取当前光标处的帧视图数据
        val position = getChildAdapterPosition(cursorView)
        if (position < 0 || position >= listData.size) return null
        val frame = listData[position]
        // 获取视频的位置
        val index = resource.indexOfFirst { it === frame.videoClip }
        var cursorTime = 0L
        for (i in 0 until index) {
            cursorTime += resource[i].clipDurationMs
        }
        cursorTime += frame.time

        var offset = frame.frameWidth
        if (index > 0 && frame.isFirstItem) offset += halfDurationSpace
        if (index < resource.size - 1 && frame.isLastItem) offset += halfDurationSpace
        return cursorTime + timeValue.toMs(paddingLeft - cursorView.left)
    }

    /**
     * Returns 0 when nothing is under the cursor, when videoData is null, and when the clip is
     * missing, so these cases cannot be told apart from the first clip.
     */
    fun getCurrentVideoIndex(): Int {
        val cursorView = currentCursorView ?: return 0
        val resource = videoData ?: return 0
        val position = getChildAdapterPosition(cursorView)
        if (position < 0) return 0
        return resource.indexOf(listData[position].videoClip).coerceAtLeast(0)
    }

    /**
     * Needs at least one child in the layout, or reading left fails on a null view.
     */
    val firstLeft get()  = getChildAt(0).left

    /**
     * Keeps the gesture handler so its detector's long press can be switched off during scrolls
     * and multi-touch.
     */
    override fun addOnItemTouchListener(listener: RecyclerView.OnItemTouchListener) {
        super.addOnItemTouchListener(listener)
        if (listener is RecyclerGestureHandler) {
            gestureListener = listener
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // 多手指点击
        if (e.pointerCount > 1) {
            disableLongPress()
        }
        // 非静止状态下，屏蔽手势
        if (scrollState != SCROLL_STATE_IDLE) {
            disableLongPress()
            return super.onTouchEvent(e)
        }
        // 延迟初始化一个缩放手势检测器
        if (scaleGestureDetector == null && parent is ZoomFrameLayout) {
            (parent as ZoomFrameLayout).scaleGestureListener?.also {
                scaleGestureDetector =
                    ScaleGestureDetector(context, it)
            }
        }
        // 当前处于静止状态，手指个数大于1的情况下
        scaleGestureDetector?.apply {
            // Only multi-pointer events go to the scale detector, and while it is scaling its
            // result decides the return value.
            if (scrollState == SCROLL_STATE_IDLE && e.pointerCount > 1) {
                val result = onTouchEvent(e)
                if (isInProgress) { // 正在缩放时直接返回缩放检测的结果
                    return result
                }
            }
        }
        // 拦截多触点事件。
        if (e.pointerCount > 1) return true
        // 非缩放操作，触发手势事件
        return super.onTouchEvent(e)
    }
}
