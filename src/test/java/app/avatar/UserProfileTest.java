/*
 * Tests the profile screen in the two modes chosen by "keyUserProfileModifyType". Mode 1 sends the
 * picked age and ethnicity to the server and closes the screen. Mode 2, opened for a result,
 * returns the profile in the result intent under "profile" and leaves the server untouched. The
 * pick helper works the wheel dialog as a user would. profileOnServer reads the stored profile
 * back through fetchUserProfile, so both outcomes are checked on the server.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.avatar.UserProfile;

import org.junit.Test;

import java.util.Collections;

import app.res.ViewIds;
import app.ui.HttpRequestsKt;
import me.simple.picker.widget.TextPickerView;

/** The AI profile (age and ethnicity) that the avatar and fashion orders use. */
public class UserProfileTest extends StandInTest {

    /** Opens the option's wheel, turns it to [index] and confirms, as the user does. */
    private static void pick(FragmentContainerActivity screen, int option, int index) throws InterruptedException {
        screen.findViewById(option).performClick();
        settle(300);
        // The wheel dialog is found under the tag "loading". requireView throws if its view is not
        // created yet, which is why settle runs after the click.
        View wheel = ((WheelPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("loading")).requireView();
        ((TextPickerView) wheel.findViewById(ViewIds.TimePicker)).scrollToPosition(index);
        wheel.findViewById(ViewIds.Confirm).performClick();
        settle(300);
    }

    /**
     * Blocks on fetchUserProfile and returns its answer; the second test expects null when nothing
     * was ever saved.
     */
    private UserProfile profileOnServer() throws InterruptedException {
        return await((scope, c) -> HttpRequestsKt.fetchUserProfile(c));
    }

    @Test
    public void theChosenAgeAndEthnicityAreSavedOnTheServer() throws Exception {
        start(Collections.emptyMap());
        // a profile saved earlier, which the user now updates from the avatar's profile step
        await((scope, c) -> HttpRequestsKt.updateUserProfile(new UserProfile(0, 0), c));
        Bundle args = new Bundle();
        args.putInt("keyUserProfileModifyType", 1);
        FragmentContainerActivity screen = open(UserProfileFragment.class, args);
        // the saved profile unchanged is nothing to send
        assertFalse(screen.findViewById(ViewIds.ok_btn).isEnabled());
        // The wheel index becomes the stored value: index 3 is saved as age 3 and index 2 as
        // ethnicity 2.
        pick(screen, ViewIds.age, 3);
        pick(screen, ViewIds.ethnicity, 2);
        screen.findViewById(ViewIds.ok_btn).performClick();
        settle(2000);
        UserProfile saved = profileOnServer();
        assertEquals(3, saved.getAge());
        assertEquals(2, saved.getEthnicity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aProfileChosenForTheCallerGoesBackWithoutBeingSaved() throws Exception {
        start(Collections.emptyMap());
        Bundle args = new Bundle();
        args.putInt("keyUserProfileModifyType", 2);
        args.putBoolean("keyIsStartActivityForResult", true);
        FragmentContainerActivity screen = open(UserProfileFragment.class, args);
        // Only the age has been picked so far, so the profile is still incomplete.
        pick(screen, ViewIds.age, 1);
        // one choice is not a complete profile yet
        assertFalse(screen.findViewById(ViewIds.ok_btn).isEnabled());
        pick(screen, ViewIds.ethnicity, 4);
        screen.findViewById(ViewIds.ok_btn).performClick();
        settle(1000);
        // The screen finished with a result; the profile is read from that result intent, not from
        // the server.
        UserProfile returned = org.robolectric.Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("profile");
        assertEquals(1, returned.getAge());
        assertEquals(4, returned.getEthnicity());
        // No profile was seeded in this test, so a null read shows mode 2 sent nothing.
        assertNull(profileOnServer());
    }
}
