/*
 * Uploads stored ANR reports in small batches and starts live ANR monitoring, once per process.
 * initialize flips an atomic started flag so later calls do nothing, uploads pending reports when
 * the SDK enables ANR reporting, and then starts AnrMonitor whether or not the upload ran.
 * uploadReports loads every stored report, keeps the uploadable ones, orders them with
 * compareReports and posts at most five. It marks exactly those five as uploaded, and only when
 * the server answers success. Each method checks CrashGuard first and passes throwables to it.
 */
package app.anr

import app.config.FeatureFlags
import app.crash.CrashGuard
import app.diagnostics.AnrDiagnostics
import app.diagnostics.AnrReport
import app.sdk.SdkCore
import app.sdk.UploadResponse
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

internal object AnrReporter {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }
        try {
            // getAndSet makes every call after the first return here, even when the work below
            // failed on the first call.
            if (started.getAndSet(true)) {
                return
            }
            if (SdkCore.isAnrReportingEnabled()) {
                uploadReports()
            }
            AnrMonitor.start()
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }
        try {
            if (FeatureFlags.isAnrUploadDisabled()) {
                return
            }
            val reportFiles = AnrDiagnostics.listReports()
            val reports = reportFiles.map { AnrReport.load(it) }

            val uploadable = reports.filter { it.isUploadable }
            // Sorted through compareReports, so a failing comparison counts as equal rather than
            // aborting the sort.
            val pendingReports = uploadable.sortedWith { a, b ->
                compareReports(a, b)
            }

            val payload = JSONArray()
            // Caps each batch at five: with 8 uploadable reports, the first 5 are sent and the
            // other 3 wait for a later call. With none, an empty array is still posted.
            val uploadCount = min(pendingReports.size, 5)
            for (i in 0 until uploadCount) {
                payload.put(pendingReports[i])
            }

            // The callback receives the same first uploadCount reports that went into the payload.
            AnrDiagnostics.post("anr_reports", payload) { response ->
                handleUploadResponse(pendingReports.take(uploadCount), response)
            }
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrReporter::class.java)
        }
    }

    private fun compareReports(a: AnrReport, b: AnrReport): Int {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return 0
        }
        return try {
            a.compareWith(b)
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrReporter::class.java)
            0
        }
    }

    private fun handleUploadResponse(
        pendingReports: List<AnrReport>,
        response: UploadResponse
    ) {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }
        try {
            try {
                if (response.error == null) {
                    val jsonResponse = response.jsonObject
                    // A missing success key makes getBoolean throw JSONException, which is
                    // swallowed. Nothing is then marked, so those reports are sent again next
                    // time.
                    if (jsonResponse != null && jsonResponse.getBoolean("success")) {
                        pendingReports.forEach { it.markUploaded() }
                    }
                }
            } catch (ignored: JSONException) {
            }
        } catch (cause: Throwable) {
            CrashGuard.handleThrowable(cause, AnrReporter::class.java)
        }
    }
}
