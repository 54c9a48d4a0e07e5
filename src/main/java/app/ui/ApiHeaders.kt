package app.ui

import app.content.ServerSettings
import app.state.AppInfo
import openapi.OpenApi
import openapi.RequestSigner

/**
 * URLs and request headers of the AI API. Requests are signed as the OpenApi signs its own
 * (RequestSigner) with the AI key pair, and carry the OpenApi system parameters as sysPara.
 */
object ApiHeaders {
    @JvmStatic
    fun buildUrl(path: String): String = ServerSettings.baseUrl + "ai/" + path

    /** The AI access key, sent as P-Access-Key. */
    val appId: String
        get() = AppInfo.guestCys

    @JvmStatic
    fun signRequest(signed: String): String = RequestSigner.sign(appId, AppInfo.guestCmm, signed)

    @JvmStatic
    fun formatDynamicHeader(): String = OpenApi.getBaseParams().toJson()

    @JvmStatic
    fun isProduction(): Boolean = AppInfo.isProductBuild

    /** Cancels the queued and running AI calls whose request was tagged with [tag]. */
    @JvmStatic
    fun cancelCallsByTag(tag: String) {
        val dispatcher = HttpRequest.client.dispatcher
        (dispatcher.queuedCalls() + dispatcher.runningCalls())
            .filter { it.request().tag() == tag }
            .forEach { it.cancel() }
    }
}

fun buildUrl(path: String): String = ApiHeaders.buildUrl(path)
