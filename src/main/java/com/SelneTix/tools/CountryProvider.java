package com.SelneTix.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Where the user is: the SIM's country, else the network's; and the country of the device
 * locale.
 */
public class CountryProvider {

    /** ISO country of the SIM or, failing that, of the mobile network; "" when neither is known */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";
        String country = tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) country = tm.getNetworkCountryIso();
        return country == null ? "" : country;
    }

    /** ISO country of the device locale; "" when the locale names none */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
