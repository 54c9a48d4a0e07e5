package com.jalsario.ai.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.SelneTix.tools.PreferenceHelper;
import com.android.billingclient.api.OwnedSubscription;
import com.jalsario.ai.activity.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.image.AppPrefs;
import app.permission.SubscriptionManager;
import standin.server.StandInServer;
import testing.AppHost;

/**
 * Job 17: Home matches the store's subscription purchase against the server; the token is kept and
 * the server's record, not the store, decides (here: not subscribing).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = OwnedSubscription.class, instrumentedPackages = "com.android.billingclient.api")
public class PurchaseSyncTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anOwnedPurchaseIsCheckedWithTheServerWhichDecides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.setStudioRunFirst(false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.integrityservice.BIND_INTEGRITY_SERVICE");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 50 && PreferenceHelper.getString(app, "subscribe_info", "sub_item", "").isEmpty(); i++) {
            AppHost.settle(100);
        }
        assertEquals(OwnedSubscription.TOKEN, AppPrefs.getPurchaseToken());
        assertEquals("ai_subscription", PreferenceHelper.getString(app, "subscribe_info", "sub_item", ""));
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(home));
    }
}
