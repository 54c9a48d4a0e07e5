/*
 * Draws the selected clip's frame on the timeline by mapping startTime and endTime to x positions
 * around a centred cursor, with filled handles just outside each edge. A DOWN on a handle sets the
 * scrubber's seekLeft or seekRight; from then on every event goes both to a GestureDetector, which
 * passes scroll distances to the scrubber, and to the scrubber itself. The scrubber answers
 * through SelectAreaListener: scrubTo moves the cursor via the parent ZoomFrameLayout, adjustRange
 * hands trim steps to the SelectionHost, and onTouchEnd clears the handle flags and closes the
 * change.
 */
package com.jalsario.videos.widgets.timeline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.SelneTix.tools.DensityUtils
import timeline.TimelineScrubber

/**
 * The frame around the selected clip on the timeline, [startTime, endTime] in timeline ms, with a
 * handle on each side: dragging a handle trims the clip through the [SelectionHost].
 */
class SelectAreaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), TimelineValue.App {

    /** Owner of the selection: gets each trim step and the start and end of a drag. */
    interface SelectionHost {
        /** dl moves the start, dr the end (ms); false when the change is refused. */
        fun onChange(dl: Long, dr: Long, autoSeekLeft: Boolean): Boolean
        fun onChangeStart()
        fun onChangeEnd()
        fun getSelectedIndex(): Int
        fun setSelectedIndex(index: Int)
    }

    /** What the scrubber drives while a handle is held. */
    interface SelectAreaListener {
        fun setMode(mode: Int)
        fun onScrubStart()
        fun scrubTo(dt: Long, fromUser: Boolean): Boolean
        fun adjustRange(dl: Long, dr: Long, fromUser: Boolean): Boolean
        fun onTouchEnd()
    }

    /**
     * The setter hands the same value to the scrubber, so both convert times with one scale.
     */
    override var timeLineValue: TimelineValue? = null
        set(value) {
            field = value
            eventHandle.timeline = value
        }

    var startTime = 0L
    var endTime = 0L
    /**
     * Pixel insets that pull the drawn frame and handle hit zones inward from the mapped times.
     */
    var offsetStart = 0
    var offsetEnd = 0
    var onChangeListener: SelectionHost? = null
    /**
     * Stored from the scrubber's setMode; nothing in this view reads it.
     */
    private var mode = 0

    val eventHandle = TimelineScrubber(context)

    private val handleWidth = DensityUtils.dpToPx(16f)
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = DensityUtils.dpToPx(2f)
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float) =
            eventHandle.onScroll(e1, e2, distanceX, distanceY)
    })

    init {
        eventHandle.selectAreaListener = object : SelectAreaListener {
            override fun setMode(mode: Int) {
                this@SelectAreaView.mode = mode
            }

            override fun onScrubStart() {
                onChangeListener?.onChangeStart()
            }

            override fun scrubTo(dt: Long, fromUser: Boolean): Boolean {
                // Needs a parent ZoomFrameLayout; without one, or without a value, nothing moves
                // and false is returned.
                val value = timeLineValue ?: return false
                val zoom = parent as? ZoomFrameLayout ?: return false
                val before = value.time
                zoom.updateCursorTime(before + dt)
                zoom.syncScroll()
                // True only if the cursor really moved: at 0 ms a step of -500 is clamped back to
                // 0 and gives false.
                return value.time != before
            }

            override fun adjustRange(dl: Long, dr: Long, fromUser: Boolean): Boolean {
                // Reports false when no host is set, after still redrawing the frame.
                val handled = onChangeListener?.onChange(dl, dr, fromUser) ?: false
                invalidate()
                return handled
            }

            override fun onTouchEnd() {
                // Clears both flags so the next DOWN decides afresh which handle is held.
                eventHandle.seekLeft = false
                eventHandle.seekRight = false
                mode = 0
                onChangeListener?.onChangeEnd()
            }
        }
    }

    override fun alignToCursor() = invalidate()

    private fun xOf(time: Long): Float {
        val value = timeLineValue ?: return 0f
        // The cursor time sits at mid-width: with width 1000, 100 px per second and the cursor at
        // 2000 ms, 5000 ms lands at 500 + 300 = 800.
        return width / 2f + value.toPx(time - value.time)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (timeLineValue == null) return
        rect.set(xOf(startTime) + offsetStart, 0f, xOf(endTime) - offsetEnd, height.toFloat())
        paint.style = Paint.Style.STROKE
        canvas.drawRect(rect, paint)
        paint.style = Paint.Style.FILL
        // Handles are drawn outside the frame, each handleWidth wide, matching the hit zones
        // tested on DOWN.
        canvas.drawRect(rect.left - handleWidth, 0f, rect.left, rect.bottom, paint)
        canvas.drawRect(rect.right, 0f, rect.right + handleWidth, rect.bottom, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val left = xOf(startTime) + offsetStart
            val right = xOf(endTime) - offsetEnd
            // The left handle is tested first, so where the two zones overlap on a narrow clip the
            // left one wins.
            eventHandle.seekLeft = event.x in left - handleWidth..left
            eventHandle.seekRight = !eventHandle.seekLeft && event.x in right..right + handleWidth
            // Touches off the handles go to the frames below.
            if (!eventHandle.isActive) return false
            onChangeListener?.onChangeStart()
        }
        // Both get every event of the gesture: the detector supplies scroll distances to the
        // scrubber, the scrubber sees the raw events.
        gestures.onTouchEvent(event)
        eventHandle.onTouchEvent(event)
        return true
    }
}
