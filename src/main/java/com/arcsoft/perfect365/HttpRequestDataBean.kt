/*
 * Holds a response's code, message and untyped JSON payload; @Keep keeps it from being stripped or
 * renamed by shrinking.
 */
package com.arcsoft.perfect365

import androidx.annotation.Keep
import com.google.gson.JsonElement

@Keep
internal data class HttpRequestDataBean(val code: Int, val message: String, val data: JsonElement) {
    override fun toString() = "DataBean(code=$code, message=$message, data=$data)"
}
