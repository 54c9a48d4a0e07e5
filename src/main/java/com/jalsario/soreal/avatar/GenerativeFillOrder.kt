package com.jalsario.soreal.avatar

import androidx.annotation.Keep

/**
 * The answer of a generative-fill submit (AIBackground/submit): the order and its images, each
 * unlocked by its imageCode.
 */
@Keep
class GenerativeFillOrder(val orderId: Long, val images: List<Image>?) {
    @Keep
    class Image(val imageCode: String?, val thumb: String?, val bigImage: String?)
}
