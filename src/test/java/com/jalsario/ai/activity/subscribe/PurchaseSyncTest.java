/*
 * Builds Home with the billing client's OwnedSubscription shadow in place. It waits for Home's
 * purchase sync to write the subscribed item, then checks the stored token and item. It also
 * checks that the user still does not count as subscribing.
 */
package com.jalsario.ai.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.SelneTix.tools.PreferenceHelper;
import com.android.billingclient.api.OwnedSubscription;
import com.jalsario.ai.activity.home.visual.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import app.image.AppPrefs;
import app.permission.SubscriptionManager;
import testing.AppHost;
import testing.AppRule;

/**
 * Home matches the store's subscription purchase against the server; the token is kept and
 * the server's record, not the store, decides (here: not subscribing).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = OwnedSubscription.class, instrumentedPackages = "com.android.billingclient.api")
public class PurchaseSyncTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    @Test
    public void anOwnedPurchaseIsCheckedWithTheServerWhichDecides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.setStudioRunFirst(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls up to 50 times, 100 ms each, while sub_item under subscribe_info is empty. The
        // empty default means the sync has not written yet.
        for (int i = 0; i < 50 && PreferenceHelper.getString(app, "subscribe_info", "sub_item", "").isEmpty(); i++) {
            AppHost.settle(100);
        }
        // The token of the shadowed purchase is kept in AppPrefs.
        assertEquals(OwnedSubscription.TOKEN, AppPrefs.getPurchaseToken());
        assertEquals("ai_subscription", PreferenceHelper.getString(app, "subscribe_info", "sub_item", ""));
        // Even with the purchase owned and its item recorded, isSubscribing is false.
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(home));
    }
}
