/*
 * Pairs an image string with its thumbnail string; @Keep preserves the class under shrinking.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
class AiImage(
    val image: String,
    val thumb: String
)
