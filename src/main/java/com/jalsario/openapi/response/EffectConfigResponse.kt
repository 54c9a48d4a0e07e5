package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * 效果配置响应
 */
@Keep
data class EffectConfigResponse(
    @c_2("configVersion") val configVersion: String,  // 配置版本号
    @c_2("result") val result: List<ConfigBean>       // 配置列表
) {
    /**
     * 具体的配置项
     * @param origin 键名
     * @param value 键值
     */
    @Keep
    data class ConfigBean(
        @c_2("origin") val origin: String,  // 配置键
        @c_2("value") val value: String    // 配置值
    )
}
