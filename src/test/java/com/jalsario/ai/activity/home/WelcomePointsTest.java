/*
 * Checks that Home on a later start shows the welcome-points popup with a title built from the
 * server's amount. It also checks that the learn-more link hides the popup and opens the points
 * page. That page is reached through a fragment container activity whose extra names the fragment
 * class to show.
 */
package com.jalsario.ai.activity.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.soreal.avatar.FragmentContainerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.avatar.GarreTecFragment;
import app.image.AppPrefs;
import testing.AppHost;
import testing.AppRule;

import static testing.AppHost.nextStarted;

/** Home on a later start: the new user's welcome points from the server, shown in Home's popup, lead to the points page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomePointsTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();
    /**
     * Set in start before each test and used to format the expected strings.
     */
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setStudioRunFirst(false);
    }

    @Test
    public void welcomePointsShowOnHomeAndLeadToThePointsPage() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View popup = home.findViewById(R.id.llyt_point_popup);
        // Waits up to 50 rounds of 200 ms, ten seconds in all, for the popup to become visible
        // after the server answers.
        for (int i = 0; i < 50 && popup.getVisibility() != View.VISIBLE; i++) AppHost.settle(200);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The expected title is the resource string formatted with "30", the amount the server
        // answer must yield.
        assertEquals(app.getString(R.string.got_4_points_for_free_title, "30"),
                ((TextView) home.findViewById(R.id.tv_ai_points_title)).getText().toString());

        home.findViewById(R.id.tv_ai_point_learn_more).performClick();
        // The popup is hidden as soon as the link is clicked, before the next screen is checked.
        assertEquals(View.GONE, popup.getVisibility());
        Intent next = nextStarted(home);
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        // This extra carries the class name of the fragment that the container shows.
        assertEquals(GarreTecFragment.class.getName(), next.getStringExtra("ai.dest.fragment"));
    }
}
