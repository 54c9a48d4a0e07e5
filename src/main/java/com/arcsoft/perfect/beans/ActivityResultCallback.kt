package com.arcsoft.perfect.beans

import androidx.annotation.Keep

/**
 * Activity的 管理类的回调 接口
 */
@Keep
fun interface ActivityResultCallback {

    /**
     * [result]  查看 [ActivityResult] 的描述
     */
    fun onActivityResult(result: ActivityResult)
}
