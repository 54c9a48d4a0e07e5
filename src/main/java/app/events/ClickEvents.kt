package app.events

import com.jalsario.soreal.trackAigcStep

/** Logs a tap on an AI feature's entry. */
fun notifyClick(actionId: Int) {
    trackAigcStep(actionId, "click", "entry")
}
