/*
 * Request body pairing a product id with its purchase token for verification.
 */
package com.jalsario.openapi.request

import androidx.annotation.Keep

@Keep
data class VerifySubscriptionPurchaseBody(
    val productId: String,
    val purchaseToken: String
)
