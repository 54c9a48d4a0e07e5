/*
 * Checks under Robolectric that the consent checker made by the feature service reported no vendor
 * consent at first, shows a dialog when consent is requested, and after the positive button is
 * tapped both calls the callback with true and then reports consent for the activity.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.route.Router;
import feature.FeatureService;
import kotlin.Unit;
import privacy.ConsentChecker;
import route.RouteManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentTest {

    @Test
    public void theConsentFormAsksAndItsAnswerIsKept() {
        RouteManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
        FeatureService sdk = Router.INSTANCE.navigateTo("/sdk/featureSdk");
        ConsentChecker consent = sdk.createFeature();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(consent.hasVendorConsent(activity));

        // Stays null unless the callback runs, so a callback that never fires fails the assertion
        // below with null.
        AtomicReference<Boolean> agreed = new AtomicReference<>();
        // A Kotlin function type called from Java has to return Unit.INSTANCE.
        consent.requestConsent(activity, true, ok -> { agreed.set(ok); return Unit.INSTANCE; });
        // Runs the posted main-looper work so the form exists before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the click's handling and the callback finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, agreed.get());
        assertTrue(consent.hasVendorConsent(activity));
    }
}
