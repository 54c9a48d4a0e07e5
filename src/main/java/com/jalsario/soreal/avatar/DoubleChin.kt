package com.jalsario.soreal.avatar

import androidx.annotation.Keep

/**
 * The answer of doubleChin/submit: the order and the images it made.
 */
@Keep
class DoubleChin(val orderId: Long, val result: List<AiImage>?)
