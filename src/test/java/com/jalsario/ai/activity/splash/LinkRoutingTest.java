/*
 * Sends view intents with the app's custom scheme to the launcher screen. It follows each started
 * intent through up to two Home screens and checks that the last intent opens
 * FragmentContainerActivity with the feature code that the link's host maps to. The rule allows
 * notifications, and the setup clears the first-run flag, so the launcher goes toward Home rather
 * than the welcome chain.
 */
package com.jalsario.ai.activity.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.activity.splash.visual.SplashActivity;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.avatar.FragmentContainerActivity;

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
 * An app link on a later start: the launcher takes com.jalsario.ai://host, Home reads the code that
 * LinkHandler gives the host, and the AI studio opens on the feature that the host names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LinkRoutingTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    @Before
    public void start() {
        // With this flag false the launcher skips the first-start chain. It must be set before any
        // activity is built.
        AppPrefs.setStudioRunFirst(false);
    }

    @Test
    public void linkHostOpensTheFeatureItNames() throws Exception {
        // The two arrays are parallel: hosts[i] must map to features[i], so a new case goes into
        // both at the same index.
        String[] hosts = {"colorize", "upscale_photo", "upscale_video", "instant_ai_background"};
        AiFeature[] features = {AiFeature.Colorize.INSTANCE, AiFeature.UpscaleImage2.INSTANCE,
                AiFeature.UpscaleVideo.INSTANCE, AiFeature.InstantAiBackground.INSTANCE};
        for (int i = 0; i < hosts.length; i++) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.jalsario.ai://" + hosts[i]));
            Activity screen = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
            Intent next = AppHost.nextStarted(screen);
            // Home, once for the link and once for the code LinkHandler gave its host
            for (int hop = 0; hop < 2 && next.getComponent().getClassName().equals(HomeActivity.class.getName()); hop++) {
                screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
                next = AppHost.nextStarted(screen);
            }
            // The host string is the assertion message, so a failure names the link that went
            // wrong.
            assertEquals(hosts[i], FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
            // The feature code travels as an int under pickPhotoAction, inside the Bundle stored
            // in the extra named bundle.
            Bundle args = next.getBundleExtra("bundle");
            assertEquals(hosts[i], features[i].getCode(), args.getInt("pickPhotoAction"));
        }
    }

    @Test
    public void linkWithAPercentSignInAValueOpensItsFeature() throws Exception {
        // %25 decodes to a literal percent sign, so the query value becomes 50%off. The test
        // checks that such a value still lets the colorize host route to its feature.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.jalsario.ai://colorize?campaign=50%25off"));
        Activity screen = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent next = AppHost.nextStarted(screen);
        for (int hop = 0; hop < 2 && next.getComponent().getClassName().equals(HomeActivity.class.getName()); hop++) {
            screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            next = AppHost.nextStarted(screen);
        }
        assertEquals(FragmentContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AiFeature.Colorize.INSTANCE.getCode(), next.getBundleExtra("bundle").getInt("pickPhotoAction"));
    }
}
