package com.melmemex.cloudmessage.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cloudpush.CloudMessageDispatcher

/**
 * Forwards each incoming message's sender and data map, and each new token, straight to
 * CloudMessageDispatcher.
 */
class FirebaseCloudMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.from
        val data = message.data
        CloudMessageDispatcher.onMessageReceived(title, data)
    }

    override fun onNewToken(newToken: String) {
        CloudMessageDispatcher.onTokenReceived(newToken)
    }
}
