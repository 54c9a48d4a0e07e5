/*
 * Wraps a Retrofit API in callback-style methods. Each one launches a coroutine on
 * AppCoroutineScope, runs its request on Dispatchers.IO, and passes the code, the message and,
 * where present, the data to the caller's callback. Any Throwable from a request is turned by
 * ResponseException.FACTORY into a common response, so callbacks get failures as codes rather than
 * exceptions. The service is built lazily from the debug flag and the shared OkHttp client. Token
 * reporting also reads PushTokenStore to skip a token that was already accepted, and stores a
 * token only after the server returns code 0.
 */
package app.content

import android.app.Application
import android.text.TextUtils
import openapi.ApiClient
import openapi.AppCoroutineScope
import openapi.PushTokenStore
import com.SelneTix.tools.TimeZoneUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.request.FeedbackBody
import com.jalsario.openapi.request.GetSubscriptionInfoBody
import com.jalsario.openapi.request.PushTokenBody
import com.jalsario.openapi.request.TrackEventBody
import com.jalsario.openapi.request.VerifySubscriptionPurchaseBody
import com.jalsario.openapi.response.SubscriptionRecordResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class BasicRequestServiceImpl(
    private val debug: Boolean,
    private val attachAppContext: Application,
    private val sharedOkHttpClient: OkHttpClient
) {

    /**
     * Built on the first request from any method, so the base URL chosen from debug stays fixed
     * for the lifetime of this instance.
     */
    private val apiService: BasicRequestApi by lazy {
        val baseUrl = BasicRequestApi.getBaseUrl(debug)
        ApiClient(baseUrl, sharedOkHttpClient).retrofit.create(BasicRequestApi::class.java)
    }

    /**
     * The callback can run at two different times. When the token matches the stored one, it runs
     * at once on the caller's thread. Otherwise it runs later, from the launched coroutine.
     */
    fun pushToken(
        token: String,
        onResponse: (code: Int, msg: String?) -> Unit
    ) {
        if (TextUtils.equals(token, PushTokenStore.getPushedToken(attachAppContext))
        ) {
            // Token 已经上报，此处不需要再调用

            onResponse(0, "success")
            return
        }
        AppCoroutineScope.launch {
            // The offset is asserted non-null inside the try block below. A null offset therefore
            // throws there, is caught, and reaches the callback as an error response.
            val tz = TimeZoneUtils.getTimeZoneOffset()

            var advertisingId: String? = null
            // Only query the advertising id when Google Play services report success
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(attachAppContext) == ConnectionResult.SUCCESS) {
                // Any failure here leaves advertisingId null, and the token is still sent without
                // it.
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(attachAppContext)
                    advertisingId = adInfo.id
                } catch (_: Exception) {
                }
            }

            // Both branches give a value with code, msg and data. A thrown error gets its values
            // through the factory's common-response conversion.
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.pushToken(PushTokenBody(token, tz!!, advertisingId))
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }

            // Only code 0 stores the token. A failed report leaves the old stored value, so the
            // next call with the same token reaches the server again.
            if (response.code == 0) {
                PushTokenStore.savePushedToken(attachAppContext, token)
            }
            // Runs after withContext returns, so callbacks run on AppCoroutineScope's dispatcher
            // rather than on Dispatchers.IO.
            onResponse(response.code, response.msg)
        }
    }

    /**
     * Looks up the server's subscription record for a purchase token. On failure the data passed
     * on is whatever the converted error response holds.
     */
    fun getSubscriptionInfo(
        purchaseToken: String,
        onResponse: (code: Int, msg: String?, data: SubscriptionRecordResponse?) -> Unit
    ) {
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.getSubscriptionInfo(
                        GetSubscriptionInfoBody(purchaseToken)
                    )
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            onResponse(response.code, response.msg, response.data)
        }
    }


    /**
     * Sends the whole list in one TrackEventBody, and passes the integer data from the response on
     * unchanged.
     */
    fun uploadEvents(
        events: List<TrackEventBody.Event>,
        onResponse: (code: Int, msg: String?, data: Int?) -> Unit
    ) {
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.trackEvent(TrackEventBody(events))
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            onResponse(response.code, response.msg, response.data)

        }
    }


    /**
     * The optional contact and extra are placed in the body as given, including null.
     */
    fun sendFeedback(
        type: Int,
        suggestion: String,
        contact: String?,
        extra: String?,
        onResponse: (code: Int, msg: String?) -> Unit,
    ) {
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.sendFeedback(
                        FeedbackBody(type, suggestion, contact, extra)
                    )
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            onResponse(response.code, response.msg)
        }
    }

    /** For a purchase not yet acknowledged: the server acknowledges it and returns its record. */
    fun acknowledgeSubscription(
        productId: String,
        purchaseToken: String,
        onResponse: (code: Int, msg: String?, data: SubscriptionRecordResponse?) -> Unit
    ) {
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.acknowledgeSubscription(
                        VerifySubscriptionPurchaseBody(productId, purchaseToken)
                    )
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            onResponse(response.code, response.msg, response.data)
        }
    }

    /**
     * Uses the same body type as acknowledgeSubscription but calls the verifySubsPurchase
     * endpoint. Both pass a SubscriptionRecordResponse to the callback.
     */
    fun verifySubscription(
        productId: String,
        purchaseToken: String,
        onResponse: (code: Int, msg: String?, data: SubscriptionRecordResponse?) -> Unit
    ) {
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.verifySubsPurchase(
                        VerifySubscriptionPurchaseBody(productId, purchaseToken)
                    )
                } catch (e: Throwable) {
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            onResponse(response.code, response.msg, response.data)
        }
    }
}
