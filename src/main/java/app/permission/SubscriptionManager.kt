/*
 * Keeps subscription flags and expiry in the "subscribe_info" preference store through
 * PreferenceHelper, and answers whether the user currently counts as subscribed. The three
 * eligibility getter and setter pairs are plain reads and writes that default to true when nothing
 * was stored. isSubscribing works out its answer once from the stored flag and expiry, keeps it in
 * memory and reuses it. saveSubscriptionInfo is the path that writes new values and refreshes that
 * cached answer.
 */
package app.permission

import android.content.Context
import app.image.AppPrefs
import com.SelneTix.tools.PreferenceHelper

object SubscriptionManager {

    /**
     * Null until first computed. After that only saveSubscriptionInfo replaces it, so preference
     * writes that bypass that method are not reflected here.
     */
    private var cachedEligibility: Boolean? = null

    fun isMonthEligible(context: Context): Boolean {
        return PreferenceHelper.getBoolean(
            context,
            "subscribe_info",
            "is_month_eligible",
            true
        )
    }

    fun setMonthEligible(context: Context, value: Boolean) {
        PreferenceHelper.putBoolean(
            context,
            "subscribe_info",
            "is_month_eligible",
            value
        )
    }

    fun isEligible(context: Context): Boolean {
        return PreferenceHelper.getBoolean(
            context,
            "subscribe_info",
            "is_eligible",
            true
        )
    }

    fun setEligible(context: Context, value: Boolean) {
        PreferenceHelper.putBoolean(
            context,
            "subscribe_info",
            "is_eligible",
            value
        )
    }

    fun isWeekEligible(context: Context): Boolean {
        return PreferenceHelper.getBoolean(
            context,
            "subscribe_info",
            "is_week_eligible",
            true
        )
    }

    fun setWeekEligible(context: Context, value: Boolean) {
        PreferenceHelper.putBoolean(
            context,
            "subscribe_info",
            "is_week_eligible",
            value
        )
    }

    fun isSubscribing(context: Context): Boolean {
        // When AppPrefs.isGoogleReviewer() holds, the result is true, and the cache is neither
        // read nor filled.
        return if (AppPrefs.isGoogleReviewer()) {
            true
        } else {
            cachedEligibility ?: run {
                checkSubscriptionState(context).also { cachedEligibility = it }
            }
        }
    }

    private fun checkSubscriptionState(context: Context): Boolean {
        val isSubscribing = PreferenceHelper.getBoolean(
            context,
            "subscribe_info",
            "is_subscribing",
            false
        )
        val expireTime = PreferenceHelper.getLong(
            context,
            "subscribe_info",
            "expire_time",
            0L
        )
        val studioStart = AppPrefs.getStudioStartTimestamp()
        // Both conditions must hold, and the expiry must be strictly later than the studio start.
        // With expire_time 1000 and a start of 1000 the result is false, and the same happens with
        // the default 0 against a start of 0.
        return isSubscribing && expireTime > studioStart
    }

    fun saveSubscriptionInfo(
        context: Context,
        isSubscribing: Boolean?,
        expireTime: Long?,
        subItem: String?
    ) {
        // Each null argument leaves its stored value untouched, and the recomputed state still
        // uses that older value.
        isSubscribing?.let {
            PreferenceHelper.putBoolean(context, "subscribe_info", "is_subscribing", it)
        }
        expireTime?.let {
            PreferenceHelper.putLong(context, "subscribe_info", "expire_time", it)
        }
        subItem?.let {
            PreferenceHelper.putString(context, "subscribe_info", "sub_item", it)
        }
        cachedEligibility = checkSubscriptionState(context)
    }
}
