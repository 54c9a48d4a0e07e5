/*
 * Holds the steps SignInterceptor uses to build and sign request payloads.
 */
package openapi

import android.text.TextUtils
import okhttp3.Request
import okio.ByteString

object RequestSigner {
    fun wrapParams(baseParamJson: String, bizParamJson: String): String {
        // Both arguments go in as raw JSON: wrapParams("{}", "{"a":1}") gives
        // {"sysPara":{},"bizPara":{"a":1}}.
        return String.format("{\"sysPara\":%1s,\"bizPara\":%2s}", baseParamJson, bizParamJson)
    }

    fun sign(accessKey: String, appSecret: String, requestJson: String): String {
        // MD5 of key, secret and JSON joined, as 32 lowercase hex characters whose bytes are then
        // Base64 encoded into 44 characters.
        return ByteString.of(*"${accessKey}${appSecret}${requestJson}".toByteArray())
            .md5().hex().toByteArray()
            .let {
                ByteString.of(*it).base64()
            }
    }

    fun isMultipart(request: Request): Boolean {
        // Only a POST whose body media type is multipart counts; a missing body gives false.
        if (TextUtils.equals("POST", request.method)) {
            val contentType = request.body?.contentType()?.type
            if (TextUtils.equals("multipart", contentType)) {
                return true
            }
        }
        return false
    }
}
