package app.diagnostics

import org.json.JSONObject
import java.io.File

/**
 * One time the app stopped responding: the reason and the main thread's stack, kept as a file of
 * the app until it is uploaded. Its text is its JSON.
 */
class AnrReport private constructor(private val file: File, private val json: JSONObject?) {
    /** A report read whole, with its stack. */
    val isUploadable: Boolean
        get() = json?.has("stack") == true

    /** Newer reports come first. */
    fun compareWith(other: AnrReport): Int = other.timestamp().compareTo(timestamp())

    fun send() {
        json?.let { AnrDiagnostics.store(file, it) }
    }

    fun markUploaded() {
        file.delete()
    }

    override fun toString(): String = json?.toString().orEmpty()

    private fun timestamp(): Long = json?.optLong("timestamp") ?: 0L

    companion object {
        internal const val PREFIX = "anr_"

        @JvmStatic
        fun create(reason: String?, stack: String): AnrReport {
            val now = System.currentTimeMillis()
            val json = JSONObject().put("timestamp", now).put("reason", reason).put("stack", stack)
            return AnrReport(File(AnrDiagnostics.reportsDir(), "$PREFIX$now.json"), json)
        }

        @JvmStatic
        fun load(file: File): AnrReport = AnrReport(file, AnrDiagnostics.read(file))
    }
}
