package app.diagnostics

import app.sdk.UploadResponse
import org.json.JSONArray
import java.io.File

object CrashUtils {
    /** Packages of the platform; a crash with no frame outside them is not the app's to report. */
    private val platformPackages = listOf(
        "java.", "javax.", "jdk.", "sun.", "android.", "com.android.", "dalvik.", "libcore."
    )

    /** Whether a frame of the throwable, or of one of its causes, is of code that the app ships. */
    @JvmStatic
    fun shouldReport(e: Throwable): Boolean =
        generateSequence(e) { it.cause }.take(20).any { t ->
            t.stackTrace.any { frame -> platformPackages.none { frame.className.startsWith(it) } }
        }

    /** The stored logs of every [CrashLog.ReportType]. */
    @JvmStatic
    fun listCrashFiles(): List<File> =
        CrashLog.ReportType.values().flatMap { AnrDiagnostics.reports(it.prefix) }

    @JvmStatic
    fun upload(path: String, reports: JSONArray, callback: (UploadResponse) -> Unit) =
        AnrDiagnostics.post(path, reports, callback)
}
