/*
 * Response envelope with an untyped JSON payload; Gson fills message from a "msg" field, or from
 * "message" when that is the one present.
 */
package com.arcsoft.perfect365.common

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement

@Keep
internal data class HttpRequestDataBean(val code: Int, @SerializedName(value = "msg", alternate = ["message"]) val message: String, val data: JsonElement) {
    override fun toString() = "DataBean(code=$code, message=$message, data=$data)"
}
