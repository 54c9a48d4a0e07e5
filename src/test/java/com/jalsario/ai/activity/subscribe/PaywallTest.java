package com.jalsario.ai.activity.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.permission.SubscriptionManager;
import com.jalsario.ai.R;
import standin.server.StandInServer;
import testing.AppHost;
import testing.NewProcess;

/** Jobs 15 and 16: the paywall and the discount offer list the store's prices; a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaywallTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        AppHost.mainLooperTakenOver();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        NewProcess.after();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ActivityController<SubscribeActivity> open(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .putExtra("extra_from_where", from);
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup();
    }

    @Test
    public void thePaywallListsThePlansWithPricesAndAPurchaseEndsUnpaid() throws Exception {
        SubscribeActivity paywall = open(99).get();
        TextView year = paywall.findViewById(R.id.tv_year_price);
        TextView week = paywall.findViewById(R.id.tv_offer_week);
        until(() -> year.getText().toString().contains("39.99"));
        assertEquals("$4.99", week.getText().toString());

        paywall.findViewById(R.id.rl_buy).performClick();
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(paywall));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void closingTheOnboardingPaywallOffersTheDiscountWhichAlsoEndsUnpaid() throws Exception {
        SubscribeActivity paywall = open(36).get();
        TextView year = paywall.findViewById(R.id.tv_year_price);
        until(() -> year.getText().toString().contains("39.99"));
        paywall.findViewById(R.id.subscribe_close).performClick();

        Intent next = shadowOf(paywall).getNextStartedActivity();
        assertEquals(SubscribeDiscountActivity.class.getName(), next.getComponent().getClassName());
        SubscribeDiscountActivity offer = Robolectric.buildActivity(SubscribeDiscountActivity.class, next).setup().get();
        TextView offerYear = offer.findViewById(R.id.year_price_text);
        assertTrue(offerYear.getText().toString().contains("27.99"));
        assertTrue(offerYear.getText().toString().contains("39.99"));

        offer.findViewById(R.id.purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SubscriptionManager.INSTANCE.isSubscribing(offer));
        assertFalse(offer.isFinishing());
    }
}
