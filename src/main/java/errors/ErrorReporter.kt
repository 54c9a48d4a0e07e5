package errors

import app.crash.CrashGuard

/**
 * Error reports: from now on, each error that [CrashGuard] handles is stored as a report and
 * sent with the crash reports.
 */
object ErrorReporter {
    @JvmStatic
    fun start() {
        CrashGuard.reportErrors = true
    }
}
