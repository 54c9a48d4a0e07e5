/*
 * Generic envelope of a code, message and typed payload, kept from shrinking.
 */
package com.arcsoft.perfect365.common

import androidx.annotation.Keep

@Keep
data class DataBean<out T>(val code: Int, val message: String, val data: T)
