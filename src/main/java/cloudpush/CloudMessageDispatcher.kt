package cloudpush

/**
 * Forwards cloud message callbacks to the registered [CloudMessageListener], if any.
 */
object CloudMessageDispatcher : CloudMessageListener {

    /**
     * Only one listener is held, and setting another replaces it. Callbacks that arrive while none
     * is set are dropped, not queued.
     */
    private var listener: CloudMessageListener? = null

    /**
     * Registers the listener that receives the forwarded callbacks.
     * @param cloudMessageServiceListener The listener to register
     */
    fun setListener(cloudMessageServiceListener: CloudMessageListener) {
        this.listener = cloudMessageServiceListener
    }

    override fun onTokenReceived(token: String) {
        listener?.onTokenReceived(token)
    }

    override fun onMessageReceived(message: String, data: Map<String, String>) {
        listener?.onMessageReceived(message, data)
    }
}
