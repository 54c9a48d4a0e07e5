/*
 * Tests the aging-video flow in FragmentContainerActivity screens. Each screen change is a started
 * activity whose "ai.dest.fragment" extra names the next fragment, and follow opens it. Both tests
 * start on the template picker for a blank 64×64 JPEG with age 30. A free template is ordered,
 * counted down and handed to the player. A paid one first opens the checkout, and once the welcome
 * points arrive it is ordered and charged. Balances are read straight from the points fetcher with
 * await.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.widgets.TitleLayoutView;
import com.jalsario.soreal.avatar.VideoPlayBean;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.beans.TimeMachine;
import app.avatar.ui.SkuCardView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import aigc.OrderCountDownFragment;
import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;

/** The aging video, from the photo's templates through the order's countdown to its player. */
public class AgingVideoTest extends StandInTest {

    private FragmentContainerActivity templates() throws Exception {
        // start is given no extra entries, so the flow runs with the default setup.
        start(Collections.emptyMap());
        File photo = new File(app.getCacheDir(), "face.jpg");
        // An all-black RGB image is enough here, because the flow only needs a readable photo file
        // at this path.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Bundle args = new Bundle();
        args.putString("keyAiImagePath", photo.getPath());
        args.putInt("age", 30);
        // pickPhotoAction tells the fragment which feature it serves, by that feature's code.
        args.putInt("pickPhotoAction", AiFeature.TimeMachine2.INSTANCE.getCode());
        return open(TemplateSelectFragment.class, args);
    }

    private static String opened(Intent next) {
        // Every navigation intent names its destination fragment in this extra, so the tests
        // compare it with a class name.
        return next.getStringExtra("ai.dest.fragment");
    }

    @Test
    public void aFreeTemplateIsOrderedCountedDownAndItsVideoPlayed() throws Exception {
        FragmentContainerActivity screen = templates();
        // the first template, free, is chosen from the start
        screen.findViewById(ViewIds.f2).performClick();
        settle(3000);
        // peekNextStartedActivity leaves the intent in the queue, unlike getNextStartedActivity.
        Intent next = shadowOf(screen).peekNextStartedActivity();
        assertEquals(OrderCountDownFragment.class.getName(), opened(next));
        TimeMachine pack = next.getBundleExtra("bundle").getParcelable("pack");
        // A positive order id shows the server accepted the order before the countdown opened.
        assertTrue(pack.orderId > 0);
        // the order is done at its finish time: the countdown hands its video to the player
        FragmentContainerActivity countDown = follow(screen);
        // This polls for up to 5000 ms until the countdown starts its next screen, instead of
        // waiting a fixed time.
        settleUntil(() -> shadowOf(countDown).peekNextStartedActivity() != null, 5000);
        Intent player = shadowOf(countDown).getNextStartedActivity();
        assertEquals(VideoPlayFragment.class.getName(), opened(player));
        VideoPlayBean video = player.getBundleExtra("bundle").getParcelable("video");
        assertTrue(video.getVideo().endsWith(".mp4"));
    }

    @Test
    public void aTappedTemplateOfPointsOpensTheCheckoutThenIsCharged() throws Exception {
        FragmentContainerActivity screen = templates();
        // a tap on the second template's title, Night (20 points, and none were given)
        View night = ((SkuCardView) ((ViewGroup) screen.findViewById(ViewIds.e2)).getChildAt(1)).getTitleView();
        // The title's position in the window lets the touch be sent through the decor view and
        // hit-tested like a real finger. For example, a title at (100, 400) that is 200 wide and
        // 40 high is tapped at (200, 420).
        int[] at = new int[2];
        night.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + night.getWidth() / 2f, at[1] + night.getHeight() / 2f, 0));
        }
        settle(500);
        // f2 is pressed after the Night card was selected, so the order is for Night.
        screen.findViewById(ViewIds.f2).performClick();
        settle(1000);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GarreTecCheckoutFragment.class.getName(), opened(next));
        // The checkout receives the card's cost in its bundle, here 20 points.
        assertEquals(20, next.getBundleExtra("bundle").getInt("keySkuCostGarreTec"));
        // with the 30 welcome points it is ordered, for 20 of them
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), given -> { });
        settle(1500);
        // The balance is 30 right after the welcome points, before any charge.
        assertEquals(30, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
        settle(100);
        screen.findViewById(ViewIds.f2).performClick();
        // This waits up to 10 s for the paid order to be placed and the countdown to start.
        settleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        assertEquals(OrderCountDownFragment.class.getName(), opened(shadowOf(screen).getNextStartedActivity()));
        // 30 welcome points minus the template's 20 leaves 10.
        assertEquals(10, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
        // the title bar's Back leaves the templates
        ((TitleLayoutView) screen.findViewById(ViewIds.l1)).getLeftImageView().performClick();
        // Pressing Back in the title bar finishes the templates screen.
        assertTrue(screen.isFinishing());
    }
}
