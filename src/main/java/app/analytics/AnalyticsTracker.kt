/*
 * Sends analytics events and user properties to Firebase Analytics and exceptions to Firebase
 * Crashlytics. Construction fetches the resource service through ARouter, keeps its Application
 * and calls load, then refresh. Every Firebase Analytics call here needs that Application. Most
 * public methods are aliases that end in logEvent or logEventWithParams, which pack string pairs
 * into a Bundle. One lazily built instance in the companion serves static and Java callers.
 */
package app.analytics

import android.app.Application
import android.os.Bundle
import android.util.Log
import resource.ResourceService
import com.SelneTix.tools.GsonUtil
import com.SelneTix.tools.Logger
import com.alibaba.android.arouter.launcher.ARouter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.pickaction.busKey
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.actionToEventName
import com.jalsario.soreal.getActionName
import kotlin.properties.Delegates

class AnalyticsTracker {
    /**
     * Set only in init, when the route yields a ResourceService. Reading it while unset throws
     * IllegalStateException, so every Analytics call would then fail.
     */
    private var appApplication: Application by Delegates.notNull()

    /**
     * Queried once, at the first debug message, and then cached. Changing the log level later has
     * no effect on this instance.
     */
    private val debugEnabledLazy = lazy { Log.isLoggable("trackingTag", Log.DEBUG) }

    private val isDebugEnabled get() = debugEnabledLazy.value

    /**
     * Also generates a three-argument overload for Java, with console set to true. Setting console
     * to false hides only the debug line; the event is still sent. Example: logEvent("share",
     * "channel", "mail") sends event share with channel=mail.
     */
    @JvmOverloads
    fun logEvent(eventName: String, key: String, value: String, console: Boolean = true) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(appApplication)
        val bundle = Bundle()
        bundle.putString(key, value)
        firebaseAnalytics.logEvent(eventName, bundle)

        if (Logger.isDebug() && console) {
            logDebug("[eventName] = $eventName, [key] = $key,  [Value] = $value")
        }
    }

    /**
     * Each map entry becomes one string parameter, and an empty map sends the event with no
     * parameters. The debug line writes the whole map as Gson JSON.
     */
    fun logEventWithParams(eventName: String, map: Map<String, String>, console: Boolean) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(appApplication)
        val bundle = Bundle()
        map.forEach { (key, value) -> bundle.putString(key, value) }
        firebaseAnalytics.logEvent(eventName, bundle)

        if (Logger.isDebug() && console) {
            logDebug("EventName: $eventName, [Value] =" + GsonUtil.getInstance().toJson(map))
        }
    }

    fun setUserProperty(key: String, value: String) {
        FirebaseAnalytics.getInstance(appApplication).setUserProperty(key, value)
        // Unlike the event methods, this debug line depends only on the loggable check, not on
        // Logger.isDebug.
        logDebug("setUserProperty: key=$key, value = $value")
    }

    private fun logDebug(message: String) {
        if (isDebugEnabled) {
            Logger.logDebug("FlurryEvent", message)
        }
    }


    init {
        // navigation returns an untyped result. The type check skips all setup when the route is
        // missing or resolves to another type.
        val service = ARouter.getInstance().build("/base/resource").navigation()

        if (service is ResourceService) {
            appApplication = service.application

            service.load()
            service.refresh()
        }
    }

    fun recordException(throwable: Throwable?, level: Int, tag: String?, message: String?) {
        if (throwable != null) {
            // Only a non-null throwable is recorded. Any Exception thrown by Crashlytics is
            // swallowed and never reaches the caller.
            try {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            } catch (ignored: Exception) {
            }
        }
    }

    fun recordEvent(eventName: String, key: String, value: String) {

    }

    fun recordEventWithParams(eventName: String, value: Map<String, String>) {

    }

    /** An event with one value, kept under the event's own name. */
    fun logEvent(eventName: String, value: String) = logEvent(eventName, eventName, value)

    fun logEvent(eventName: String, params: Map<String, String>) = logEventWithParams(eventName, params, true)

    fun logEventWithParam(eventName: String, key: String, value: String) = logEvent(eventName, key, value)

    fun trackEvent(eventName: String, key: String, value: String) = logEvent(eventName, key, value)

    fun track(eventName: String, key: String, value: String) = logEvent(eventName, key, value)

    fun track(eventName: String, params: Map<String, String>) = logEventWithParams(eventName, params, true)

    fun log(throwable: Throwable?, level: Int, tag: String?, message: String?) = recordException(throwable, level, tag, message)

    companion object {
        // Built on first use by any accessor below. lazy is synchronized, so all threads share one
        // instance.
        private val tracker by lazy { AnalyticsTracker() }

        // The JvmName renames the property getter, which would otherwise clash on the JVM with
        // getInstance().
        @JvmStatic
        @get:JvmName("instanceProperty")
        val instance: AnalyticsTracker get() = tracker

        @JvmStatic
        fun instance(): AnalyticsTracker = tracker

        @JvmStatic
        fun getInstance(): AnalyticsTracker = tracker

        @JvmStatic
        fun get(): AnalyticsTracker = tracker

        /** An event of an AI feature's flow, named after the feature ("unKnown" when it has no name). */
        @JvmStatic
        fun track(source: AiFeature, key: String, value: String) =
            tracker.track(actionToEventName(source) ?: "unKnown", key, value)

        @JvmStatic
        fun trackFeatureEvent(source: AiFeature, key: String, value: String) = track(source, key, value)

        /** The same, for a feature given by its action id. */
        @JvmStatic
        fun trackStep(action: Int, key: String, value: String) = tracker.track(getActionName(action), key, value)

        @JvmStatic
        fun logEvent(action: Int, key: String, value: String) = trackStep(action, key, value)

        /** The bus channel on which a feature's new orders are posted (busKey). */
        @JvmStatic
        fun getTrackKeyForAction(action: Int): String = busKey(action)
    }
}
