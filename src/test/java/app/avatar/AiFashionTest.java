/*
 * Tests two AI-point packs. The first opens the fashion pack screen with a source photo, a mask
 * and one style code under a prices file that sets default 20 and welcome 30. It grants the
 * welcome points, buys, follows the next screen, and expects one fashion order and a balance of
 * 10. The second, with no points fetched, goes from the instant-background style list to the pack
 * screen and then the checkout. It checks the checkout chip against the card's price and expects
 * no order.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.beans.AvatarLikePack;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;
import testing.AppHost;

/** AI fashion and instant AI background: the pack's steps, paid with AI points. */
public class AiFashionTest extends StandInTest {

    /**
     * The picture is a blank 48×64 PNG in the app's cache directory, and the returned file's path
     * is what the arguments carry.
     */
    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private List<? extends AvatarLikePack> orders(AiFeature feature) throws InterruptedException {
        // await blocks on the suspend call that lists the server's orders for the feature.
        return StandInTest.<List<? extends AvatarLikePack>>await((scope, c) -> HttpRequestsKt.getAvatarLikeOrderList(app, feature, c));
    }

    @Test
    public void aFashionPackIsSubmittedWithThePhotoAndItsMask() throws Exception {
        // a pack of 20 costs 20 of the 30 welcome points
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 30, \"aiFashion\": 1}"));
        Bundle args = new Bundle();
        args.putInt("pickPhotoAction", AiFeature.AiFashion.INSTANCE.getCode());
        args.putString("fashionAiSourceImage", picture("source.png").getPath());
        args.putString("fashionAiMaskImage", picture("mask.png").getPath());
        // A single style code is passed, and the pack screen orders that style.
        args.putStringArrayList("styleCodes", new ArrayList<>(Collections.singletonList("aiFashion_1")));
        FragmentContainerActivity packs = open(AvatarCreateIntro5Fragment.class, args);
        // The welcome points must arrive before purchase, or the 20-point pack would exceed the
        // balance.
        HttpRequestsKt.fetchFreePoints(packs.getLifecycle(), given -> { });
        settle(1500);
        packs.findViewById(ViewIds.purchaseBtn).performClick();
        settle(1500);
        // follow opens the screen that the purchase started, and the order is only counted after
        // the settle that follows.
        follow(packs);
        settle(2000);
        assertEquals(1, orders(AiFeature.AiFashion.INSTANCE).size());
        // 30 welcome points minus the 20-point pack leaves 10.
        assertEquals(10, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
    }

    @Test
    public void aBackgroundPackBeyondThePointsGoesToTheCheckout() throws Exception {
        // No points are fetched here, so the card's price exceeds what a user without the welcome
        // points has.
        start(Collections.emptyMap());
        Bundle args = new Bundle();
        args.putInt("pickPhotoAction", AiFeature.InstantAiBackground.INSTANCE.getCode());
        FragmentContainerActivity styles = open(AvatarCreateIntro3Fragment.class, args);
        RecyclerView list = styles.findViewById(ViewIds.a0);
        // the first style below the header
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // performClick ignores layout, so the button is first checked to be on screen where a user
        // could reach it.
        assertTrue(AppHost.onScreen(styles.findViewById(ViewIds.K)));
        styles.findViewById(ViewIds.K).performClick();
        settle(500);
        FragmentContainerActivity packs = follow(styles);
        // The chosen style reaches the pack screen as its single style code.
        assertEquals(Collections.singletonList("instantAIBackground_1"),
                packs.getIntent().getBundleExtra("bundle").getStringArrayList("styleCodes"));
        // the card of 20 backgrounds, priced 20 points: beyond the balance of a user without the welcome points
        assertTrue(AppHost.onScreen(packs.findViewById(ViewIds.purchaseBtn)));
        packs.findViewById(ViewIds.purchaseBtn).performClick();
        settle(1500);
        FragmentContainerActivity checkout = follow(packs);
        assertEquals(GarreTecCheckoutFragment.class.getName(), checkout.getIntent().getStringExtra("ai.dest.fragment"));
        // its chip shows the balance (the host keeps the last test's) and the cost that the card shows
        String price = ((TextView) packs.findViewById(ViewIds.skuItem2).findViewById(ViewIds.TextView_price)).getText().toString();
        String chip = ((TextView) ((ViewGroup) checkout.findViewById(ViewIds.garreTecCountShow)).getChildAt(1)).getText().toString();
        // The balance is matched by \d+ because it depends on earlier tests, while the price is
        // inserted as written. A price of "20" matches "Balance 30 · Cost 20", for example.
        assertTrue(chip, chip.matches("Balance \\d+ · Cost " + price));
        // Reaching the checkout did not place any instant-background order.
        assertTrue(orders(AiFeature.InstantAiBackground.INSTANCE).isEmpty());
    }
}
