/*
 * Opens Home with the first-run flag off and finds the consent dialog by its title. It accepts the
 * dialog and checks the stored GDPR flag, then pauses and resumes Home to check the dialog does
 * not come back. AppHost.settle lets pending work finish between steps.
 */
package com.jalsario.ai.activity.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.ai.activity.home.visual.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.image.AppPrefs;
import testing.AppHost;
import testing.AppRule;

/** From Home: the consent form (through /sdk/featureSdk) is offered on each resume until answered. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeConsentTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    /** The stand-in consent form, if one is showing. */
    private static AlertDialog consentForm() {
        // The shown-dialog list can include dialogs that are already dismissed, so each one is
        // checked for still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // contentEquals compares the title as a CharSequence, which may be styled text rather
            // than a String.
            if (d.isShowing() && d instanceof AlertDialog && "Your privacy".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void homeAsksForConsentUntilItIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the first-run flag off, Home takes its later-start path.
        AppPrefs.setStudioRunFirst(false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.settle(500);
        AlertDialog form = consentForm();
        assertNotNull(form);
        // The positive button answers the form.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        // The flag is read with true as its default, so a value that was never written fails this
        // check.
        assertFalse(PreferenceHelper.getBoolean(app, "file_GDPR", "gdpr_first_shown", true));

        // Pausing and resuming is the point where an unanswered form would be offered again.
        home.pause().resume();
        AppHost.settle(500);
        assertNull(consentForm());
    }
}
