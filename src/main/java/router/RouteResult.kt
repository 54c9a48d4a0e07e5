package router

/** What a route's navigation gives back. */
interface RouteResult
