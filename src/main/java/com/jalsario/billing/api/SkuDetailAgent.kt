/*
 * Wraps a SKU-detail JSON string: it parses the string once at construction, throwing
 * JSONException on malformed input, and each getter reads its field from the parsed object on
 * every call. Absent keys yield empty strings or zero. Price amount and currency keys use
 * snake_case names, while the other keys are camelCase.
 */
package com.jalsario.billing.api

import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

@Keep
data class SkuDetailAgent @Throws(JSONException::class) constructor(val originalJson: String) {
    private val originalJsonObj: JSONObject = JSONObject(originalJson)


    val description: String
        get() = originalJsonObj.optString("description")

    val freeTrialPeriod: String
        get() = originalJsonObj.optString("freeTrialPeriod")

    val iconUrl: String
        get() = originalJsonObj.optString("iconUrl")

    val introductoryPrice: String
        get() = originalJsonObj.optString("introductoryPrice")

    val introductoryPriceAmountMicros: Long
        get() = originalJsonObj.optLong("introductoryPriceAmountMicros")

    val introductoryPriceCycles: Int
        get() = originalJsonObj.optInt("introductoryPriceCycles")

    val introductoryPricePeriod: String
        get() = originalJsonObj.optString("introductoryPricePeriod")

    val originalPrice: String
        get() = if (originalJsonObj.has("original_price")) {
            originalJsonObj.optString("original_price")
        } else price

    val originalPriceAmountMicros: Long
        get() = if (originalJsonObj.has("original_price_micros")) {
            originalJsonObj.optLong("original_price_micros")
        } else {
            priceAmountMicros
        }

    val packageName: String
        get() = originalJsonObj.optString("packageName")

    val price: String
        get() = originalJsonObj.optString("price")

    val priceAmountMicros: Long
        get() = originalJsonObj.optLong("price_amount_micros")

    val priceCurrencyCode: String
        get() = originalJsonObj.optString("price_currency_code")

    /**
     * The SKU id and type come from the "productId" and "type" keys.
     */
    val sku: String
        get() = originalJsonObj.optString("productId")

    val skuType: String
        get() = originalJsonObj.optString("type")

    val subscriptionPeriod: String
        get() = originalJsonObj.optString("subscriptionPeriod")

    val title: String
        get() = originalJsonObj.optString("title")


    override fun toString(): String {
        return "SkuDetail Json: " + if (originalJson.isEmpty()) "" else " $originalJson"
    }
}
