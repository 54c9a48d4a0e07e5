/*
 * Signs POST requests to endpoints that have a configured key pair. For an ordinary POST it wraps
 * the body with the BaseParams JSON, signs that text with the matching key and secret through
 * RequestSigner, and sends the wrapped text as the new body. For a multipart POST it signs only
 * the BaseParams JSON and sends it in headers, leaving the body as is. Every other request passes
 * through unchanged.
 */
package openapi

import android.text.TextUtils
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

class SignInterceptor(private val baseParams: BaseParams) : Interceptor {

    private fun mergeHeaders(request: Request, extraHeaders: Map<String, String>): Headers {
        var headers = request.headers
        // add appends, so a header already present with the same name stays alongside the new one.
        if (extraHeaders.isNotEmpty()) {
            var builder = headers.newBuilder()
            for ((key, value) in extraHeaders) {
                builder.add(key, value)
            }
            headers = builder.build()
        }
        return headers
    }

    private fun bodyToString(body: RequestBody?): String {
        if (body != null) {
            val buffer = Buffer()
            // Reads the body by writing it into an in-memory buffer, decoded as UTF-8.
            body.writeTo(buffer)
            return buffer.readUtf8()
        }
        return ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (RequestSigner.isMultipart(request)) {
            val sysPara = baseParams.toJson()
            val url = request.url.toString()
            // Picks the last entry, in map iteration order, whose key occurs in the URL; no match
            // leaves the request unsigned.
            val keyPair = AuthConfig.authKeyPairs.entries.lastOrNull { url.contains(it.key) }?.value
            if (keyPair != null) {
                // Only sysPara is signed here, and it travels as a header because the multipart
                // body is left untouched.
                val sign = RequestSigner.sign(keyPair.first, keyPair.second, sysPara)
                return chain.proceed(
                    request.newBuilder()
                        .headers(
                            mergeHeaders(
                                request, hashMapOf(
                                    "sign" to sign,
                                    "P-Access-Key" to keyPair.first,
                                    "sysPara" to sysPara
                                )
                            )
                        )
                        .build()
                )
            }
        } else if (TextUtils.equals("POST", request.method)) {
            val parameters = bodyToString(request.body).let {
                // An empty or missing body becomes "{}", so bizPara is still valid JSON.
                if (TextUtils.isEmpty(it)) "{}" else it
            }
            val options = RequestSigner.wrapParams(baseParams.toJson(), parameters)
            val url = request.url.toString()
            val keyPair = AuthConfig.authKeyPairs.entries.lastOrNull { url.contains(it.key) }?.value
            if (keyPair != null) {
                // The signature covers exactly the wrapped string that becomes the new body,
                // timestamp included.
                val sign = RequestSigner.sign(keyPair.first, keyPair.second, options)
                val body = options.toRequestBody("application/json".toMediaTypeOrNull())
                return chain.proceed(
                    request.newBuilder()
                        .headers(
                            mergeHeaders(
                                request, hashMapOf(
                                    "sign" to sign,
                                    "P-Access-Key" to keyPair.first
                                )
                            )
                        )
                        .post(body)
                        .build()
                )
            }
        }
        return chain.proceed(request)
    }
}
