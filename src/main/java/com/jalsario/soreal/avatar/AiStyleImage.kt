package com.jalsario.soreal.avatar

import androidx.annotation.Keep

/**
 * One generated image of an AI style or face-swap order: its thumbnail, the full image and the
 * token that asks for the original.
 */
@Keep
class AiStyleImage(
    val thumb: String?,
    val bigImage: String,
    val token: String?
)
