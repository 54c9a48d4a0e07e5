package app.log

import app.route.RouteFinder
import resource.ResourceService

/**
 * Nothing happens when no service is found at the path.
 */
fun log(tag: String, content: String) {
    ((RouteFinder.getInstance().lookup("/base/resource") as ResourceService?)?.apply {
        this.refresh()
    })
}
