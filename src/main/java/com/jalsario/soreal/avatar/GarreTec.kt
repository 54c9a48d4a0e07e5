/*
 * Holds a points balance made of a permanent part plus coupons that each expire at a time given in
 * epoch ms.
 */
package com.jalsario.soreal.avatar

import android.content.Context
import androidx.annotation.Keep
import app.res.StringRes
import java.text.DateFormat
import java.util.Date

@Keep
class GarreTec(
    val persistentBalance: Int,// 永久点数
    val expiryList: List<GarreTecCoupon>? = null
) {
    /**
     * E.g. 10 permanent points with coupons of 5 (future) and 3 (past) gives 15; a null list gives
     * just the permanent balance.
     */
    val pointCount: Int get() {
        val now = System.currentTimeMillis()
        val expiryList = this.expiryList ?: return persistentBalance
        return persistentBalance + expiryList.sumOf { if (it.expiryTimeMs > now) it.amount else 0 }
    }

    /**
     * Formats the earliest coupon that has not yet expired as amount plus default-locale date;
     * returns an empty string when none remain.
     */
    fun getExpireInfo(context: Context): String {
        return expiryList?.filter { it.expiryTimeMs > System.currentTimeMillis() }?.sortedWith { it1, it2 ->
            compareValues(it1.expiryTimeMs, it2.expiryTimeMs)
        }?.getOrNull(0)?.let {
            val dateInstance = DateFormat.getDateInstance()
            context.getString(
                StringRes.expireInfo,
                it.amount,
                dateInstance.format(Date(it.expiryTimeMs))
            )
        } ?: ""
    }

    /**
     * True when any coupon has already expired; false for a null or empty list.
     */
    fun hasExpireData(): Boolean =
        expiryList?.any { it.expiryTimeMs <= System.currentTimeMillis() } == true
}
