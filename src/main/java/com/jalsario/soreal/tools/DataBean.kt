package com.jalsario.soreal.tools

import androidx.annotation.Keep
import com.google.gson.l_2
import json.SerializedKey

/**
 * 公用的对象类
 */
@Keep
data class DataBean(
    val code: Int,
    @SerializedKey(alternate = ["message"], value = "msg")
    val message: String,
    val data: l_2,
)
