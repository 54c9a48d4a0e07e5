/*
 * Runs each content request on AppCoroutineScope, with the network call moved onto Dispatchers.IO,
 * and passes code, message and data to the caller's callback. The Retrofit service is built from
 * the shared OkHttpClient on the first request. Splash, banner, popup and effect-config answers
 * are written as JSON to their AppPaths files before the callback runs. Notifications, looks,
 * effect groups, backgrounds and sticker groups are passed on without caching. A thrown error is
 * turned into a CommonResponse instead of escaping.
 */
package app.content

import android.app.Application
import app.state.AppPaths
import com.SelneTix.tools.GsonUtil
import com.jalsario.openapi.ResponseException
import com.jalsario.openapi.request.GetNotificationsBody
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.openapi.response.EffectConfigResponse
import com.jalsario.openapi.response.NotificationsResponse
import com.jalsario.openapi.response.PopupResponse
import com.jalsario.openapi.response.SplashResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import openapi.ApiClient
import openapi.AppCoroutineScope
import openapi.StorageUtils

/**
 * Content calls in the style of BasicRequestServiceImpl: each runs in AppCoroutineScope and ends in
 * onResponse(code, msg, data). Splash, banner and popup lists are also written to the cache files
 * that SplashRepository, BannerModel and PopupModel read, and the effect node titles to the one
 * EffectProcessor reads.
 */
class ContentRequestServiceImpl(
    private val debug: Boolean,
    attachAppContext: Application,
    private val sharedOkHttpClient: OkHttpClient
) {
    private val storage = StorageUtils(attachAppContext)

    /**
     * Because the service is lazy, the base URL is read and Retrofit is set up on the first
     * request, not at construction.
     */
    private val apiService: ContentRequestApi by lazy {
        ApiClient(ContentRequestApi.getBaseUrl(debug), sharedOkHttpClient).retrofit.create(ContentRequestApi::class.java)
    }

    /**
     * A null cachePath means the answer is not stored. The request lambda takes the API as its
     * receiver, so each public method only names its endpoint.
     */
    private fun <T> call(
        cachePath: String?,
        onResponse: (code: Int, msg: String?, data: T?) -> Unit,
        request: suspend ContentRequestApi.() -> CommonResponse<T>
    ) {
        // After withContext returns, the cache write and the callback run in AppCoroutineScope's
        // own context rather than on the IO dispatcher.
        AppCoroutineScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    apiService.request()
                } catch (e: Throwable) {
                    // Catching Throwable, not only IOException, means the code below handles
                    // responses only, whether the call worked or not.
                    ResponseException.FACTORY.create(e).toCommonResponse()
                }
            }
            // Only a successful list replaces the cache, so a failed call keeps the last one.
            if (cachePath != null && response.code == 0 && response.data != null) {
                // The data is serialized with the shared Gson and written before onResponse is
                // called.
                storage.writeJson(cachePath, GsonUtil.getGson().toJson(response.data))
            }
            // Every code reaches the callback, so the callback must check whether the code is 0
            // itself.
            onResponse(response.code, response.msg, response.data)
        }
    }

    fun getSplash(onResponse: (code: Int, msg: String?, data: SplashResponse?) -> Unit) =
        call(AppPaths.splashCachePath, onResponse) { getSplash() }

    fun getBanner(onResponse: (code: Int, msg: String?, data: BannerResponse?) -> Unit) =
        call(AppPaths.bannerCacheFile, onResponse) { getBanner() }

    fun getPopupFromBottom(onResponse: (code: Int, msg: String?, data: PopupResponse?) -> Unit) =
        call(AppPaths.popupConfigFile, onResponse) { getPopupFromBottom() }

    /**
     * GetNotificationsBody takes pageSize before page, the reverse of this method's parameter
     * order.
     */
    fun getNotifications(
        page: Int,
        pageSize: Int,
        onResponse: (code: Int, msg: String?, data: NotificationsResponse?) -> Unit
    ) = call(null, onResponse) { getNotifications(GetNotificationsBody(pageSize, page)) }

    fun getLooks(onResponse: (code: Int, msg: String?, data: ContentResponse?) -> Unit) =
        call(null, onResponse) { getLooks() }

    fun getEffectGroup(onResponse: (code: Int, msg: String?, data: ContentResponse?) -> Unit) =
        call(null, onResponse) { getEffectGroup() }

    fun getBackgrounds(onResponse: (code: Int, msg: String?, data: ContentResponse?) -> Unit) =
        call(null, onResponse) { getBackgrounds() }

    fun getAnimationStickerGroup(onResponse: (code: Int, msg: String?, data: ContentResponse?) -> Unit) =
        call(null, onResponse) { getAnimationStickerGroup() }

    /**
     * The effect-config answer is cached in the same way as the splash, banner and popup lists.
     */
    fun getMelriVanLocale(onResponse: (code: Int, msg: String?, data: EffectConfigResponse?) -> Unit) =
        call(AppPaths.effectConfigFile, onResponse) { getMelriVanLocale() }
}
