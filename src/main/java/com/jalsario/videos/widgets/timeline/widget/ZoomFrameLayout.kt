/*
 * Shares one TimelineValue among its children that implement TimelineValue.App. A horizontal drag
 * turns pixels into milliseconds and moves the cursor, a fling keeps moving it through a
 * FlingAnimation, and a pinch changes the pixels-per-second scale when scaleEnable is set. Each
 * move passes through updateCursorTime, which clamps it to the timeline, tells the listener and
 * redraws the children; syncScroll and refreshScale then let each App view follow.
 */
package com.jalsario.videos.widgets.timeline.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.FlingAnimation
import app.gesture.SelectionCallback

/**
 * Holds the timeline views (frames, ruler, selection) and keeps them on one [TimelineValue]:
 * pinch changes the scale, a drag or fling outside the frame list moves the cursor time.
 */
class ZoomFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var timeLineValue: TimelineValue? = null
        set(value) {
            field = value
            // Only children present at this moment get the value.
            forEachApp { it.timeLineValue = value }
        }

    /** Told of every cursor move, of a settled scroll (onSeek) and of a drag start (onReset). */
    var timeChangeListener: SelectionCallback? = null

    /**
     * Pinches are ignored until this is true.
     */
    var scaleEnable = false

    val scaleGestureListener: ScaleGestureDetector.OnScaleGestureListener? =
        object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val value = timeLineValue ?: return false
                if (!scaleEnable) return false
                // The scale is multiplied by the pinch factor; the TimelineValue setter clamps it
                // to its limits.
                value.pxPerSecond = value.pxPerSecond * detector.scaleFactor
                refreshScale()
                syncScroll()
                return true
            }
        }

    val flingAnimation = FlingAnimation(FloatValueHolder()).apply {
        var last = 0f
        // The animated value starts at 0 and runs with the fling; each frame, the pixels moved
        // since the last frame, negated, become milliseconds, so a fling to the left advances the
        // time just as a leftward drag does.
        addUpdateListener { _, value, _ ->
            timeLineValue?.let { updateCursorTime(it.time + it.pxToTime(last - value)) }
            last = value
            syncScroll()
        }
        addEndListener { _, _, _, _ ->
            last = 0f
            timeLineValue?.let { timeChangeListener?.onSeek(it.time) }
        }
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            flingAnimation.cancel()
            timeChangeListener?.onReset()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val value = timeLineValue ?: return false
            // distanceX is positive when the finger moves left, which moves the cursor later.
            updateCursorTime(value.time + value.pxToTime(distanceX))
            syncScroll()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            flingAnimation.setStartValue(0f).setStartVelocity(velocityX).start()
            return true
        }
    })

    fun isFlinging() = flingAnimation.isRunning

    /** Moves the cursor to [time] (within the timeline) and tells the listener. */
    fun updateCursorTime(time: Long) {
        val value = timeLineValue ?: return
        // Clamps to [0, duration]: -300 becomes 0.
        value.time = time.coerceIn(0L, value.duration)
        timeChangeListener?.onPositionChanged(value.time)
        refreshChildren()
    }

    /** The scale changed: the views rebuild what depends on it. */
    fun refreshScale() = forEachApp { it.onVideoDataChanged() }

    fun refreshChildren() {
        for (i in 0 until childCount) getChildAt(i).invalidate()
    }

    /** Each view follows the cursor time. */
    fun syncScroll() = forEachApp { it.alignToCursor() }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val up = event.actionMasked == MotionEvent.ACTION_UP
        // The detector runs first so that a fling begun on this UP is already running when checked
        // below, and onSeek then waits for the fling's end instead.
        val handled = gestureDetector.onTouchEvent(event)
        if (up && !flingAnimation.isRunning) {
            timeLineValue?.let { timeChangeListener?.onSeek(it.time) }
        }
        return handled || super.onTouchEvent(event)
    }

    private inline fun forEachApp(action: (TimelineValue.App) -> Unit) {
        for (i in 0 until childCount) (getChildAt(i) as? TimelineValue.App)?.let(action)
    }
}
