/*
 * Draws a circular progress ring: a full track circle under a gradient arc whose sweep grows from
 * a start angle up to 360 degrees. onMeasure makes the view square and sets the center and arc
 * bounds, onSizeChanged builds the gradient shader, and onDraw rotates the canvas so the arc
 * starts at the top. ShareHelper.useStepAnimation() picks the driver: either a ValueAnimator or a
 * coroutine loop that adds one degree per step. setProgress sets the angle directly.
 */
package app.avatar.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.ui.ShareHelper
import app.ui.isNightMode
import com.SelneTix.tools.DensityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

class GradientProgressIndicatorView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    private var ringWidth = DensityUtils.dpToPx(34.0f)
    private var inset = DensityUtils.dpToPx(17.0f)
    private var strokeWidth = DensityUtils.dpToPx(22.0f)

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@GradientProgressIndicatorView.strokeWidth
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = ringWidth
        color = if (context.isNightMode()) -0xdacec1 else -0x140d01
        style = Paint.Style.STROKE
    }

    // Scales the ring dimensions relative to a 295dp reference size.
    fun scale(scaleFactor: Float): Float {
        val baseSize = DensityUtils.dpToPx(295.0f)
        // At the 295dp reference size nothing changes; otherwise every dimension is multiplied, so
        // repeated calls compound. For example, a 590dp target gives a factor of 2, and the ring
        // grows from 34dp to 68dp.
        if (scaleFactor == baseSize) return ringWidth

        val zoomFactor = scaleFactor / baseSize

        ringWidth *= zoomFactor
        inset *= zoomFactor
        strokeWidth *= zoomFactor

        arcPaint.strokeWidth = strokeWidth
        trackPaint.strokeWidth = ringWidth

        invalidate()
        return ringWidth
    }

    private var animator: ValueAnimator? = null
    private val arcBounds = RectF()

    private var sweepAngle = 0

    private var center = 0

    fun animateProgress(animationDuration: Long, sweepAngleDegrees: Long) {
        if (ShareHelper.useStepAnimation()) {
            startLoopAnimation(animationDuration, sweepAngleDegrees)
        } else {
            // end() snaps any running animation to its final value before it is replaced.
            animator?.end()

            // The result is a start angle in degrees, the share of sweepAngleDegrees in the sum,
            // computed in Long arithmetic. For example, 1000 and 3000 give 360*1000/4000 = 90, so
            // the arc animates from 90 to 360 over 3000ms.
            val progressPercent = (360 * sweepAngleDegrees / (sweepAngleDegrees + animationDuration)).toInt()
            animator = ValueAnimator.ofInt(progressPercent, 360)
                .apply {
                    addUpdateListener {
                        sweepAngle = it.animatedValue as Int
                        invalidate()
                    }
                    interpolator = LinearInterpolator()
                    duration = animationDuration
                    start()
                }
        }
    }

    fun getRingWidth() = ringWidth.toInt()

    /**
     * Main.immediate keeps the sweepAngle updates and invalidate() calls on the main thread.
     */
    private val scope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()) }
    private var job: Job? = null

    // Advances the arc one degree per step until it completes the full circle.
    private fun startLoopAnimation(animationDuration: Long, sweepAngleDegrees: Long) {
        // Cancelling first stops two loops from both incrementing sweepAngle.
        job?.cancel()

        val progressPercent = (360 * sweepAngleDegrees / (sweepAngleDegrees + animationDuration)).toInt()
        val angleDegrees = (360 - progressPercent)
        // The delay per degree is rounded up. With start 90 over 3000ms there are 270 steps at
        // ceil(11.1) = 12ms, so the loop takes about 3240ms in total.
        val duration = ceil(animationDuration.toDouble() / angleDegrees).toLong()

        sweepAngle = progressPercent
        invalidate()

        job = scope.launch {
            while (sweepAngle < 360) {
                delay(duration)
                sweepAngle++
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Rotating by 270 moves the arc's 0-degree start from three o'clock to twelve o'clock.
        canvas.rotate(270.0F, center.toFloat(), center.toFloat())
        // Using a radius of center minus half the stroke keeps the track's stroke inside the
        // square.
        canvas.drawCircle(center.toFloat(), center.toFloat(), center - (ringWidth / 2), trackPaint)
        canvas.drawArc(arcBounds, 0.0F, sweepAngle.toFloat(), false, arcPaint)
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mw = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val mh = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)

        // The view takes the smaller measured side as a square, and center is half of that side.
        val minVal = mw.coerceAtMost(mh)

        setMeasuredDimension(minVal, minVal)

        center = minVal shr 1

        arcBounds.set(inset, inset, minVal - inset, minVal - inset)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The gradient runs top to bottom over the view's height and clamps beyond it.
        arcPaint.shader = LinearGradient(
            0.0F, 0.0F, 0.0F, h.toFloat(),
            -0xe7980d,
            -0x1720c,
            Shader.TileMode.CLAMP
        )
    }

    fun setProgress(value: Int) {
        if (sweepAngle == value) return
        sweepAngle = value
        invalidate()
    }

    fun setProgressMax100(value: Int) {
        // Maps 0–100 to degrees with integer truncation: 50 gives 180, and 33 gives 118.
        setProgress(value * 36 / 10)
    }
}
