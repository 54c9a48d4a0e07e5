/*
 * Checks the paywall from two entries. One is Home's remove-ads button; the other is the
 * onboarding entry, whose close button leads to a discount screen. Prices arrive asynchronously,
 * so until polls the main looper until the yearly price appears. Each purchase click must leave
 * the user unsubscribed and the screen open.
 */
package com.jalsario.ai.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.image.AppPrefs;
import app.permission.SubscriptionManager;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.ai.R;
import testing.AppHost;
import testing.AppRule;

/** Home's remove-ads button opens the paywall; the paywall and the discount offer list the store's prices; a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaywallTest {
    @Rule
    public final AppRule host = new AppRule().notificationsAllowed();

    /**
     * Idles the main looper and sleeps 10 ms per round, up to 500 rounds, about five seconds. It
     * then fails with the message "timed out" if the condition still does not hold. The sleep
     * gives work on other threads time to post its results.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Builds the paywall directly, with the given entry code as extra_from_where, skipping the
     * screen that would launch it.
     */
    private static ActivityController<SubscribeActivity> open(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .putExtra("extra_from_where", from);
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
    }

    @Test
    public void removeAdsOpensThePaywallWhichListsThePlansWithPricesAndAPurchaseEndsUnpaid() throws Exception {
        // Cleared before Home is built so that Home does not begin the first-start chain.
        AppPrefs.setStudioRunFirst(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.aciv_remove).performClick();
        Intent next = AppHost.nextStarted(home);
        // The remove-ads button opens the paywall with entry code 99.
        assertEquals(99, next.getIntExtra("extra_from_where", -1));
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class, next).setup().get();
        TextView year = paywall.findViewById(R.id.tv_year_price);
        TextView week = paywall.findViewById(R.id.tv_offer_week);
        // The week price is read only once the yearly price has loaded.
        until(() -> year.getText().toString().contains("39.99"));
        assertEquals("$4.99", week.getText().toString());

        paywall.findViewById(R.id.rl_buy).performClick();
        // A fixed hundred rounds of idle and sleep, about one second, give the purchase flow time
        // to end, since there is no state to poll for.
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(paywall));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void closingTheOnboardingPaywallOffersTheDiscountWhichAlsoEndsUnpaid() throws Exception {
        // Entry code 36 matches the one the onboarding end screen passes, and closing from this
        // entry leads to the discount.
        SubscribeActivity paywall = open(36).get();
        TextView year = paywall.findViewById(R.id.tv_year_price);
        until(() -> year.getText().toString().contains("39.99"));
        paywall.findViewById(R.id.subscribe_close).performClick();

        // The close click must have started the discount screen, and its intent is used to build
        // it.
        Intent next = shadowOf(paywall).getNextStartedActivity();
        assertEquals(SubscribeDiscountActivity.class.getName(), next.getComponent().getClassName());
        SubscribeDiscountActivity offer = Robolectric.buildActivity(SubscribeDiscountActivity.class, next).setup().get();
        TextView offerYear = offer.findViewById(R.id.year_price_text);
        // The offer text holds both prices, 27.99 and the full 39.99.
        assertTrue(offerYear.getText().toString().contains("27.99"));
        assertTrue(offerYear.getText().toString().contains("39.99"));

        offer.findViewById(R.id.purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(offer));
        assertFalse(offer.isFinishing());
    }
}
