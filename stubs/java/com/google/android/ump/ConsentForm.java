// Stand-in for the User Messaging Platform's consent form: a dialog with "Consent" and "Do not
// consent"; the answer is stored under IABTCF_VendorConsents ("1" or "0").
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

public final class ConsentForm {
    static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("May we and our partners use your data for personalised ads and measurement?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> answer(activity, "1", listener))
                .setNegativeButton("Do not consent", (d, w) -> answer(activity, "0", listener))
                .show();
    }

    private static void answer(Activity activity, String vendorConsents, OnConsentFormDismissedListener listener) {
        // The UMP SDK's form writes IABTCF_VendorConsents as one character per vendor; this stub
        // stores a single "1" or "0" and always reports no error.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(VENDOR_CONSENTS, vendorConsents).apply();
        listener.onConsentFormDismissed(null);
    }
}
