/*
 * Converts a style's title, code and point prices into a Sku, choosing free, full or sale pricing.
 */
package com.jalsario.soreal.avatar

import androidx.annotation.Keep

import app.sku.Sku

@Keep
class TimeMachineStyle(
    val title: String,
    val styleCode: String,
    val free: Boolean,
    val points: Int,
    val pointsOnSale: Int?
){
    fun toSupportSku(): Sku{
        return Sku(
            styleCode,
            title,
            if (free) SkuPrice.FreePrice
            else {
                // With points 30, a sale of 0 gives FullPrice(30), a sale of 20 gives
                // SalePrice(20), and a null or negative sale gives SalePrice(30).
                pointsOnSale.let {  sale ->
                    if (sale != null && sale == 0 && points > 0) {
                        SkuPrice.FullPrice(points)
                    } else {
                        SkuPrice.SalePrice((sale?.takeIf { it > 0 }) ?: points)
                    }

                }
            }
        )
    }
}
