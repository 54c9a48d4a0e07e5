package timeline

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.jalsario.videos.widgets.timeline.widget.SelectAreaView
import com.jalsario.videos.widgets.timeline.widget.TimelineValue

/**
 * Turns touch gestures on a timeline into range changes. It supports three modes: dragging the
 * left edge, dragging the right edge, and, after a long press, scrubbing. Whichever mode is active
 * is forwarded to a SelectAreaListener. onScroll picks the mode from the flags and converts the
 * scroll distance into a time delta through the TimelineValue. When the finger is within an eighth
 * of the screen width of either edge, a single looping ValueAnimator keeps pushing the listener at
 * a speed that grows toward the edge, until the finger moves back or the listener refuses the
 * change. scheduleLongPress arms a delayed message that switches scrubbing on, and onTouchEvent
 * disarms and resets everything on ACTION_UP or ACTION_CANCEL.
 */
class TimelineScrubber(context: Context) {
    interface ScrubCallback {
        fun onFinished()
    }

    var longPressArmed = false
        private set

    /**
     * The callback fires on every assignment, including false. Only true switches the listener to
     * mode 3 and announces the start of scrubbing.
     */
    var scrubbing = false
        set(value) {
            field = value
            scrubCallback?.onFinished()
            if (value) {
                selectAreaListener?.setMode(3)
                selectAreaListener?.onScrubStart()
            }
        }

    var pendingTime = 0L

    /**
     * Assigning a timeline recomputes pendingTime as the duration of edgeThreshold pixels at that
     * timeline's scale. A null timeline gives 0.
     */
    var timeline: TimelineValue? = null
        set(value) {
            field = value
            pendingTime = value?.pxToTime(edgeThreshold) ?: 0L
        }

    var seekLeft = false

    var seekRight = false

    var animator: ValueAnimator? = null

    private var animatingForward = false
    private var scrubCallback: ScrubCallback? = null

    private val maxSpeed = 9.0f
    private val minSpeed = 1.0f
    private var currentSpeed = 1.0f
    private val speedStep = 0.1f

    /**
     * Each edge zone is one eighth of the screen width; for example, 135px on a 1080px screen.
     */
    private val edgeWidth = ScreenUtils.screenWidth() / 8.0f
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()
    private val messageWhat = 1
    private val width = ScreenUtils.screenWidth()
    val edgeThreshold = DensityUtils.dpToPxFloat(4.0f)
    /**
     * The handler is built with only a callback, so it uses the looper of the thread that
     * constructs this object. That thread must therefore have a looper.
     */
    private val handler = Handler { msg -> handleLongPress(msg) }
    /**
     * True while any of the three modes is on, whether or not the animator is running.
     */
    val isActive get() = seekLeft || seekRight || scrubbing

    var selectAreaListener: SelectAreaView.SelectAreaListener? = null

    // Speeds up auto-scrolling the closer the touch is to a screen edge.
    private fun updateScrollSpeed(dx: Long, x: Float) {
        // Speed rises linearly from 1 at the inner boundary of an edge zone to 1 + 9 = 10 at the
        // screen edge. For example, with ew = 135, x = 67.5 gives 1 + 0.5 × 9 = 5.5.
        val ew = edgeWidth
        var targetSpeed = minSpeed
        if (x < ew) {
            targetSpeed += (ew - x) / ew * maxSpeed
        } else if (x > width - ew) {
            targetSpeed += (x - (width - ew)) / ew * maxSpeed
        }
        currentSpeed = targetSpeed
        // Auto-scroll starts only when the movement heads toward the edge the finger is in. In the
        // middle band it stops. Inside an edge zone with the movement pointing away from that
        // edge, nothing changes.
        if (dx <= 0 && x <= ew) {
            startScrolling(true)
        } else if (dx >= 0 && x >= width - ew) {
            startScrolling(false)
        } else if (x > ew && x < width - ew) {
            animator?.cancel()
        }
    }

