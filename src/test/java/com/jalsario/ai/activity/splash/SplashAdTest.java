/*
 * Runs two launcher starts in one test. On the first, the ad title is empty, and Home, built
 * afterwards, fetches and keeps the ad. On the second, the ad shows fully opaque, and a tap on it
 * is followed, through Home if needed, to GalleryActivity carrying the ad's id. The order matters
 * because the second start reads what Home stored after the first.
 */
package com.jalsario.ai.activity.splash;

import static org.junit.Assert.assertEquals;
import static testing.AppHost.nextStarted;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.annotation.experimental.LazyApplication;

import app.image.AppPrefs;
import testing.AppHost;
import testing.AppRule;

/**
 * The server's splash ad: fetched while the app starts, kept by Home for the next start, shown then
 * by the launcher, and a tap on it opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashAdTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    @Before
    public void start() {
        AppPrefs.setStudioRunFirst(false);
    }

    @Test
    public void splashAdOfTheServerShowsOnTheNextStartAndOpensItsLink() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        // Nothing is stored yet on the first start, so the title is empty.
        assertEquals("", ((TextView) splash.findViewById(R.id.tv_splash_title)).getText().toString());
        Robolectric.buildActivity(HomeActivity.class, next).setup();
        // settle lets Home's fetch finish and store the ad before the next launcher start reads
        // it.
        AppHost.settle(3000);

        // The same launch intent is reused, so this is an ordinary start, not a link.
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppHost.settle(1000);
        assertEquals("Looks", ((TextView) splash.findViewById(R.id.tv_splash_title)).getText().toString());
        // Alpha is compared with zero tolerance, so the ad layout must be fully opaque after the
        // one-second settle.
        assertEquals(1f, splash.findViewById(R.id.rlyt_splash).getAlpha(), 0f);
        splash.findViewById(R.id.rlyt_splash).performClick();
        next = nextStarted(splash);
        // The tap may start Home first, which then forwards on. At most one Home hop is allowed.
        if (next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
            next = nextStarted(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
        }
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        // The id is compared as a string extra, not an int.
        assertEquals("6002", next.getStringExtra("tid"));
    }
}
