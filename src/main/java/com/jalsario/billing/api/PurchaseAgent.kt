/*
 * Wraps a purchase JSON string together with its signature; the string is parsed once at
 * construction, and each getter reads the parsed JSONObject again on every access. Several getters
 * apply fallbacks, defaults or remappings rather than returning the raw values, with PurchaseState
 * supplying the two state codes the purchaseState getter can return.
 */
package com.jalsario.billing.api

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class PurchaseAgent(val originalJson: String, val signature: String) {

    private val originalJsonObj = JSONObject(originalJson)

    val developerPayload: String
        get() = originalJsonObj.optString("developerPayload")

    val orderId: String
        get() = originalJsonObj.optString("orderId")

    val packageName: String
        get() = originalJsonObj.optString("packageName")

    val purchaseState: Int
        get() {
            val purchaseState = originalJsonObj.optInt(
                "purchaseState",
                PurchaseState.getDefaultState()
            )
            // Only a raw value of 4 maps to the pending code 2; every other value, including a
            // missing key (which reads as 1), maps to 1.
            return if (purchaseState == 4) PurchaseState.getPendingState() else PurchaseState.getDefaultState()
        }

    val purchaseTime: Long
        get() = originalJsonObj.optLong("purchaseTime")

    val purchaseToken: String
        get() {
            // A "token" key takes precedence over "purchaseToken" whenever it is present.
            return if (originalJsonObj.has("token")) {
                originalJsonObj.optString("token", originalJsonObj.optString("purchaseToken"))
            } else {
                originalJsonObj.optString("purchaseToken")
            }
        }

    val quantity: Int
        get() = originalJsonObj.optInt("quantity", 1)

    val skus: List<String>
        get() {
            val skus = mutableListOf<String>()

            // A present "productIds" key wins even when its value is not an array, which gives an
            // empty list without checking "productId"; with neither key the list is empty.
            if (originalJsonObj.has("productIds")) {
                val productIDs = originalJsonObj.optJSONArray("productIds")
                productIDs?.run {
                    (0 until productIDs.length()).forEach {
                        val sku = productIDs.optString(it)
                        skus.add(sku)
                    }
                }
            } else if (originalJsonObj.has("productId")) {
                val sku = originalJsonObj.optString("productId")
                skus.add(sku)
            }
            return skus
        }

    val isAcknowledged: Boolean
        get() = originalJsonObj.optBoolean("acknowledged", true)

    val isAutoRenewing: Boolean
        get() = originalJsonObj.optBoolean("autoRenewing")

    @Retention(AnnotationRetention.SOURCE)
    annotation class PurchaseState {

        companion object {
            private var pendingState: Int = 2
            private var defaultState: Int = 1

            fun getPendingState(): Int = pendingState

            fun getDefaultState(): Int = defaultState
        }
    }

    override fun toString(): String {
        return "Purchase Json: " + if (originalJson.isEmpty()) "" else " $originalJson"
    }

}
