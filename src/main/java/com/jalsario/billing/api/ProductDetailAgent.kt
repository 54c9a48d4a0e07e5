/*
 * Wraps a product-detail JSON string: it parses the string once at construction, where malformed
 * JSON throws JSONException, and each getter reads the parsed object again on every call, so
 * nested wrappers are rebuilt on each access. Subscription offers flow from the top-level array
 * into SubscriptionOfferDetails, which builds PricingPhases and its PricingPhase entries. A
 * one-time offer maps to OneTimePurchaseOfferDetails.
 */
package com.jalsario.billing.api

import android.text.TextUtils
import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Keep
data class ProductDetailAgent(val originalJson: String) {

    private val originalJsonObj = JSONObject(originalJson)

    /**
     * Returns null when productId or type is missing or empty, because optString gives an empty
     * string for an absent key; name, skuDetailsToken and title use the same guard.
     */
    val description: String?
        get() = if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) {
            null
        } else originalJsonObj.optString("description")

    val name: String?
        get() = if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) {
            null
        } else originalJsonObj.optString("name")

    /**
     * Null when the key is absent or its value is not a JSON object.
     */
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
        get() = originalJsonObj.optJSONObject("oneTimePurchaseOfferDetails")?.run {
            OneTimePurchaseOfferDetails(this)
        }

    val productId: String
        get() = originalJsonObj.optString("productId")

    val productType: String
        get() = originalJsonObj.optString("type")

    val skuDetailsToken: String?
        get() = if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) {
            null
        } else originalJsonObj.optString("skuDetailsToken")

    val subscriptionOfferDetails: ArrayList<SubscriptionOfferDetails>?
        get() {
            var offerList: ArrayList<SubscriptionOfferDetails>? = null
            // Null for "inapp" products or when the array is missing; any other type, including an
            // empty one, is parsed as a subscription.
            if (!isInAppType) {
                originalJsonObj.optJSONArray("subscriptionOfferDetails")?.run {
                    offerList = arrayListOf<SubscriptionOfferDetails>()
                    for (i in 0 until this.length()) {
                        // A non-object element, or an offer missing a required key, throws
                        // JSONException and fails the whole getter.
                        offerList?.add(SubscriptionOfferDetails(this.getJSONObject(i)))
                    }
                }
            }
            return offerList
        }

    val title: String?
        get() = if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productType)) {
            null
        } else originalJsonObj.optString("title")

    val isInAppType: Boolean
        get() = productType == "inapp"


    /**
     * basePlanId, offerIdToken, pricingPhases and offerTags are required and throw JSONException
     * if absent; only offerId may be missing, which gives null.
     */
    @Keep
    data class SubscriptionOfferDetails @Throws(JSONException::class) internal constructor(val offerDetailsJson: JSONObject) {
        val basePlanId: String = offerDetailsJson.getString("basePlanId")

        val offerId: String? =
            if (offerDetailsJson.has("offerId")) offerDetailsJson.getString("offerId") else null
        val offerToken: String = offerDetailsJson.getString("offerIdToken")

        /**
         * Declared before init so the list exists when init fills it, since initializers and init
         * blocks run top to bottom.
         */
        val offerTags: ArrayList<String> = arrayListOf<String>()
        val pricingPhases: PricingPhases

        init {
            val pricingPhasesJson = offerDetailsJson.getJSONArray("pricingPhases")
            pricingPhases = PricingPhases(pricingPhasesJson)
            val offerTagsJsonArr = offerDetailsJson.getJSONArray("offerTags")
            for (i in 0 until offerTagsJsonArr.length()) {
                offerTags.add(offerTagsJsonArr.getString(i))
            }
        }
    }

    @Keep
    data class PricingPhases internal constructor(val pricingPhaseJsonArray: JSONArray?) {
        val pricingPhaseList: ArrayList<PricingPhase>?

        init {
            // A null array gives a null list rather than an empty one; non-object elements are
            // skipped, so three entries that include one string yield two phases.
            if (pricingPhaseJsonArray != null) {
                val list = arrayListOf<PricingPhase>()
                for (i in 0 until pricingPhaseJsonArray.length()) {
                    pricingPhaseJsonArray.optJSONObject(i)?.let {
                        list.add(PricingPhase(it))
                    }
                }
                pricingPhaseList = list
            } else {
                pricingPhaseList = null
            }
        }
    }

    /**
     * Absent keys read as empty strings or 0 rather than failing.
     */
    @Keep
    data class PricingPhase internal constructor(val pricingPhaseJson: JSONObject) {
        val billingPeriod = pricingPhaseJson.optString("billingPeriod")
        val priceCurrencyCode = pricingPhaseJson.optString("priceCurrencyCode")
        val formattedPrice = pricingPhaseJson.optString("formattedPrice")
        val priceAmountMicros = pricingPhaseJson.optLong("priceAmountMicros")
        val recurrenceMode = pricingPhaseJson.optInt("recurrenceMode")
        val billingCycleCount = pricingPhaseJson.optInt("billingCycleCount")
    }

    /**
     * Uses only opt reads, so missing keys give empty strings or 0 and never throw.
     */
    @Keep
    data class OneTimePurchaseOfferDetails internal constructor(val jsonObject: JSONObject) {
        val formattedPrice: String = jsonObject.optString("formattedPrice")
        val priceAmountMicros: Long = jsonObject.optLong("priceAmountMicros")
        val priceCurrencyCode: String = jsonObject.optString("priceCurrencyCode")
        val offerIdToken: String = jsonObject.optString("offerIdToken")
        val offerId: String = jsonObject.optString("offerId")
        val offerType = jsonObject.optInt("offerType")

    }
}
