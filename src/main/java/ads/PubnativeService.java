package ads;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The Pubnative ad module reached through the route /ads/sdk/pubnative, which takes the user's
 * privacy choices. This tree holds no such module: the route yields none and ConsentManager skips it.
 */
public interface PubnativeService extends IProvider {
    /** GDPR: hand the current consent to the ad SDK. */
    void updateConsent();

    /** Apply the stored consent settings to the ad SDK. */
    void applyConsentSettings();

    /** CCPA: the IAB US privacy string, such as "1YNN". */
    void setUsPrivacyString(String usPrivacyString);
}
