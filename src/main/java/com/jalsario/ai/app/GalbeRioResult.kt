/*
 * Data holder, kept from code shrinking, that pairs an optional list of AiStyleImage with an order
 * id.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep
import com.jalsario.soreal.avatar.AiStyleImage

@Keep
class GalbeRioResult(val images: List<AiStyleImage>?, val orderId: Long)
