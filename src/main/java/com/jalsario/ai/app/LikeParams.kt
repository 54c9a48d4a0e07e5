/*
 * Parameter bundle, kept from code shrinking, holding a result file, order and style ids, and a
 * picture uuid and URL.
 */
package com.jalsario.ai.app

import androidx.annotation.Keep
import java.io.File

@Keep
class LikeParams(
        val resultFile: File?,
        val orderId: Long,
        val styleId: Long,
        val picUuid: String?,
        val picUrl: String?
)
