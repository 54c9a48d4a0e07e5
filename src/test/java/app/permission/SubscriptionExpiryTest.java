package app.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subscription check (section 6): a record the server reports as subscribing counts only until it expires. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionExpiryTest {

    @Test
    public void aSubscriptionCountsOnlyBeforeItExpires() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(app));
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(app, true, System.currentTimeMillis() - 60_000L, "ai_subscription");
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(app));
        // only the expiry changes: the flag already stored stays
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(app, null, System.currentTimeMillis() + 86_400_000L, null);
        assertTrue(SubscriptionManager.INSTANCE.isSubscribing(app));
        SubscriptionManager.INSTANCE.saveSubscriptionInfo(app, false, null, null);
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(app));
    }
}
