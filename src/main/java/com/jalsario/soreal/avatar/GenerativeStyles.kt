/*
 * Generative fill choices: a style with images, lock flag and nullable success state, or the
 * NoneStyle singleton.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

sealed class GenerativeStyles {
    @Keep
    class GenerativeFill(
        val thumb: String,
        val bigImage: String,
        val locked: Boolean,
        val code: String,
        var success: Boolean?
    ) :
        GenerativeStyles()

    /**
     * Equal to any NoneStyle, with a fixed hash.
     */
    object NoneStyle : GenerativeStyles() {
        override fun toString() = "None"

        override fun equals(other: Any?) = this === other || other is NoneStyle

        override fun hashCode() = -1371844609
    }
}
