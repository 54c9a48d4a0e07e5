/*
 * Runs the consent flow through Google's User Messaging Platform and reports whether vendor
 * consent was given. requestConsent asks the SDK to refresh consent info. If a form is available,
 * it is loaded. If the status is REQUIRED or OBTAINED, the form is kept and, when autoShow is set,
 * shown at once. On dismissal the outcome is read from the stored IAB TCF preference keys, logged,
 * sent to a routed resource service and passed to the callback. The cached consentInformation and
 * consentForm fields carry state between these asynchronous steps.
 */
package consent

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.provider.Settings
import com.SelneTix.tools.LocaleUtils
import com.SelneTix.tools.Logger
import com.SelneTix.tools.Md5Utils
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import privacy.ConsentChecker
import app.route.Router
import resource.ResourceService
import java.util.Locale

class ConsentManager : ConsentChecker {
    /**
     * Fetched once on the first requestConsent and reused afterwards; it is assigned before the
     * info update starts, so onConsentInfoUpdated can read it in its success callback.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Holds a form only after a load whose status was REQUIRED or OBTAINED, and is cleared on
     * dismissal, so each showing needs a fresh load.
     */
    private var consentForm: ConsentForm? = null
    private val TAG = "consentTag"

    private fun loadForm(
        activity: Activity, autoShow: Boolean, callback: ((Boolean) -> Unit)?
    ) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            { activity.onFormLoaded(autoShow, callback, it) },
            { onLoadFormFailed(it) })
    }

    private fun Activity.onFormLoaded(
        autoShow: Boolean,
        callback: ((Boolean) -> Unit)?,
        consentForm: ConsentForm
    ) {

        val infoStatus = UserMessagingPlatform.getConsentInformation(this).consentStatus

        // With any other status the form is dropped, so a later showConsentForm does nothing and
        // the callback is never invoked.
        if (infoStatus == ConsentInformation.ConsentStatus.REQUIRED
            || infoStatus == ConsentInformation.ConsentStatus.OBTAINED
        ) {
            this@ConsentManager.consentForm = consentForm
            if (autoShow) {
                showConsentForm(this, callback)
            }
        }
    }

    private fun onLoadFormFailed(error: FormError) {
        Logger.logInfo(TAG, "loadForm failed:" + error.errorCode + ", " + error.message)
    }

    private fun Activity.onConsentInfoUpdated(
        autoShow: Boolean, callback: ((Boolean) -> Unit)?
    ) {
        // When no form is available the chain ends here without invoking the callback.
        if (consentInformation != null && consentInformation!!.isConsentFormAvailable) {
            loadForm(this, autoShow, callback)
        }
    }

    private fun onConsentInfoUpdateFailed(error: FormError) {
        Logger.logInfo(TAG, "onConsentInfoUpdateFailure, " + error.errorCode + ", " + error.message)
    }

    private fun Activity.onConsentFormDismissed(
        callback: ((Boolean) -> Unit)?, formError: FormError?
    ) {
        // Cleared first so the dismissed form cannot be shown again; formError is not examined.
        consentForm = null
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val consentString = prefs.getString("IABTCF_TCString", null)
        val ven = prefs.getString("IABTCF_VendorConsents", "0")
        // A missing key falls back to "0" and gives false; any other stored value counts as
        // consent.
        val isOk = ven != "0"
        Logger.logInfo(TAG, isOk.toString() + ", " + consentString)
        // The event is logged only if routing returns a service, but the callback below runs
        // either way.
        val resourceService = Router.navigateTo<ResourceService?>("/base/resource")
        resourceService?.logEvent(isOk, consentString)

        callback?.invoke(isOk)
    }

    @SuppressLint("HardwareIds")
    override fun requestConsent(
        context: Activity, autoShow: Boolean, callback: ((Boolean) -> Unit)?
    ) {
        // In debug builds inside the EU, this device is registered as a test device in the EEA
        val debugSettings: ConsentDebugSettings? =
            if (Logger.isDebug() && LocaleUtils.isEuCountry()) {
                val androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                // The test device id is the upper-cased MD5 of ANDROID_ID.
                val deviceId = Md5Utils.md5String(androidId).uppercase(Locale.ROOT)
                ConsentDebugSettings.Builder(context)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(deviceId)
                    .build()
            } else {
                null
            }

        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(debugSettings)
            .setTagForUnderAgeOfConsent(false)
            .build()
        if (consentInformation == null) consentInformation =
            UserMessagingPlatform.getConsentInformation(context)
        consentInformation?.requestConsentInfoUpdate(
            context,
            params,
            { context.onConsentInfoUpdated(autoShow, callback) },
            { onConsentInfoUpdateFailed(it) })
    }

    /**
     * With autoShow false, callers use this after loading has stored a form; called earlier, it
     * does nothing.
     */
    fun showConsentForm(context: Activity, callback: ((Boolean) -> Unit)?) {
        if (null != consentForm) {
            consentForm!!.show(
                context,
                {
                    context.onConsentFormDismissed(
                        callback,
                        it
                    )
                })
        }
    }

    /**
     * Applies the same "0" test as dismissal, read straight from preferences without contacting
     * the SDK.
     */
    override fun hasVendorConsent(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
            "IABTCF_VendorConsents", "0"
        ) != "0"
    }
}
