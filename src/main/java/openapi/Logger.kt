package openapi

object Logger {
    var debug: Boolean = false

    // Messages are discarded.
    fun log(msg: String) {
    }
}
