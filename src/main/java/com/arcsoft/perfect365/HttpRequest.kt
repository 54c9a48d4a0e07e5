/*
 * Runs an OkHttp call synchronously on the IO dispatcher and turns its outcome into an HttpResult,
 * so callers suspend instead of handling callbacks or exceptions.
 */
package com.arcsoft.perfect365

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.HttpResult
import okhttp3.Call

suspend fun Call.await() = withContext(Dispatchers.IO) {
    try {
        execute().use { response ->
            if (response.isSuccessful) {
                HttpResult.Success(response.body?.string())
            } else {
                HttpResult.Failure(response.code, response.message)
            }
        }
    } catch (e: Exception) {
        // Any exception thrown, such as a network error, becomes a Failure with code -1.
        HttpResult.Failure(-1, e.localizedMessage)
    }
}
