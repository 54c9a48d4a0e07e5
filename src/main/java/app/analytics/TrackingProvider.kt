/*
 * Registers at route /sdk/tracking as a TrackingService. Its calls go to its own lazily built
 * AnalyticsTracker, which is separate from the companion's shared one. Events reach Firebase with
 * the debug line turned off.
 */
package app.analytics

import android.content.Context
import app.services.TrackingService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider

@Route(path = "/sdk/tracking")
class TrackingProvider : TrackingService(), IProvider {
    /**
     * Built at the first forwarded call. That is when this tracker's init loads and refreshes the
     * resource service.
     */
    private val trackerLazy = lazy { AnalyticsTracker() }
    private val className = javaClass.simpleName
    private val tracker get() = trackerLazy.value

    override fun init(context: Context) {
    }

    override fun recordException(throwable: Throwable?, level: Int, tag: String?, message: String?) {
        tracker.recordException(throwable, level, tag, message)
    }

    override fun recordEvent(eventName: String, key: String, value: String) {
        tracker.recordEvent(eventName, key, value)
        tracker.logEvent(eventName, key, value, false)
    }

    override fun recordEventWithParams(eventName: String, value: Map<String, String>) {
        tracker.recordEventWithParams(eventName, value)
        tracker.logEventWithParams(eventName, value, false)
    }

    override fun setUserProperty(key: String, value: String) {
        tracker.setUserProperty(key, value)
    }
}
