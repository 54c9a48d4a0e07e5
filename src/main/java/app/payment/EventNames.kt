/*
 * Builds analytics event names, mapping feature indexes and types through the library's action
 * names.
 */
package app.payment

import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.actionToEventName
import com.jalsario.soreal.getActionName

fun keyForIndex(index: Int): String {
    return requireKey(getActionName(index))
}

fun keyForType(type: AiFeature): String {
    return requireKey(type.actionToEventName())
}

/**
 * A null suffix is interpolated as text, giving "click_generate_null".
 */
fun clickGenerateEvent(suffix: String?): String {
    return "click_generate_$suffix"
}

fun submitTaskEvent(suffix: String?): String {
    return "submit_task_$suffix"
}

/**
 * Returns its input unchanged.
 */
fun requireKey(key: String): String {
    return key
}
