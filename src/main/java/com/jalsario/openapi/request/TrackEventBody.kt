/*
 * Request body that batches tracked events, each with a millisecond time and params. Gson's
 * SerializedName, imported under an alias, pins each JSON key, so renaming a property keeps the
 * wire format.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class TrackEventBody(
    @c_2("events")
    val events: List<Event>
) {
    @Keep
    data class Event(
        @c_2("eventName")
        val eventName: String,
        @c_2("eventTimeMs")
        val eventTimeMs: Long,
        @c_2("params")
        val params: Param
    ) {
        @Keep
        data class Param(
            @c_2("looksKey")
            val looksKey: String,
            @c_2("featureList")
            val featureList: List<String>
        )
    }
}
