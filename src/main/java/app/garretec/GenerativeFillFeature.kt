package app.garretec

import app.payment.AiPayType
import app.ui.HttpRequest
import app.ui.buildUrl
import com.google.gson.reflect.TypeToken
import com.jalsario.soreal.avatar.GenerativeFillOrder

/**
 * Per-feature contract for the AI Point consumption flow: order submission and image unlock.
 */
interface GenerativeFillFeature {
    /** Submit the order for [count] generations. */
    suspend fun commitOrder(
        payType: AiPayType, bgImg: String, maskImg: String, txt: String, count: Int,
    ): Pair<Int, GenerativeFillOrder?>

    /** Unlock a generated image. */
    suspend fun unlockImage(
        payType: AiPayType, orderId: Long, imageCode: String,
    ): Boolean

    /** Shared order-submit + image-unlock implementations for the generative-fill feature family. */
    object GenerativeFillDefaults {
        /** Generic order submit. [type] selects the payment parameters to load. */
        suspend fun commitOder(
            h: GenerativeFillFeature, type: Int, path: String,
            payType: AiPayType, bgImg: String, maskImg: String, txt: String, count: Int,
        ): Pair<Int, GenerativeFillOrder?> {
            // The safety value comes from the payment type's parameters for the feature number
            // passed as type, which is 3 for AiBackground.
            val safety = payType.loadParameters(type)
            val request = HttpRequest(buildUrl(path))
            request.queryParams["paymentMethod"] = payType.value
            request.queryParams["bgimg"] = bgImg
            request.queryParams["safety"] = safety
            request.queryParams["maskImg"] = maskImg
            request.queryParams["txt"] = txt
            request.queryParams["count"] = count
            // The response type is set before request() so the reply decodes as a
            // GenerativeFillOrder. The status code comes back as the first part of the pair.
            request.responseType = object : TypeToken<GenerativeFillOrder>() {}.type
            return request.request()
        }

        /** Image unlock; returns the second part of the response. */
        suspend fun unlockImage(
            h: GenerativeFillFeature, path: String,
            payType: AiPayType, orderId: Long, imageCode: String,
        ): Boolean {
            // Unlock always loads parameters with 4, whatever feature is calling.
            val safety = payType.loadParameters(4)
            val request = HttpRequest(buildUrl(path))
            request.queryParams["paymentMethod"] = payType.value
            request.queryParams["safety"] = safety
            request.queryParams["imageCode"] = imageCode
            request.queryParams["orderId"] = orderId
            request.responseType = object : TypeToken<Boolean>() {}.type
            // The status code in the first part is dropped, so callers only see the Boolean.
            val response: Pair<Int, Boolean?> = request.request()
            return response.second == true
        }
    }

    /** AI background feature — `AIBackground/submit`, feature type 3. */
    data object AiBackgroundFeature : GenerativeFillFeature {
        /**
         * Each feature fixes its own type number and its submit and unlock paths.
         */
        override suspend fun commitOrder(
            payType: AiPayType, bgImg: String, maskImg: String, txt: String, count: Int,
        ): Pair<Int, GenerativeFillOrder?> = GenerativeFillDefaults.commitOder(
            this, 3, "AIBackground/submit",
            payType, bgImg, maskImg, txt, count,
        )

        override suspend fun unlockImage(
            payType: AiPayType, orderId: Long, imageCode: String,
        ): Boolean = GenerativeFillDefaults.unlockImage(
            this, "AIBackground/unlock", payType, orderId, imageCode,
        )
    }

}
