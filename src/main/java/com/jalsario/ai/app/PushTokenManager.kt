/*
 * Singleton that receives push messages as a CloudMessageListener, turns qualifying ones into
 * notifications that open SplashActivity, and fetches a push token through a routed
 * PushTokenRegistrar. registerPushService sets this instance as the dispatcher's listener.
 * retrievePushToken starts the token flow, which syncs the token to the server on an IO coroutine
 * and saves it locally only after the server answers with code 0. The Application passed to the
 * first getInstance call is kept for preferences, intents and notifications.
 */
package com.jalsario.ai.app

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import cloudpush.CloudMessageDispatcher
import cloudpush.CloudMessageListener
import cloudpush.PushTokenRegistrar
import com.SelneTix.tools.Logger
import com.SelneTix.tools.PreferenceHelper
import com.arcsoft.perfect365.common.AppScope
import com.jalsario.ai.activity.splash.visual.SplashActivity
import app.state.AppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import openapi.OpenApi
import app.route.Router
import ai.apicalls.ActivityTracker

class PushTokenManager private constructor(private val application: Application): CloudMessageListener {
    private fun saveToken(token: String) {
        // Written to the preference file config_device under the key message_token.
        PreferenceHelper.putString(application, "config_device", "message_token", token)
    }

    private fun syncTokenToServer(inToken: String) {
        // The IO dispatcher keeps the network call off the caller's thread, and the result arrives
        // in the pushToken callback.
        AppScope.launch(Dispatchers.IO) {
            Logger.logInfo("CloudMessage", "syncTokenToServer in=" + inToken)
            val basicService = OpenApi.getBasicService()
            basicService.pushToken(inToken) { code, msg ->
                Logger.logInfo("CloudMessage", code.toString() + ";" + msg)
                // Keep the token locally only once the server accepted it
                if (code == 0) {
                    saveToken(inToken)
                } else {
                    Logger.logError("CloudMessage", msg.toString())
                }
            }
        }
    }

    /**
     * Only logs the token; the token that is synced and saved comes from retrievePushToken.
     */
    override fun onTokenReceived(token: String) {
        Logger.logError("CloudMessage", "onNewToken: token = $token")
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onMessageReceived(sender: String, data: Map<String, String>) {
        Logger.logInfo("CloudMessage", "onMessageReceived: sender = $sender;")
        // Messages are handled only outside the AppGallery channel and only from the expected
        // sender; all others are dropped without a notification.
        if (!AppInfo.isAppGalleryChannel) {
            if (sender == "YOUR_FCM_SENDER_ID") {
                val link = data?.get("link")
                val eventName = data?.get("eventName")
                Logger.logInfo("CloudMessage", "onMessageReceived: link = " + link + ";")
                // Only links that start with com.jalsario.ai are used, and such a link becomes the
                // intent's data URI.
                if (link != null && link.startsWith("com.jalsario.ai")) {
                    // Skip the notification while the avatar screen is open in the foreground
                    if (!ActivityTracker.getInstance().isAvatarOpen || !ActivityTracker.getInstance().isForeground) {
                        val intent = Intent(application, SplashActivity::class.java)
                        intent.data = Uri.parse(link)
                        intent.putExtra("extra_push_message", eventName)
                        val stackBuilder = TaskStackBuilder.create(application)
                        // Declared parent activities are added too, so opening the notification
                        // gets a back stack rather than a lone SplashActivity.
                        stackBuilder.addNextIntentWithParentStack(intent)
                        // With FLAG_UPDATE_CURRENT, a matching existing pending intent takes this
                        // intent's extras, such as the new eventName.
                        val pendingIntent = stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        val messageChannel = data?.get("messageChannel")
                        // Without a messageChannel no notification is shown, while subject, alert
                        // and image URL may each be null.
                        if (messageChannel != null) {
                            NotificationProvider.getInstance(application).showNotification(
                                    messageChannel,
                                    data?.get("subject"),
                                    data?.get("alert"),
                                    data?.get("urlImageString"),
                                    pendingIntent
                            )
                        }
                    }
                }
            }
        }
    }

    fun registerPushService() {
        CloudMessageDispatcher.setListener(this)
    }

    fun retrievePushToken() {
        Logger.logError("CloudMessage", "onRetrievePushToken: start;sMi=" + AppInfo.deviceId)
        // The routed registrar may be null, and in that case no token is requested.
        val registrar = Router.navigateTo<PushTokenRegistrar?>("/cloudmessage/core")
        registrar?.registerTokenCallback{
            Logger.logInfo("CloudMessage", "onRetrievePushToken: token = $it")
            Logger.logInfo("CloudMessage", "onRetrievePushToken: sMi = " + AppInfo.deviceId)
            // Null tokens are ignored.
            it?.let { token ->
                syncTokenToServer(token)
            }
        }
    }

    companion object holder {
        @Volatile
        private var instance: PushTokenManager? = null

        /**
         * Double-checked locking: the second check under the lock stops two threads from creating
         * separate instances. Later calls ignore their application argument.
         */
        fun getInstance(application: Application): PushTokenManager {
            var manager = instance
            if (manager == null) {
                synchronized(this) {
                    manager = instance
                    if (manager == null) {
                        manager = PushTokenManager(application)
                        instance = manager
                    }
                }
            }
            return manager!!
        }
    }

}
