package com.jalsario.soreal.avatar

import androidx.annotation.Keep

/** AI points that expire: how many, and when (in milliseconds). */
@Keep
class GarreTecCoupon(val amount: Int, val expiryTimeMs: Long)
