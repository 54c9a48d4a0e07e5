/*
 * Watches for this app's own process being reported as not responding and sends one report for
 * each distinct main-thread stack. start schedules pollTask on a single background thread every
 * 500 ms with no initial delay, so polls run at 0, 500, 1000 ms and so on. Each poll fetches the
 * ActivityManager from the SDK context and passes it to checkProcessErrors. Every entry point
 * first asks CrashGuard whether this object is marked as crashing, returns early if so, and routes
 * caught throwables to CrashGuard.handleThrowable.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import app.crash.CrashGuard
import app.diagnostics.AnrDiagnostics
import app.diagnostics.AnrReport
import app.sdk.SdkCore
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrMonitor {
    private val uid = Process.myUid()
    /**
     * Stack of the last sent report. Each new stack is compared against it, so an ANR whose
     * main-thread stack stays the same across polls is reported once rather than every 500 ms.
     */
    private var lastStack = ""
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    private fun poll() {
        if (CrashGuard.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        // Ordinary exceptions while fetching the service are dropped silently here; only other
        // Throwables, such as Errors, reach CrashGuard.
        try {
            val activityManager = SdkCore.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(activityManager)
        } catch (e: Exception) {
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrMonitor::class.java)
        }
    }

    private val pollTask = Runnable { this.poll() }

    @JvmStatic
    fun checkProcessErrors(activityManager: ActivityManager?) {
        if (CrashGuard.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        try {
            if (activityManager == null) {
                return
            }
            // The list can be null when no process is in an error state, and the check below skips
            // that case.
            val processesInErrorState = activityManager.processesInErrorState
            if (processesInErrorState != null) {
                for (errorInfo in processesInErrorState) {
                    // Only not-responding entries for this app's uid count; crash entries and
                    // entries for other apps are ignored.
                    if (errorInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && errorInfo.uid == uid) {
                        val mainThread = Looper.getMainLooper().thread
                        val stack = AnrDiagnostics.getStack(mainThread)
                        // A report needs both a new stack and a main thread that AnrDiagnostics
                        // still reports as busy; for example, the same stack seen on two polls
                        // gives one report.
                        if (stack != lastStack && AnrDiagnostics.isBusy(mainThread)) {
                            lastStack = stack
                            AnrReport.create(errorInfo.shortMsg, stack).send()
                        }
                    }
                }
            }
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrMonitor::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashGuard.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        try {
            // There is no guard against repeat calls here: each call adds another 500 ms schedule.
            // AnrReporter.initialize calls this once, behind its started flag.
            scheduler.scheduleAtFixedRate(pollTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrMonitor::class.java)
        }
    }
}
