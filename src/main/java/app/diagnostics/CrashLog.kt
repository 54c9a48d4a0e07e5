package app.diagnostics

import org.json.JSONObject
import java.io.File

/**
 * One crash, or one error that the diagnostics handled: its type, the throwable and its stack,
 * kept as a file of the app until it is uploaded. Its text is its JSON.
 */
class CrashLog private constructor(private val file: File, private val json: JSONObject?) : Comparable<CrashLog> {
    enum class ReportType(internal val prefix: String) {
        CrashReport("crash_"),
        ErrorReport("error_")
    }

    /** A log read whole, with its stack. */
    fun isValid(): Boolean = json?.has("stack") == true

    /** Newer logs come first. */
    override fun compareTo(other: CrashLog): Int = other.timestamp().compareTo(timestamp())

    fun send() {
        json?.let { AnrDiagnostics.store(file, it) }
    }

    fun delete() {
        file.delete()
    }

    override fun toString(): String = json?.toString().orEmpty()

    private fun timestamp(): Long = json?.optLong("timestamp") ?: 0L

    object Builder {
        @JvmStatic
        fun create(e: Throwable, type: ReportType): CrashLog {
            val now = System.currentTimeMillis()
            val json = JSONObject().put("timestamp", now).put("type", type.name)
                .put("reason", e.toString()).put("stack", e.stackTraceToString())
            return CrashLog(File(AnrDiagnostics.reportsDir(), "${type.prefix}$now.json"), json)
        }

        @JvmStatic
        fun fromFile(file: File): CrashLog = CrashLog(file, AnrDiagnostics.read(file))
    }
}
