package routing

import android.content.Context
import app.route.RouteBuilder
import app.route.UrlRouter

/** The route service registered under "/selneTixTools/route": the handler of a link's host. */
interface RouteService {
    fun handlerFor(host: String): Handler?

    interface Handler {
        /** Fills the builder for the host's page; false when the link can't be handled. */
        fun handle(host: String, parameters: HashMap<String, String>, url: String, navigator: RouteBuilder, router: UrlRouter): Boolean

        /** The route path of the host's page, or null. */
        fun buildPath(host: String, parameters: HashMap<String, String>, url: String, router: UrlRouter): String?

        /** Work to do before the page opens; false stops the navigation. */
        suspend fun prepare(context: Context?, host: String, router: UrlRouter): Boolean
    }
}
