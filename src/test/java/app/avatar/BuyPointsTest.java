/*
 * Robolectric test of the points checkout, opened directly in FragmentContainerActivity from an
 * intent built by createFragmentIntent with a cost of 1000. It waits for the screen to load,
 * checks that the large item shows a price and that the purchase button is enabled, reads the
 * balance, taps purchase, then checks that the balance has not changed and that the screen is
 * still open. The rule is used as constructed, without startedByTest, and the test makes no start
 * call before opening the screen.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.avatar.widgets.StyledPointItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import testing.AppHost;
import testing.AppRule;

/** The points checkout lists the store's packs; buying one ends unpaid and adds no points. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BuyPointsTest {
    @Rule
    public final AppRule host = new AppRule();

    /**
     * Blocks the test thread in runBlocking until the suspend getter returns the current points,
     * so the same value can be compared before and after the purchase.
     */
    private static int balance() throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c));
    }

    @Test
    public void aPointPackIsListedAndBuyingItEndsUnpaid() throws Exception {
        Bundle args = new Bundle();
        args.putInt("keySkuCostGarreTec", 1000);
        FragmentContainerActivity checkout = Robolectric.buildActivity(FragmentContainerActivity.class,
                AvatarEntranceKt.createFragmentIntent(RuntimeEnvironment.getApplication(), GarreTecCheckoutFragment.class, args)).setup().get();
        // Runs queued main-looper work so the store's packs are listed before the items are
        // inspected.
        AppHost.settle(1500);
        StyledPointItemView large = checkout.findViewById(ViewIds.pointItemLarge);
        assertTrue(large.getPriceView().hasPrice());
        TextView buy = checkout.findViewById(ViewIds.purchase);
        assertTrue(buy.isEnabled());
        // Read only after the screen has settled, so any points its loading changed are already
        // counted.
        int before = balance();

        buy.performClick();
        AppHost.settle(1500);
        // Equal balances mean the tap added no points, and the checkout staying open means it did
        // not close itself after the unpaid purchase.
        assertEquals(before, balance());
        assertFalse(checkout.isFinishing());
    }
}
