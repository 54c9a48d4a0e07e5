package com.jalsario.soreal.tools

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * 公用的对象类
 */
@Keep
data class DataBean(
    val code: Int,
    @SerializedName(alternate = ["message"], value = "msg")
    val message: String,
    val data: JsonElement,
)
