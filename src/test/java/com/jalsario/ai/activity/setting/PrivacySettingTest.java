/*
 * Drives the settings screen to the privacy screen and checks that the switch on the visible
 * privacy row rewrites the stored privacy string in default shared preferences. The test builds
 * each screen from the intent the previous one started, so the privacy screen sees whatever the
 * click put on that intent. Each switch change is read back at once, with no looper idling, so the
 * write must happen during setChecked itself.
 */
package com.jalsario.ai.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.LineInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.AppHost;

/** For a US user: settings open privacy, whose switch refuses the sale of data, kept for the ad SDKs. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingTest {

    @Test
    public void theUsOptOutOfSaleIsKeptAsTheUsPrivacyString() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.liv_privacy).performClick();
        // AppHost.nextStarted returns the intent the click launched, and its component decides
        // which screen is built next.
        Intent next = AppHost.nextStarted(settings);
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        LineInfoView ccpa = privacy.findViewById(R.id.liv_ccpa);
        assertEquals(View.VISIBLE, ccpa.getVisibility());
        // Only the CCPA row is visible and the GDPR row is gone.
        assertEquals(View.GONE, privacy.findViewById(R.id.liv_gdpr).getVisibility());

        // Checking the switch changes only the third character of the stored string, from N to Y,
        // and reveals the delete action. Unchecking writes the N form back.
        ccpa.getSwitchCompat().setChecked(true);
        assertEquals("1YYN", PreferenceManager.getDefaultSharedPreferences(privacy).getString("IABUSPrivacy_String", null));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.actv_ccpa_delete).getVisibility());
        ccpa.getSwitchCompat().setChecked(false);
        assertEquals("1YNN", PreferenceManager.getDefaultSharedPreferences(privacy).getString("IABUSPrivacy_String", null));
    }
}
