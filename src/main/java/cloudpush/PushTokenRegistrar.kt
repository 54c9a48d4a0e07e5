/*
 * Contract for receiving a push token, possibly null, through a callback.
 */
package cloudpush

interface PushTokenRegistrar {
    fun registerTokenCallback(callback: (String?) -> Unit)
}
