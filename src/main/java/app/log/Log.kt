/*
 * Resolves the resource service by route and refreshes it if present.
 */
package app.log

import app.route.Router
import resource.ResourceService

fun log(tag: String, content: String) {
    ((Router.getInstance().navigation("/base/resource") as ResourceService?)?.apply {
        this.refresh()
    })
}
