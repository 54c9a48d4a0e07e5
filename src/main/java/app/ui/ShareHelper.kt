package app.ui

import android.animation.ValueAnimator

object ShareHelper {
    /**
     * With the system's animations turned off a ValueAnimator jumps straight to its end, so the
     * progress ring then steps itself along instead.
     */
    fun useStepAnimation(): Boolean = !ValueAnimator.areAnimatorsEnabled()
}
