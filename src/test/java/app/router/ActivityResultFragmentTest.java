/*
 * Checks that a result from an activity started through ActivityResultFragment reaches the page
 * that asked for it after the host screen is recreated. The page is added under a tag, the request
 * is attached, and its request code is read from the intent that was launched. After recreation
 * the test checks that nothing is launched again, sends a result for that code through the
 * activity result registry, and finds the restored page by the same tag.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An activity started for a result from a page, the screen recreated (rotated) while it is open. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultFragmentTest {

    /** A page that takes the result of the activity it started. */
    public static class Page extends Fragment implements ResultCallback {
        /**
         * Set by onResult and null until a result arrives, so a result that is never delivered
         * fails the last line.
         */
        IntentHolder result;

        @Override
        public void onResult(IntentHolder result) {
            this.result = result;
        }
    }

    @Test
    public void theResultReachesThePageAfterTheScreenIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity screen = controller.get();
        Page page = new Page();
        screen.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        ActivityResultFragment.create(new Intent(screen, FragmentActivity.class)).attach(screen, page);
        // Runs pending main-thread work, so the launch has happened before its request code is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        int code = shadowOf(screen).getNextStartedActivityForResult().requestCode;

        controller.recreate();
        FragmentActivity recreated = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // the pending activity is not started a second time
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        recreated.getActivityResultRegistry().dispatchResult(code, Activity.RESULT_OK, new Intent().putExtra("photo", "a.jpg"));
        shadowOf(Looper.getMainLooper()).idle();

        Page restored = (Page) recreated.getSupportFragmentManager().findFragmentByTag("page");
        assertEquals("a.jpg", restored.result.intent.getStringExtra("photo"));
    }
}
