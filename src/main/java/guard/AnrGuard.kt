package guard

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.diagnostics.AnrDiagnostics
import app.diagnostics.AnrReport

/**
 * Watches the main thread's messages: when one runs for 5 s, the time after which Android
 * declares the app not responding, the main thread's stack is stored as an ANR report.
 */
object AnrGuard {
    private const val TIMEOUT_MS = 5000L
    private var installed = false
    private val watcher by lazy { Handler(HandlerThread("AnrGuard").apply { start() }.looper) }
    private val report = Runnable {
        val mainThread = Looper.getMainLooper().thread
        AnrReport.create("main thread blocked for $TIMEOUT_MS ms", AnrDiagnostics.getStack(mainThread)).send()
    }

    @JvmStatic
    @Synchronized
    fun install() {
        if (installed) return
        installed = true
        // The looper prints ">>>>> Dispatching" before each message and "<<<<< Finished" after it.
        Looper.getMainLooper().setMessageLogging { line ->
            if (line.startsWith(">>>>>")) {
                watcher.postDelayed(report, TIMEOUT_MS)
            } else if (line.startsWith("<<<<<")) {
                watcher.removeCallbacks(report)
            }
        }
    }
}
