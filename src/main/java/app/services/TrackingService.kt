package app.services

/** The tracking service that the app's tracker provider registers under "/sdk/tracking". */
abstract class TrackingService {
    abstract fun recordException(throwable: Throwable?, level: Int, tag: String?, message: String?)

    abstract fun recordEvent(eventName: String, key: String, value: String)

    abstract fun recordEventWithParams(eventName: String, value: Map<String, String>)

    abstract fun setUserProperty(key: String, value: String)
}
