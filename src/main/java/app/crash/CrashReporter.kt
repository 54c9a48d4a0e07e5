/*
 * Installs a process-wide uncaught exception handler. It records reportable exceptions to
 * Crashlytics and as a crash log, then always passes them to the handler installed before it.
 * install also uploads up to five stored crash logs when remote config allows, and deletes them
 * once the server answers success. The upload runs on every call, but the handler is set only
 * once.
 */
package app.crash

import android.util.Log
import app.analytics.AnalyticsTracker
import app.core.RemoteConfig
import app.diagnostics.CrashLog
import app.diagnostics.CrashUtils
import app.util.Features
import org.json.JSONArray
import org.json.JSONException

/**
 * Default uncaught exception handler that stores crash reports and then passes the
 * exception on to the previous handler.
 */
class CrashReporter private constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    /**
     * Reporting comes first because the previous handler may end the process.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        if (CrashUtils.shouldReport(e)) {
            AnalyticsTracker.getInstance().recordException(e, Log.ERROR, TAG, null)
            CrashLog.Builder.create(e, CrashLog.ReportType.CrashReport).send()
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e)
        }
    }

    companion object Installer {
        private var instance: CrashReporter? = null
        private val TAG = CrashReporter::class.java.canonicalName

        private fun uploadReports() {
            if (Features.isUploadBlocked()) {
                return
            }

            val dirFiles = CrashUtils.listCrashFiles()
            // Invalid logs are dropped and the rest are ordered by CrashLog.compareTo, which
            // decides which five are sent.
            val logs = dirFiles.map { CrashLog.Builder.fromFile(it) }.filter { it.isValid() }
                .sortedWith(Comparator { o1, o2 -> o1.compareTo(o2) })

            val payload = JSONArray()

            // At most five go per upload. With eight valid logs, logs[0] to logs[4] go out and the
            // other three wait for a later install.
            for (i in 0 until Math.min(logs.size, 5)) {
                payload.put(logs[i])
            }

            CrashUtils.upload("crash_reports", payload) {
                try {
                    val err = it.error()
                    if (err == null) {
                        val response = it.json()
                        // A missing or non-boolean success field throws JSONException, which is
                        // caught below. A null response gives null. In either case no file is
                        // deleted.
                        val success = response?.getBoolean("success")

                        if (success == true) {
                            logs.take(Math.min(logs.size, 5)).forEach {
                                it.delete()
                            }
                        }
                    }
                } catch (e: JSONException) {
                }

            }
        }

        /**
         * Uploads pending crash reports when enabled, then installs the crash reporter as the
         * default uncaught exception handler unless it is already installed.
         */
        @Synchronized
        fun install() {
            if (RemoteConfig.isAutoUpload()) {
                uploadReports()
            }

            if (instance != null) {
                return
            }

            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashReporter(defaultHandler)
            Thread.setDefaultUncaughtExceptionHandler(instance)
        }
    }
}
