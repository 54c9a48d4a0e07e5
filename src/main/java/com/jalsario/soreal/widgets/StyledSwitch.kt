/*
 * A hand-drawn switch with an optional text block at the start, a rounded track at the end whose
 * fill blends between two colors, a white thumb sliding along the track, and an optional thin line
 * at the bottom. A click flips the state through setChecked with animation. animateTo either jumps
 * straight to progress 0 or 1, or runs a 250 ms ValueAnimator whose updates reach applyProgress,
 * which moves the thumb and blends the color. onMeasure computes the track, the thumb range and
 * the text layout, then reapplies the current state once those numbers exist.
 */
package com.jalsario.soreal.widgets

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.SelneTix.tools.DensityUtils
import res.R
import app.ui.isNightMode

class StyledSwitch(context: Context, attrs: AttributeSet?) : View(context, attrs),
    ValueAnimator.AnimatorUpdateListener {

    /**
     * 绘制轨道的高度
     */
    private val trackHeight = DensityUtils.dpToPx(context, 31f)
    /**
     * 轨道的宽度
     */
    private val trackWidth = DensityUtils.dpToPx(context, 49f)

    /**
     * Called only for animated changes, which includes every click; setChecked without animation
     * does not notify it.
     */
    private var checkedChangeListener: ((StyledSwitch, Boolean) -> Unit)? = null

    /**
     * 轨道是一个圆角矩形，这里为高度的一半
     */
    private val radius = (trackHeight shr 1).toFloat()
    /**
     * 中央白色圆的半径，直径为27，结合轨道高度31，居中(31-27)/2=2，描边宽度为2
     * 半径为13.5，边长27
     */
    private val centerRadius = DensityUtils.dpToPxF(13.5f)
    private val paint = Paint().apply {
        style = Paint.Style.FILL
    }
    private val trackRect = RectF()
    private val centerPointF = PointF()
    /**
     * 判断是否开启的标记，为null说明还没有进行过视觉效果的应用
     */
    private var checked: Boolean? = null
    /**
     * Only this animator drives progress; onAnimationUpdate ignores updates from any other.
     */
    private var animator: ValueAnimator? = null
    private val startColor: Int = context.getColor(R.color.green)
    private val endColor: Int = 0xFFD8D8D8.toInt()
    /**
     * Current track color read by onDraw; it starts at endColor, the off color.
     */
    private var toColorAnimation: Int = endColor

    /**
     * 绘制的文字
     */
    private var text: String? = null
    private val textPaint = TextPaint()
    private var textLayout: StaticLayout? = null
    private val textPainPoint = PointF()

    /**
     * 在view的底部绘制一条线，这个可选
     */
    private val lineColor = context.getColor(R.color.v4_divider)
    private val argbEvaluator = ArgbEvaluator()
    /**
     * Non-null only when the aboveLine attribute is true; onMeasure then fills it with a 0.5dp
     * strip along the bottom.
     */
    private var lineRectF: RectF? = null

    /**
     * Thumb centre x at progress 0, plus the distance the thumb travels to reach progress 1; both
     * are set in onMeasure.
     */
    private var view_x_min = 0f
    private var view_x_range = 0f

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.StyledSwitch)
        val aboveLine =
            array.run {
                text = getString(R.styleable.StyledSwitch_android_text)
                textPaint.color =
                    getColor(R.styleable.StyledSwitch_android_textColor, if (context.isNightMode()) Color.WHITE else Color.BLACK)
                textPaint.textSize = getDimension(
                    R.styleable.StyledSwitch_android_textSize,
                    DensityUtils.dpToPxF(15f)
                )
                getBoolean(R.styleable.StyledSwitch_aboveLine, false)
            }
        array.recycle()
        if (aboveLine) {
            lineRectF = RectF()
        }
        setOnClickListener { toggleOnClick(it) }
    }

    private fun toggleOnClick(v: View) {
        /**
         * 只需要定义当前的状态应该被如何表被，这里就是按当前状态的相反状态来定义即可
         */
        setChecked(!(checked ?: false), true)
    }

    /**
     * Any running animator is ended first, which snaps it to its final value, so it never competes
     * with the new jump or animation.
     */
    private fun animateTo(end: Boolean, animate: Boolean) {
        animator?.end()
        if (!animate) {
            animator = null
            applyProgress(if (end) 1f else 0f)
        } else {
            animator = ValueAnimator().apply {
                if (end) {
                    setFloatValues(0f, 1f)
                } else {
                    setFloatValues(1f, 0f)
                }
                duration = 250
                addUpdateListener(this@StyledSwitch)
                start()
            }
        }
    }

    private fun layoutText(text: String) {

        /**
         * 这里减去圆圈和宽度，不然文字会和圆圈重叠
         */
        var width = measuredWidth - paddingEnd - paddingStart - trackWidth - centerRadius.toInt()
        // When there is no room beside the track, no text is drawn.
        if (width <= 0) {
            textLayout = null
            return
        }
        var result: StaticLayout
        // Shrinks the text size by one pixel per pass until the text fits in two lines. The
        // smaller size stays on textPaint for later measures.
        while (true) {
            result = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(true).build()
            textLayout = result
            if (result.lineCount > 2) {
                textPaint.textSize--
            } else {
                break
            }
        }
        // The text block is centred vertically and starts at the start padding.
        val yPoint = ((measuredHeight - result.height) shr 1)
        textPainPoint.set(paddingStart.toFloat(), yPoint.toFloat())
    }

    private fun applyCheckedState() {
        animateTo(checked == true, false)
    }


    /**
     * @param end 是否为启用状态
     * @param animate 切换启用状态时是否启动动画
     */
    fun setChecked(end: Boolean, animate: Boolean = false) {
        // Repeating the current state does nothing. A null state differs from both values, so the
        // first call always applies.
        if (checked == end) {
            return
        }
        checked = end
        animateTo(end, animate)
        if (animate) {
            checkedChangeListener?.invoke(this, end)
        }
    }

    /**
     * 选项的切换动画主要变量：
     * centerPointF.x: 横坐标主要表现在中间的圆移动，从轨道的最左边到最右边
     * toColorAnimation：当横坐标变化时背景颜色的过渡动画
     *
     * [progress]为动画进度，0为关闭状态，1为开启状态
     */
    private fun applyProgress(progress: Float) {
        /**
         * 圆心从view_x_min开始，按progress移动view_x_range的距离
         */
        centerPointF.x = view_x_min + view_x_range * progress

        /**
         * 按progress在关闭颜色和开启颜色之间插值
         */
        toColorAnimation =
            argbEvaluator.evaluate(progress, endColor, startColor) as Int
        // Schedules a redraw so that onDraw picks up the new thumb x and track color.
        invalidate()
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Skips updates from an animator that has since been replaced.
        if (animator == animation) {
            applyProgress((animation.animatedValue as Float))
        }
    }

    /**
     * Track, thumb, text and bottom line are drawn in that order with one shared paint whose color
     * is set for each shape.
     */
    override fun onDraw(canvas: Canvas) {
        paint.color = toColorAnimation
        canvas.drawRoundRect(trackRect, radius, radius, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(centerPointF.x, centerPointF.y, centerRadius, paint)
        textLayout?.let {
            canvas.save()
            canvas.translate(textPainPoint.x, textPainPoint.y)
            it.draw(canvas)
            canvas.restore()
        }

        lineRectF?.let {
            paint.color = lineColor
            canvas.drawRect(it, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The track is right-aligned inside the end padding and centred vertically.
        val start = (measuredWidth - trackWidth - paddingEnd)
        val top = ((measuredHeight - trackHeight) / 2)

        lineRectF?.let {
            it.set(0f, measuredHeight - DensityUtils.dpToPxF(0.5f), measuredWidth.toFloat(), measuredHeight.toFloat())
        }

        trackRect.apply {
            set(start.toFloat(), top.toFloat(), (measuredWidth - paddingEnd).toFloat(), (top + trackHeight).toFloat())
        }


        // The thumb centre starts half a track height in from the left and travels the width minus
        // the height. A 49x31dp track gives 15.5dp in and 18dp of travel, so progress 0.5 puts the
        // centre 24.5dp from the track's left, at its middle.
        view_x_min = trackRect.left+trackRect.height()/2
        view_x_range = trackRect.width() - trackRect.height()

        val centerX: Float

        /**
         * 中圆的位置根据checked的值进行一次初始化
         */
        if (checked == true) {
            // The thumb starts at the end that matches the current state; a null state counts as
            // off.
            centerX = trackRect.right - (trackHeight shr 1)
        } else {
            val padding = ((trackHeight) shr 1)
            centerX = start + padding.toFloat()
        }

        centerPointF.apply {
            x = centerX
            y = (measuredHeight shr 1).toFloat()
        }

        text?.let {
            layoutText(it)
        }

        // Reapplies the state after this pass via post, unless an animation is running, so a state
        // set before measurement lands on the measured positions.
        checked?.let {
            post {
                if (animator?.isRunning != true) {
                    applyCheckedState()
                }
            }
        }
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnCheckedChangeListener(listener: (StyledSwitch, Boolean) -> Unit) {
        checkedChangeListener = listener
    }


}
