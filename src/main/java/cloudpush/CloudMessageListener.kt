package cloudpush

/**
 * Receives cloud message callbacks.
 */
interface CloudMessageListener {
    fun onTokenReceived(token: String)

    /**
     * Called for each incoming message, together with its string key/value data.
     */
    fun onMessageReceived(message: String, data: Map<String, String>)
}
