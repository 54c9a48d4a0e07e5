package app.crash

import app.diagnostics.CrashLog
import java.util.Collections

/**
 * Handles what the diagnostics' own code throws, so that it never takes the app down. With the
 * shield on, an object whose code threw is skipped for the rest of the run; with error reports
 * on, each such error is stored as a report and sent with the crash reports.
 */
object CrashGuard {
    private val crashingObjects: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    /** Set by [app.diagnostics.NativeCrashGuard.install]. */
    @Volatile
    @JvmStatic
    var shieldEnabled = false

    /** Set by [errors.ErrorReporter.start]. */
    @Volatile
    @JvmStatic
    var reportErrors = false

    @JvmStatic
    fun isObjectCrashing(o: Any): Boolean = crashingObjects.contains(o)

    @JvmStatic
    fun handleThrowable(e: Throwable?, o: Any) {
        if (shieldEnabled) {
            crashingObjects.add(o)
        }
        if (reportErrors && e != null) {
            CrashLog.Builder.create(e, CrashLog.ReportType.ErrorReport).send()
        }
    }
}
