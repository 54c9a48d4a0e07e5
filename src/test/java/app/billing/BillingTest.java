/*
 * Exercises the two billing entry points against the Play Billing client under Robolectric.
 * GooglePayProvider is used in call order: connect, then query product details, then launch a
 * subscription flow, then query purchases. PaymentDelegate must be initialised before its point
 * products are queried and bought. Answers arrive through Kotlin lambdas that return Unit and
 * store into AtomicReferences, which the await helper polls on the main looper.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;
import com.jalsario.billing.api.ProductDetailAgent;
import com.jalsario.billing.api.PurchaseAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import billing.BillingListener;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTest {

    /**
     * Polls up to 2000 times: each turn idles the main looper so posted callbacks run, returns the
     * first non-null value, and otherwise sleeps 10 ms. That is about 20 s of sleeping before
     * AssertionError. Null means no answer yet, so a callback whose real answer is null cannot be
     * awaited this way.
     */
    private static <T> T await(Supplier<T> read) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = read.get();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    /**
     * A plain Activity taken through its full setup serves as the host that the billing flow
     * launches from.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void subscriptionIsListedWithPricesAndAPurchaseEndsUnpaid() throws Exception {
        // Billing codes from onPurchasesUpdated, kept in arrival order so the first update can be
        // checked.
        List<Integer> updates = new ArrayList<>();
        GooglePayProvider provider = new GooglePayProvider();
        AtomicReference<Boolean> connected = new AtomicReference<>();
        provider.connect(RuntimeEnvironment.getApplication(), new BillingListener() {
            @Override
            public void onPurchasesUpdated(int billingCode, List<PurchaseAgent> purchases) {
                updates.add(billingCode);
            }
        }, ok -> { connected.set(ok); return Unit.INSTANCE; });
        assertTrue(await(connected::get));

        AtomicReference<Map<String, ProductDetailAgent>> products = new AtomicReference<>();
        provider.queryProductDetails(Arrays.asList("ai_subscription"), map -> { products.set(map); return Unit.INSTANCE; });
        List<ProductDetailAgent.SubscriptionOfferDetails> offers =
                await(products::get).get("ai_subscription").getSubscriptionOfferDetails();
        // The base yearly plan is picked as the offer with that base plan id and no offer id, so a
        // promotional offer on the same plan is skipped.
        ProductDetailAgent.SubscriptionOfferDetails year = offers.stream()
                .filter(o -> o.getBasePlanId().equals("ai-subscription-year") && o.getOfferId() == null).findFirst().get();
        assertEquals("$39.99", year.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        // The price is in micros: 4,990,000 micros is 4.99 in the currency's units.
        assertEquals(4_990_000L, offers.stream().filter(o -> o.getBasePlanId().equals("ai-subscription-week")).findFirst().get()
                .getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());

        AtomicReference<Boolean> launched = new AtomicReference<>();
        provider.launchBillingFlow(activity(), "device", "ai_subscription", year.getOfferToken(),
                ok -> { launched.set(ok); return Unit.INSTANCE; });
        assertTrue(await(launched::get));
        // 1 is Play Billing's code for a purchase the user cancelled, which is why the flow ends
        // unpaid.
        assertEquals(1, (int) await(() -> updates.isEmpty() ? null : updates.get(0)));

        AtomicReference<List<PurchaseAgent>> owned = new AtomicReference<>();
        provider.queryPurchases(list -> { owned.set(list); return Unit.INSTANCE; });
        // Once the flow has ended, the account owns no purchases.
        assertTrue(await(owned::get).isEmpty());
    }

    @Test
    public void pointsAreListedAndBuyingThemEndsUnpaid() throws Exception {
        PaymentDelegate.INSTANCE.initBillingClient(RuntimeEnvironment.getApplication());
        // runBlocking bridges into the suspend query: the lambda passes its continuation as the
        // last argument and blocks until the product list comes back.
        List<ProductDetails> points = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                PaymentDelegate.INSTANCE.query(false, new String[]{"ai_tokens_small", "ai_tokens_large"}, cont));
        // The checks expect the list to follow the order of the requested ids: small first, then
        // large.
        assertEquals("$1.99", points.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
        assertEquals("$9.99", points.get(1).getOneTimePurchaseOfferDetails().getFormattedPrice());

        AtomicReference<Object[]> result = new AtomicReference<>();
        PaymentDelegate.INSTANCE.launchBilling(activity(), "profile", "ai_tokens_small",
                (ok, purchase) -> { result.set(new Object[]{ok, purchase}); return Unit.INSTANCE; });
        Object[] answer = await(result::get);
        // An unpaid launch reports false and no purchase.
        assertFalse((Boolean) answer[0]);
        assertNull(answer[1]);
    }
}
