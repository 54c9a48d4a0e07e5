package threadcheck

import android.os.Handler
import android.os.Looper
import android.os.StrictMode

object ThreadCheck {
    /**
     * Logs each disk or network access made on the main thread, the work that makes an app stop
     * responding. A thread policy holds for the thread that sets it, so it is set there.
     */
    @JvmStatic
    fun install() {
        Handler(Looper.getMainLooper()).post {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build()
            )
        }
    }
}
