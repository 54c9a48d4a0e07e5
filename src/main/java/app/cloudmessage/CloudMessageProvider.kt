/*
 * Exposes the Firebase Messaging registration token as an ARouter provider at
 * "/cloudmessage/core". registerTokenCallback asks FirebaseMessaging for the token and passes it
 * to onTokenReady, or passes null when the task does not succeed.
 */
package app.cloudmessage

import android.content.Context
import cloudpush.PushTokenRegistrar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.firebase.messaging.FirebaseMessaging

@Route(path = "/cloudmessage/core")
class CloudMessageProvider : PushTokenRegistrar, IProvider {

    /**
     * Needs no setup; the context ARouter passes is ignored.
     */
    override fun init(context: Context?) = Unit

    override fun registerTokenCallback(onTokenReady: (String?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            when {
                task.isSuccessful -> {
                    // Get new FCM registration token
                    onTokenReady(task.result)
                }
                else -> {
                    // Failed and cancelled tasks both land here, so callers get null rather than
                    // an exception.
                    onTokenReady(null)
                }
            }
        }
    }
}
