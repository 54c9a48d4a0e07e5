/*
 * Links one AI style to its images and an integer order id.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

@Keep
class Image2image(
    val style: AiStyles.AiStyle,
    val images: List<AiStyleImage>,
    val orderId: Int
)
