/*
 * Generic envelope holding a status code, message and optional payload of type T; every parameter
 * has a default, so missing JSON keys keep them.
 */
package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonResponse<T>(
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val data: T? = null
)
