package com.jalsario.soreal.avatar

import androidx.annotation.Keep

/**
 * The token that tokens/create issues for one points purchase.
 */
@Keep
class PurchaseToken(val token: String?)
