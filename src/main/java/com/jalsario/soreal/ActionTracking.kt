package com.jalsario.soreal

import app.analytics.AnalyticsTracker

fun getActionName(id: Int) = findActionName(id)

/**
 * Falls back to "unKnown" when the id has no AiFeature or the feature has no event name.
 */
private fun findActionName(id: Int): String {
    val action = AiFeatureLookup.fromId(id)
    if (action != null) {
        val name = actionToEventName(action)
        if (name != null) {
            return name
        }
    }
    return "unKnown"
}

fun actionToEventName(action: AiFeature): String? {
    // This when has no else branch, so every new AiFeature needs its own event name here.
    return when (action) {
        AiFeature.Avatar -> "ai_avatars"
        AiFeature.AiFashion -> "ai_fashion"
        AiFeature.Text2image -> "ai_text_to_image"
        AiFeature.InstantAiBackground -> "magic_ai_background"
        AiFeature.UpscaleVideo -> "upscale_video"
        AiFeature.UpscaleImage2 -> "upscale_photo"
        AiFeature.Colorize -> "colorize"
        AiFeature.TimeMachine2 -> "time_machine_simulator"
        AiFeature.Hairstyle -> "hair_style"
    }
}

/** The event name as a key: "unKnown" where the feature has none. */
@JvmName("eventKeyOf")
fun AiFeature.actionToEventName(): String = actionToEventName(this) ?: "unKnown"

/**
 * key and value are empty strings when not given.
 */
fun trackEvent(event: String, key: String = "", value: String = "") {
    AnalyticsTracker.getInstance().track(event, key, value)
}

/**
 * Logs one step of an AI feature's flow under that feature's event name, e.g. action 0 with
 * ("step", "pay") logs ai_avatars/step/pay.
 */
fun trackAigcStep(actionId: Int, key: String, value: String) {
    trackEvent(getActionName(actionId), key, value)
}
