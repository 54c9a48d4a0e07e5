package routing

/** Told when a link can't be routed. */
interface RouteListener {
    /** The link is empty or has no host. */
    fun onInvalid(url: String)

    /** The link's page can't be opened. */
    fun onFailure(url: String)
}
