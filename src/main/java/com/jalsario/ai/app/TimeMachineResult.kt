/*
 * Data holder, kept from code shrinking, that pairs an optional list of Image2image results with
 * an order id.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep
import com.jalsario.soreal.avatar.Image2image

@Keep
class TimeMachineResult(val result: List<Image2image>?, val orderId: Long)
