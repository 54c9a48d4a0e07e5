/*
 * Holds subscription status read by Gson; each field is nullable, so absent keys stay null.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * expireTime is read from the key expireTimeMs.
 */
@Keep
data class SubscriptionRecordResponse(
    @SerializedName("subscribing")
    val subscribing: Boolean?,
    @SerializedName("eligible")
    val eligible: Boolean?,
    @SerializedName("expireTimeMs")
    val expireTime: Long?,
    @SerializedName("productId")
    val productId: String?,
)
