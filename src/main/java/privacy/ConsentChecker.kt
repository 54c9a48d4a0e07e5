package privacy

import android.app.Activity
import android.content.Context

/**
 * Asks for the user's ad consent and tells whether vendors were consented to.
 */
interface ConsentChecker {
    fun requestConsent(context: Activity, autoShow: Boolean, callback: ((Boolean) -> Unit)?)

    fun hasVendorConsent(context: Context): Boolean
}
