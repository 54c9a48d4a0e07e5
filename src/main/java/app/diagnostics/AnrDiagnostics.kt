package app.diagnostics

import app.content.ServerSettings
import app.sdk.SdkCore
import app.sdk.UploadResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * The thread facts behind an ANR report, the folder where ANR and crash reports wait, and their
 * upload to the app's server.
 */
object AnrDiagnostics {
    private val client by lazy { OkHttpClient() }

    /** The thread's stack, one frame a line. */
    @JvmStatic
    fun getStack(thread: Thread): String = thread.stackTrace.joinToString("\n")

    /**
     * False while the thread waits for its next message, its top frame then being
     * MessageQueue.nativePollOnce, and when it has no stack.
     */
    @JvmStatic
    fun isBusy(thread: Thread): Boolean {
        val top = thread.stackTrace.firstOrNull() ?: return false
        return !(top.className == "android.os.MessageQueue" && top.methodName == "nativePollOnce")
    }

    @JvmStatic
    fun listReports(): List<File> = reports(AnrReport.PREFIX)

    /**
     * Posts the reports as a JSON array to [path] below the app's server. [callback] gets the
     * answer on OkHttp's thread.
     */
    @JvmStatic
    fun post(path: String, reports: JSONArray, callback: (UploadResponse) -> Unit) {
        val request = Request.Builder()
            .url(ServerSettings.baseUrl + path)
            .post(reports.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(UploadResponse(e.toString(), null))
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string().orEmpty() }
                callback(
                    if (response.isSuccessful) UploadResponse(null, runCatching { JSONObject(body) }.getOrNull())
                    else UploadResponse("HTTP ${response.code}", null)
                )
            }
        })
    }

    /** The app's folder of reports waiting for upload. */
    internal fun reportsDir(): File =
        File(SdkCore.getApplicationContext().filesDir, "diagnostics").apply { mkdirs() }

    internal fun reports(prefix: String): List<File> =
        reportsDir().listFiles { file -> file.name.startsWith(prefix) }?.toList() ?: emptyList()

    /** Writes a report; one that can't be written is lost, as reporting must never fail. */
    internal fun store(file: File, json: JSONObject) {
        runCatching { file.writeText(json.toString()) }
    }

    internal fun read(file: File): JSONObject? = runCatching { JSONObject(file.readText()) }.getOrNull()
}
