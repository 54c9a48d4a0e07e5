/*
 * Turns an incoming link into a navigation target. The constructor normalizes the URL, collects
 * its query parameters, maps its host to a route path and builds a RouteBuilder, reporting
 * unusable input through the listener's onInvalid. Hosts not in the built-in table go to the
 * RouteService's handler for that host, which can supply a path, handle the route during
 * construction and prepare it before navigation. launch, called later with an Activity, either
 * runs the no-page handler, opens the "url" parameter externally, or runs performRoute in a
 * coroutine and then navigates. The parameters map is filled during construction and later copied
 * into the navigator and WebParameters.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.arcsoft.perfect.beans.WebParameters
import com.arcsoft.perfect365.common.AppScope
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap
import java.util.regex.Pattern
import kotlinx.coroutines.launch
import routing.NoPageHandler
import routing.RouteListener
import routing.RouteService

class UrlRouter(
    private val requestCode: Int,
    url: String,
    private val listener: RouteListener?,
) {

    private val tag = "urlRouter"

    /**
     * Declared before resolvedUrl because normalizeUrl, run while resolvedUrl is initialized,
     * already writes query parameters into this map.
     */
    private val parameters: HashMap<String, String> = HashMap(10)
    /**
     * Empty when the URL has no scheme, fails the scheme pattern or has an empty host; the init
     * block treats that as invalid.
     */
    private val resolvedUrl: String = normalizeUrl(url)

    private var routePath: String? = null

    /**
     * 一级host，为空则为 invalid
     */
    private var host: String? = null

    private var webParameters: WebParameters? = null
    private var navigator: RouteBuilder? = null


    /**
     * Wrapping the body in run lets each return@run end construction early, leaving routePath and
     * navigator null.
     */
    init { run {
        if (resolvedUrl.trim().isEmpty()) {
            listener?.onInvalid(url)
            return@run
        }
        val uri = Uri.parse(resolvedUrl)
        collectQueryParameters(uri)

        if (uri.host.isNullOrEmpty()) {
            listener?.onInvalid(url)
            return@run
        }


        // A null path means neither the fixed table nor a host handler knows this host.
        routePath = resolveRoutePath(uri.host!!)

        // An unknown host on an http or https URL falls back to the in-app web view, with the
        // whole URL passed as the "url" parameter.
        if (routePath == null) {
            if ((uri.scheme?.startsWith("http", true) == true)) {
                routePath = "/web/activity/webActivity/webView"
                parameters["url"] = resolvedUrl
            }
        }

        // The "openurl" host passes with an empty path. Its navigator gets a placeholder path, and
        // launch later opens its "url" parameter externally.
        if (routePath.isNullOrEmpty() &&
            "openurl" != uri.host
        ) {
            listener?.onInvalid(resolvedUrl)
            return@run
        }
        host = uri.host
        this.navigator = RouteBuilder(routePath ?: "/\$Invalid/\$path", requestCode)

        // navigator is assigned on the line above, so the non-null assertion inside dispatchRoute
        // holds here.
        dispatchRoute(uri.host!!)
    } }

    private fun dispatchRoute(hostname: String) {
        val handled = Router.navigateTo<RouteService?>("/selneTixTools/route")
            ?.let { service ->
                service.handlerFor(hostname)?.let {
                    it.handle(hostname, parameters, resolvedUrl, navigator!!, this)
                }
            }

        // Only an explicit false from the handler counts as failure; a missing service or handler
        // yields null. Clearing routePath sends launch into its branch for routes with no path.
        if (handled == false) {
            listener?.onFailure(resolvedUrl)
            routePath = null
        }
    }

    /*
        通过params map 创建 一个 p365launch 链接
     */
    private fun buildLaunchUrl(host: String, params: HashMap<String, String>): String {
        val builder = StringBuilder("p365launch")
            .append("://")
            .append(host)
            .append("?")
        for (item in params) {
            builder.append(item.key).append("=").append(urlEncode(item.value)).append("&")
        }
        // Drops the trailing "&", or the "?" when params is empty. For example, {url=u, tier=1}
        // gives the launch scheme plus "://ExplorerPage?url=u&tier=1", with pairs in HashMap
        // order.
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    /**
     * Maps a link host to a route path from a fixed table. Hosts that map to "/noPage/action" are
     * not navigated; launch hands them to the NoPageHandler instead.
     */
    private fun resolveRoutePath(host: String): String? {

        return when (host) {
            "UniversalActivityPage" ->
                "/edit/activity/tryEditUniversal"

            "UniversalActivityPreview" ->
                "/edit/activity/webActivity/tryEditUniversalPreview"

            "StyleActivity" ->
                "/edit/activity/webActivity/tryEditStylePreview"

            "FrameActivityPreview" ->
                "/edit/activity/webActivity/tryEditFramePreview"

            "IAPView" ->
                "/edit/activity/webActivity/previewActivity"


            "purchase",
            "vipsubscripting" ->
                "/iap/activity/vipSubscribe"

            "direct_pay" ->
                "/iap/activity/iappurchaseActivity"

            "shopify" ->
                "/iap/activity/shopify"

            "subscriptionPromotion" ->
                "/iap/activity/subscribeActivity"

            "ShopPage" ->
                "/iap/activity/shop"


            "ReengagementPage" ->
                "/pointRewards/activity/comebackReward"

            "invite" ->
                "/pointRewards/activity/invite"

            "GemActivity" ->
                "/pointRewards/activity/gemLuckyWeb"

            "ExchangeRecordPage" ->
                "/pointRewards/activity/myRewards"

            "inappwebview" -> "/web/activity/webActivity/webView"

            "HomePopularTools" -> "/main/activity/CustomHomeSection"

            "ExplorerPage",
            "HomePage",
            "DailyLookPage",
            "MePage",
            "ExplorerTier1" ->
                "/main/activity/main"

            "TodaysLookPage" ->
                "/explorerToday/activity/today"

            "WebViewInfo",
            "ExplorerTier2" -> "/explorerToday/activity/webActivity/explorerDetailActivity"

            "WebViewTry",
            "ExplorerTier3" -> "/explorerToday/activity/explorerMakeup"

            "LaunchP365Video",
            "subscriptionpay",
            "InvitePage",
            "InviteUnlockListPage",
            "promoteApp",
            "UnlockPage" ->
                "/noPage/action"

            else -> {
                // For any other host, the handler's buildPath decides the path; the return leaves
                // resolveRoutePath directly with its result.
                Router.navigateTo<RouteService?>("/selneTixTools/route")
                    ?.let { service ->
                        service.handlerFor(host)?.let {
                            return it.buildPath(host, parameters, resolvedUrl, this)
                        }

                    }

                null
            }
        }
    }

    /**
     * Only http, https and market links are opened. The method returns false when the context is
     * null, for any other scheme, or when no installed activity resolves the VIEW intent.
     */
    private fun openExternalUrl(context: Context?, uri: Uri): Boolean {
        val scheme = uri.scheme
        if ("http".equals(scheme, true) || "https".equals(scheme, true)
            || "market".equals(scheme, true)
        ) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
            }
            if (context?.let { intent.resolveActivity(it.packageManager) } != null) {
                context.startActivity(intent)
                return true
            }
        }
        return false
    }

    private fun collectQueryParameters(uri: Uri) {
        for (name in uri.queryParameterNames ?: emptySet()) {
            // For a repeated name, Uri.getQueryParameter gives the first value. A name already in
            // the map is overwritten, so the values from the last parsed URI win.
            val value = uri.getQueryParameter(name) ?: continue
            parameters[name] = value
        }
    }

    private suspend fun prepareRouteParameterAndPrefixTask(activity: Context?): Boolean {
        // Every collected parameter reaches the destination as a string extra, web routes
        // included.
        for (entry in parameters) {
            navigator?.putString(entry.key, entry.value)
        }

        // Web routes need at least one parameter. getWebParameters has already seeded the URL,
        // which an explicit "url" or "title" parameter then overrides.
        if (routePath?.contains("/webActivity") == true) {
            if (parameters.isEmpty()) {
                listener?.onFailure(resolvedUrl)
                return false
            }
            if (getWebParameters() == null)
                webParameters = WebParameters()
            getWebParameters()?.run {
                if (parameters.containsKey("url")) {
                    parameters["url"]?.let {
                        url(it)
                    }
                }
                if (parameters.containsKey("title")) {
                    parameters["title"]?.let {
                        titleDefault(it)
                    }
                }
            }
        }

        routePath?.let {
            navigator?.setUrl(it)
        }

        if (getWebParameters() != null) {
            navigator?.putParcelable("webview_builder", getWebParameters()!!)
        }

        // Without a host there is nothing to prepare, so the route is refused without calling the
        // listener.
        val host = host ?: return false

        // When there is no route service or no handler for the host, the route counts as prepared.
        val prepared = (Router.navigateTo("/selneTixTools/route") as RouteService?)
            ?.handlerFor(host)
            ?.prepare(activity, host, this)
            ?: true

        if (!prepared) {
            listener?.onFailure(resolvedUrl)
        }
        return prepared
    }

    private fun normalizeUrl(url: String): String {
        val decodedUrl = urlDecode(url)
        val target = Uri.parse(decodedUrl)
        val scheme = target.scheme
        if (scheme.isNullOrEmpty())
            return ""
        // The pattern is checked against the raw input, not the decoded text, and the raw input is
        // what gets returned.
        val pattern = Pattern.compile("^[0-9a-zA-Z]+://[^\\s]*\$")
        val matcher = pattern.matcher(url)
        if (!matcher.matches())
            return ""
        else if ("p365launch".equals(target.scheme, true))
            return url
        else if (target.host?.isEmpty() == true)
            return ""
        else if (target.scheme?.startsWith("http", true) == true) {
            collectQueryParameters(target)
            val params = HashMap<String, String>(parameters.size + 1).apply {
                put("url", url)
                putAll(parameters)
            }
            return when (parameters["tier"]) {
                "1" -> return buildLaunchUrl("ExplorerPage", params)
                "2" -> return buildLaunchUrl("WebViewInfo", params)
                "3" -> return buildLaunchUrl("WebViewTry", params)
                else -> url
            }
        }

        return url
    }

    /**
     * 对 url 进行 UTF-8 解码
     */
    private fun urlDecode(url: String): String {
        return URLDecoder.decode(url, "UTF-8")
    }

    /**
     * 对参数进行 UTF-8 编码
     */
    private fun urlEncode(pathParam: String): String {
        return URLEncoder.encode(pathParam, "UTF-8")
    }

    /**
     * 获取 routerBuilder 后续可以结合 [Activity] 执行页面跳转
     */
    fun getNavigator() = navigator

    /**
     * 获取 WebParameters
     */
    fun getWebParameters() = webParameters ?: run {
        // WebParameters is only created lazily for web routes or http URLs; otherwise this stays
        // null.
        if (routePath?.contains("/webActivity") == true
            || resolvedUrl.startsWith("http", true)
        ) {
            webParameters = WebParameters().url(resolvedUrl)
        }
        webParameters
    }

    /**
     * 结合 Intent 数据与 URL 数据 填充 navigator
     *
     * @return 返回是否可进行页面跳转
     */
    suspend fun performRoute(activity: Context?): Boolean {
        // With no route path there are three fallbacks: an http URL opens the in-app web view, a
        // "url" parameter becomes a plain VIEW intent, and anything else is reported as a failure.
        // All three return true.
        if (routePath == null) {
            if (resolvedUrl.startsWith("http", true)) {
                if (getWebParameters() == null)
                    webParameters = WebParameters().url(resolvedUrl)
                navigator?.setUrl("/web/activity/webActivity/webView")
                    ?.putParcelable("webview_builder", webParameters!!)
            } else if (parameters.containsKey("url")) {
                val uri = Uri.parse(parameters["url"])
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                navigator?.withIntent(intent)
            } else {
                listener?.onFailure(resolvedUrl)
            }
            return true
        }

        return prepareRouteParameterAndPrefixTask(activity)
    }

    fun launch(activity: Activity) {
        // The no-page route relies on host, which the init block sets before assigning any route
        // path.
        if (this.routePath == "/noPage/action") {
            (Router.navigateTo("/noPage/action") as NoPageHandler?)?.handle(
                activity, host!!, resolvedUrl, parameters
            )

        } else if (this.routePath.isNullOrEmpty()) {
            // A null or empty path means dispatch failed or the host was "openurl", so only an
            // external open of the "url" parameter is tried.
            if (parameters.contains("url")) {
                val uri = Uri.parse(parameters["url"])
                if (!openExternalUrl(activity, uri!!)) {
                    listener?.onFailure(resolvedUrl)
                }
            } else
                listener?.onFailure(resolvedUrl)

        } else (if (activity is AppCompatActivity) activity.lifecycleScope else AppScope).launch {
            if (performRoute(activity))
                getNavigator()?.navigate()
        }
    }
}
