/*
 * Applies privacy consent for the ads service, depending on where the device's country code places
 * the user. EU countries are checked first and only trigger a consent update. US users get a
 * privacy string built from two stored flags. That string is saved to the default shared
 * preferences and passed to the ads service. All other regions get both ads-service calls, plus a
 * marker in preferences. The ads service is looked up through the router each time, and every
 * branch checks it for null.
 */
package ai.apicalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.route.Router;
import ads.PubnativeService;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.PreferenceHelper;

public class ConsentManager {
    /**
     * 合规应用与生效
     *
     * @param context 上下文
     */
    public static void applyConsent(Context context) {
        if (isGdprRegion()) {
            // The router may return null when no ads service is registered at that path, hence the
            // null check.
            PubnativeService pubnativeService = (PubnativeService) Router.getInstance().navigation("/ads/sdk/pubnative");
            if (pubnativeService != null) {
                pubnativeService.updateConsent();
            }
        } else if (isUsUser()) {
            // Both flags default to true when they were never stored, so a user who never chose
            // anything gets "1YNN".
            boolean ccpaAllow = PreferenceHelper.getBoolean(context, "file_GDPR", "ccpa_allow", true);
            boolean ccpaSellAllow = PreferenceHelper.getBoolean(context, "file_GDPR", "ccpa_sell_allow", true);
            String usPrivacyString;
            // Worked cases: allow=true and sell=true give "1YNN"; allow=true and sell=false give
            // "1YYN"; allow=false gives "1---" whatever the sell flag holds.
            if (ccpaAllow) {
                if (ccpaSellAllow) {
                    usPrivacyString = "1YNN";
                } else {
                    usPrivacyString = "1YYN";
                }
            } else {
                usPrivacyString = "1---";
            }
            // Stored under a fixed key in the default preferences file, so other components can
            // read it; apply() writes the value in the background.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("IABUSPrivacy_String", usPrivacyString);
            edit.apply();

            PubnativeService pubnativeService = (PubnativeService) Router.getInstance().navigation("/ads/sdk/pubnative");
            if (pubnativeService != null) {
                pubnativeService.applyConsentSettings();
                // The ads service first applies its stored consent settings and then gets the
                // string worked out above.
                pubnativeService.setUsPrivacyString(usPrivacyString);
            }
        } else {
            PubnativeService pubnativeService = (PubnativeService) Router.getInstance().navigation("/ads/sdk/pubnative");
            if (pubnativeService != null) {
                pubnativeService.updateConsent();
                pubnativeService.applyConsentSettings();
            }
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Stored as the string "true", not a boolean, so anything reading it must use
            // getString.
            edit.putString("no_gdpr_or_ccpa", "true");
            edit.apply();
        }
    }

    public static boolean isUsUser() {
        // The comparison ignores case, so "us" also counts; a null country code gives false.
        return "US".equalsIgnoreCase(LocaleUtils.getCountryCode());
    }

    public static boolean isGdprRegion() {
        return LocaleUtils.isEuCountry();
    }
}
