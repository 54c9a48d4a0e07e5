/*
 * Items of a style list: either a full AI style with price, free flag and nullable fold state, or
 * a plain int pair.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

sealed class AiStyles {
    @Keep
    class AiStyle(
        val id: Int, val title: String, val thumbUrl: String, val styleCode: String,
        val free: Boolean,
        val points: Int, var isFold: Boolean?,
    ) : AiStyles()

    class IntPair(val first: Int, val second: Int) : AiStyles()
}