    private fun startScrolling(forward: Boolean) {
        animatingForward = forward

        // Only one animator runs at a time. While it exists, later calls return here.
        if (animator != null) {
            return
        }

        // The animation runs from 1 to 10,000 over 10 seconds and repeats forever, so the value
        // grows by about one per millisecond. It serves as a frame clock rather than a position.
        val va = ValueAnimator.ofInt(1, 10_000).apply {
            duration = 10_000L
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE

            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private var lastFrame = 0

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val tl = timeline ?: return
                    val currentFrame = animation.animatedValue as Int
                    // The delta handles the wrap on restart. For example, lastFrame 9990 followed
                    // by currentFrame 20 gives 20 - 9990 + 10000 = 30.
                    val delta = if (currentFrame >= lastFrame) currentFrame - lastFrame
                    else currentFrame - lastFrame + 10_000
                    lastFrame = if (currentFrame == 10_000) 0 else currentFrame
                    // Each elapsed unit moves 0.1dp scaled by the current speed. For example, 16
                    // units at speed 10 give 16dp, which is negated and then flipped again when
                    // not moving forward.
                    val distPx = -DensityUtils.dpToPxFloat(delta * speedStep * currentSpeed)
                    val dt =
                        tl.pxToTime(if (forward) distPx else -distPx)
                    val handled = when {
                        scrubbing -> selectAreaListener?.scrubTo(dt, false)
                        seekLeft -> selectAreaListener?.adjustRange(dt, 0L, false)
                        seekRight -> selectAreaListener?.adjustRange(0L, dt, false)
                        else -> false
                    }

                    // Scrolling stops as soon as no listener is set, no mode is on, or the
                    // listener rejects the step.
                    if (handled != true) {
                        animation.cancel()
                    }
                }
            })

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit

                override fun onAnimationCancel(animation: Animator) {
                    // The field is cleared only if it still holds this animator. A cancelled
                    // animator therefore cannot wipe a newer one, and the next startScrolling can
                    // create a fresh animator.
                    if (animator == this@apply) {
                        animator = null
                    }
                }
            })
        }

        animator = va
        va.start()
    }

    private fun dragLeft(dx: Float, event: MotionEvent): Boolean {
        val tl = timeline ?: return false
        // The pixel distance is negated before conversion, so time moves opposite to the scroll
        // distance. The same time delta then decides the auto-scroll direction.
        val t = -tl.pxToTime(dx)
        val handled = selectAreaListener?.adjustRange(t, 0L, true) ?: false
        if (handled) {
            updateScrollSpeed(t, event.x)
        } else {
            animator?.cancel()
        }
        return handled
    }

    private fun dragRight(dx: Float, event: MotionEvent): Boolean {
        val tl = timeline ?: return false
        val t = -tl.pxToTime(dx)
        // Mirrors dragLeft but moves only the range end. A rejected change also stops any
        // auto-scroll.
        val tryHandle = selectAreaListener?.adjustRange(0L, t, true) ?: false
        if (tryHandle) {
            updateScrollSpeed(t, event.x)
        } else {
            animator?.cancel()
        }
        return tryHandle
    }

    private fun handleLongPress(msg: Message): Boolean {
        // The message only turns scrubbing on if no cancel or touch-up disarmed the press in the
        // meantime.
        if (longPressArmed) {
            scrubbing = true
        }
        return true
    }

    private fun flingRight(dx: Float, e2: MotionEvent): Boolean {
        val tl = timeline ?: return false
        val t = -tl.pxToTime(dx)
        // Unlike the edge drags, this moves the scrub position through scrubTo. Edge auto-scroll
        // works the same way.
        val tryHandle = selectAreaListener?.scrubTo(t, true) ?: false
        if (tryHandle) {
            updateScrollSpeed(t, e2.x)
        } else {
            animator?.cancel()
        }
        return tryHandle
    }

    /**
     * Scrubbing takes priority. Otherwise the left edge is tried first, and the right edge is
     * tried only when seekLeft is off or dragLeft returned false.
     */
    fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean =
        if (scrubbing) flingRight(distanceX, e2)
        else seekLeft && dragLeft(distanceX, e2) || seekRight && dragRight(distanceX, e2)

    fun onTouchEvent(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            handler.removeMessages(messageWhat)
            longPressArmed = false
            // Setting scrubbing to false here also fires onFinished. seekLeft and seekRight are
            // left as they are.
            if (scrubbing || seekLeft || seekRight) {
                selectAreaListener?.onTouchEnd()
                animator?.cancel()
                scrubbing = false
            }
        }
    }

    fun cancelLongPress() {
        handler.removeMessages(messageWhat)
        longPressArmed = false
    }

    fun scheduleLongPress(now: Long) {
        longPressArmed = true
        // sendEmptyMessageAtTime expects a SystemClock.uptimeMillis time base, so now must come
        // from that clock, such as a MotionEvent's event time.
        handler.sendEmptyMessageAtTime(messageWhat, now + longPressTimeout)
    }
}
