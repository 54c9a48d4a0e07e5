package app.content

import com.jalsario.openapi.request.FeedbackBody
import com.jalsario.openapi.request.GetSubscriptionInfoBody
import com.jalsario.openapi.request.PushTokenBody
import com.jalsario.openapi.request.TrackEventBody
import com.jalsario.openapi.request.VerifySubscriptionPurchaseBody
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.SubscriptionRecordResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The OpenApi basic service. Its requests are signed by SignInterceptor with the basic key pair,
 * which AuthConfig files under [keyFor].
 */
interface BasicRequestApi {
    @POST("pushToken")
    suspend fun pushToken(@Body body: PushTokenBody): CommonResponse<Any>

    @POST("getSubscriptionInfo")
    suspend fun getSubscriptionInfo(@Body body: GetSubscriptionInfoBody): CommonResponse<SubscriptionRecordResponse>

    @POST("acknowledgeSubscription")
    suspend fun acknowledgeSubscription(@Body body: VerifySubscriptionPurchaseBody): CommonResponse<SubscriptionRecordResponse>

    @POST("verifySubsPurchase")
    suspend fun verifySubsPurchase(@Body body: VerifySubscriptionPurchaseBody): CommonResponse<SubscriptionRecordResponse>

    @POST("trackEvent")
    suspend fun trackEvent(@Body body: TrackEventBody): CommonResponse<Int>

    @POST("sendFeedback")
    suspend fun sendFeedback(@Body body: FeedbackBody): CommonResponse<Any>

    companion object {
        /** The part of every basic-service URL that picks its key pair (staging uses the same host). */
        fun keyFor(isStaging: Boolean): String = "/basic/"

        fun getBaseUrl(debug: Boolean): String = ServerSettings.baseUrl + keyFor(debug).substring(1)
    }
}
