/*
 * Request body registering a push token and time zone; idfa may be null.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class PushTokenBody(
    val pushToken: String,
    val timeZone: String,
    val idfa: String?
)
