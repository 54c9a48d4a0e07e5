package router

import app.route.RouteBuilder

/** The router service registered under "/selneTixTools/route": gives the builder that opens a route's page. */
interface IRouter {
    fun resolve(builder: RouteBuilder): RouteBuilder
}
