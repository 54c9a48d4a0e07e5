package app.sdk

import org.json.JSONObject

/**
 * The server's answer to an upload: why it failed, or the JSON object it sent back (null when
 * its body holds none). Callers read each both as a property and as a call.
 */
class UploadResponse(val error: String?, val jsonObject: JSONObject?) {
    fun error(): String? = error

    fun json(): JSONObject? = jsonObject
}
