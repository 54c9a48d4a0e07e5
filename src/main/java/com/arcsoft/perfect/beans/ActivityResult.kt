package com.arcsoft.perfect.beans

import android.content.Intent
import androidx.annotation.Keep

/**
 * resultCode 结果码
 * data 传递的参数
 */
@Keep
data class ActivityResult(val resultCode: Int, val data: Intent?)
