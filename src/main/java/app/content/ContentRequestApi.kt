/*
 * Declares the content service's Retrofit endpoints as suspend functions, each returning its
 * payload wrapped in CommonResponse. Only getNotifications sends a body, which carries paging.
 * getBaseUrl joins the server's base URL with the service path.
 */
package app.content

import com.jalsario.openapi.request.GetNotificationsBody
import com.jalsario.openapi.response.BannerResponse
import com.jalsario.openapi.response.CommonResponse
import com.jalsario.openapi.response.ContentResponse
import com.jalsario.openapi.response.EffectConfigResponse
import com.jalsario.openapi.response.NotificationsResponse
import com.jalsario.openapi.response.PopupResponse
import com.jalsario.openapi.response.SplashResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The OpenApi content service: server-side lists of splash ads, banners, popups, notifications and
 * editor content. Signed with the content key pair, filed under [keyFor].
 */
interface ContentRequestApi {
    /**
     * Every endpoint is a POST, even those that send no body.
     */
    @POST("splash")
    suspend fun getSplash(): CommonResponse<SplashResponse>

    @POST("banner")
    suspend fun getBanner(): CommonResponse<BannerResponse>

    @POST("popup")
    suspend fun getPopupFromBottom(): CommonResponse<PopupResponse>

    @POST("notifications")
    suspend fun getNotifications(@Body body: GetNotificationsBody): CommonResponse<NotificationsResponse>

    @POST("looks")
    suspend fun getLooks(): CommonResponse<ContentResponse>

    @POST("effects")
    suspend fun getEffectGroup(): CommonResponse<ContentResponse>

    @POST("backgrounds")
    suspend fun getBackgrounds(): CommonResponse<ContentResponse>

    @POST("stickers")
    suspend fun getAnimationStickerGroup(): CommonResponse<ContentResponse>

    @POST("melrivanLocale")
    suspend fun getMelriVanLocale(): CommonResponse<EffectConfigResponse>

    companion object {
        // Returns "/content/" whether or not staging is asked for.
        fun keyFor(isStaging: Boolean): String = "/content/"

        // substring(1) drops the leading slash, so a base URL ending in "/" gains "content/"
        // without a double slash. The trailing slash that remains is what Retrofit needs to
        // resolve relative paths such as "splash" below it.
        fun getBaseUrl(debug: Boolean): String = ServerSettings.baseUrl + keyFor(debug).substring(1)
    }
}
