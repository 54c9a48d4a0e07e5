/*
 * Covers Home on a later start: the trending cards loaded after the launcher screen runs, a tile
 * in the tools grid, the analytics count for card clicks, and the activity tracker's record of
 * whether Home is open. Splash is built from a launcher intent, and Home from the intent Splash
 * starts next. Each card or tile click is checked through the next intent Home starts, by its
 * target class and its tid extra.
 */
package com.jalsario.ai.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.activity.splash.visual.SplashActivity;
import com.jalsario.ai.photo.gallery.visual.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import ai.apicalls.ActivityTracker;
import app.image.AppPrefs;
import testing.AppHost;
import testing.AppRule;

import static testing.AppHost.nextStarted;

/** Home on a later start: a trending card and a tile of the tools grid open what their links name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeToolsTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    @Before
    public void start() {
        // Runs before each test so that Home skips its first-run path.
        AppPrefs.setStudioRunFirst(false);
    }

    @Test
    public void toolTileAndTrendingCardOpenWhatTheirLinksName() throws Exception {
        // the launcher fetches the trending banners, Home shows them once downloaded
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(splash)).setup().get();
        ViewGroup trending = home.findViewById(R.id.llyt_new_container);
        // Waits up to 50 rounds of 200 ms, ten seconds in all, for the first card to be added once
        // the banners are downloaded.
        for (int i = 0; i < 50 && trending.getChildCount() == 0; i++) AppHost.settle(200);
        // The first card must be titled Face swap. Clicking it must open the gallery with tid
        // 1004.
        assertEquals("Face swap", ((TextView) trending.getChildAt(0).findViewById(R.id.tv_title_new_1)).getText().toString());
        trending.getChildAt(0).performClick();
        Intent card = nextStarted(home);
        assertEquals(GalleryActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1004", card.getStringExtra("tid"));

        ViewGroup grid = home.findViewById(R.id.gv_tools_item);
        View tile = null;
        // Scans every grid child for the text AI Style and casts each child to TextView. If two
        // tiles matched, the last one would be kept.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("AI Style".contentEquals(((TextView) grid.getChildAt(i)).getText())) tile = grid.getChildAt(i);
        }
        assertNotNull(tile);
        tile.performClick();
        Intent next = nextStarted(home);
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("tid"));
    }

    @Test
    public void aTrendingCardCountsItsClickOnlyWhenClicked() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(splash)).setup().get();
        ViewGroup trending = home.findViewById(R.id.llyt_new_container);
        for (int i = 0; i < 50 && trending.getChildCount() == 0; i++) AppHost.settle(200);
        // Displaying the cards logs no click. The count goes to one only on the first click.
        assertEquals(0, bannerClicks());
        trending.getChildAt(0).performClick();
        assertEquals(1, bannerClicks());
    }

    private static long bannerClicks() {
        // Counts the analytics log lines whose message starts with the event name followed by a
        // space, so a longer event name sharing that prefix is not counted.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("home_banner_click ")).count();
    }

    @Test
    public void homeClosedWithAllScreensIsNoLongerOpen() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Building Home registers it with the tracker.
        assertTrue(ActivityTracker.getInstance().isHomeOpen());
        // Both steps run before the check: every tracked screen is finished, and then Home's
        // controller is destroyed.
        ActivityTracker.getInstance().finishAllActivities();
        home.destroy();
        assertFalse(ActivityTracker.getInstance().isHomeOpen());
    }
}
