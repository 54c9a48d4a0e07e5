/*
 * Request body carrying a purchase token to look up subscription info.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class GetSubscriptionInfoBody(
    val purchaseToken: String
)
