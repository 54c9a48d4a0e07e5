/*
 * Only the first call asks keepUserOriginResource; false is cached after that, so every later call
 * returns false.
 */
package app.ui

import com.jalsario.soreal.keepUserOriginResource

internal object FeedbackDialogGate {
    private var feedbackShown: Boolean? = null

    fun shouldShowFeedback(): Boolean {
        return feedbackShown ?: (keepUserOriginResource?.showFeedBackDialog() == true).also { feedbackShown = false }
    }
}
