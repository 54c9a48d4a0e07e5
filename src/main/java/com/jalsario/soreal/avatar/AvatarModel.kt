/*
 * Holds a number and an expiry in epoch ms; valid strictly before expiry.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
class AvatarModel(val no: String, val expiryTime: Long) {
    fun isValidate(): Boolean {
        return System.currentTimeMillis() < expiryTime
    }
}
