package com.jalsario.soreal.avatar

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The points an order costs (total) and the user's point balance, from orders/calc.
 */
@Keep
class AiSkuPrice(
    @SerializedName(value = "total", alternate = ["amount"])
    val total: Int,
    val balance: Int
) {
    /** The balance covers the order. */
    fun affordable(): Boolean = balance >= total
}
