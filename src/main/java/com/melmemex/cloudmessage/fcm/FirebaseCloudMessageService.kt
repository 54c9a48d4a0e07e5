package com.melmemex.cloudmessage.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cloudpush.CloudMessageDispatcher

/**
 * Forwards each incoming message's N() value and data map, and each new token, straight to
 * CloudMessageDispatcher.
 */
class FirebaseCloudMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.N()
        val data = message.data
        CloudMessageDispatcher.onMessageReceived(title, data)
    }

    override fun onNewToken(newToken: String) {
        CloudMessageDispatcher.onTokenReceived(newToken)
    }
}
