/*
 * Drives the video upscale flow under Robolectric, from a real clip on the trim screen to a placed
 * order, and checks that the intro video's player survives being detached and attached. The first
 * test chains screens in order: Home fetches the free points, the trim screen hands the clip on,
 * the source choice starts the countdown order, and the points balance is read back. Each step
 * waits with settle before the next screen is followed, because the requests run asynchronously.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalsario.ai.activity.home.visual.HomeActivity;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.R;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.widgets.TitleLayoutView;
import com.jalsario.soreal.widgets.VideoThumbView;
import com.jalsario.videos.feature.trim.visual.TrimActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Collections;

import aigc.OrderCountDownFragment;
import aigc.SourceChoiceFragment;
import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;
import testing.HostMediaStore;

/** A picked video, trimmed, is priced, uploaded and ordered at the chosen resolution. */
public class UpscaleVideoTest extends StandInTest {

    @Test
    public void theTrimmedVideoIsOrderedAtTheFirstResolution() throws Exception {
        // The prices asset sets a "welcome" value of 100, so a 50-point order leaves the 50 that
        // is asserted later.
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 100}"));
        // The notification permission is granted before any screen starts, so code that asks for
        // it finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Home, to which the trim screen hands the video on
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The free points are requested on Home's lifecycle and the callback ignores the answer;
        // settle gives the request time to credit the balance before the order spends it.
        HttpRequestsKt.fetchFreePoints(home.getLifecycle(), given -> { });
        settle(1500);
        File video = new File(app.getCacheDir(), "walk.mp4");
        // ffmpeg runs on the host and writes a real 2-second, 320x240, 30 fps test pattern into
        // the app cache, so the trim screen has a decodable file to work on.
        HostMediaStore.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30:duration=2", "-pix_fmt", "yuv420p", video.getPath());
        // the picker's video on the trim screen, kept whole (its button below the player and the range)
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, new Intent().putExtra("extra_file_name", video.getPath())).setup().get();
        ((ViewGroup) ((ViewGroup) trim.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        // the order runs on the trim screen's lifecycle: it stays open (a finished screen's order is cancelled)
        assertFalse(trim.isFinishing());
        // This gives the upload and the pricing time to finish before the started screen is
        // followed.
        settle(2000);
        FragmentContainerActivity choice = follow(trim);
        // The container activity hosts the fragment named in its "ai.dest.fragment" extra, so this
        // extra shows which step was reached.
        assertEquals(SourceChoiceFragment.class.getName(), choice.getIntent().getStringExtra("ai.dest.fragment"));
        choice.findViewById(R.id.N2).performClick();
        settle(2000);
        // getNextStartedActivity takes the intent that the click on N2 queued; its destination
        // extra proves the order screen comes next.
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(OrderCountDownFragment.class.getName(), next.getStringExtra("ai.dest.fragment"));
        // the first resolution costs 50 points
        assertEquals(50, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
        // the choice opened again is left by its title bar's Back
        FragmentContainerActivity again = Robolectric.buildActivity(FragmentContainerActivity.class, choice.getIntent()).setup().get();
        ((TitleLayoutView) again.findViewById(R.id.l1)).getLeftImageView().performClick();
        // The back arrow is the title bar's left image; clicking it finishes the reopened screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void theIntroVideoStillPlaysAfterItsViewIsAttachedAgain() throws Exception {
        start(Collections.emptyMap());
        Bundle args = new Bundle();
        // The intro fragment reads the feature code from "pickPhotoAction"; here it is the
        // upscale-video code.
        args.putInt("pickPhotoAction", AiFeature.UpscaleVideo.INSTANCE.getCode());
        VideoThumbView thumb = open(VideoUpscaleIntroFragment.class, args).findViewById(ViewIds.iv_intro);
        ViewGroup parent = (ViewGroup) thumb.getParent();
        int at = parent.indexOfChild(thumb);
        // Removing the view and adding it back at the same index fires its detach and attach
        // callbacks without changing the layout order.
        parent.removeView(thumb);
        parent.addView(thumb, at);
        Player player = ((PlayerView) thumb.getChildAt(0)).getPlayer();
        // The player must still be prepared after the re-attach; any state other than STATE_IDLE
        // passes.
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
    }
}
