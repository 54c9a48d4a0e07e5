package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.R;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import aigc.OrderCountDownFragment;
import aigc.SourceChoiceFragment;
import app.garretec.GarreTecFetcherProvider;
import app.ui.HttpRequestsKt;

/** Job 51: a trimmed video is priced, uploaded and ordered at the chosen resolution. */
public class UpscaleVideoTest extends StandInTest {

    @Test
    public void theTrimmedVideoIsOrderedAtTheFirstResolution() throws Exception {
        start(Collections.singletonMap("ai/prices.json", "{\"default\": 20, \"welcome\": 100}"));
        // the home screen, where the trim dialog hands the video on
        FragmentContainerActivity home = Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
        HttpRequestsKt.fetchFreePoints(home.getLifecycle(), given -> { });
        settle(1500);
        Uri video = Uri.parse("content://media/external/video/media/3");
        byte[] bytes = "a short clip".getBytes(StandardCharsets.UTF_8);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(video, () -> new ByteArrayInputStream(bytes));
        AvatarEntranceKt.commitUpscaleVideoOrder(home, new UpscaleVideoParameterForServer(8000, 30, 720, 1280, "12", "mp4"), video);
        settle(2000);
        FragmentContainerActivity choice = follow(home);
        assertEquals(SourceChoiceFragment.class.getName(), choice.getIntent().getStringExtra("ai.dest.fragment"));
        choice.findViewById(R.id.N2).performClick();
        settle(2000);
        Intent next = shadowOf(choice).getNextStartedActivity();
        assertEquals(OrderCountDownFragment.class.getName(), next.getStringExtra("ai.dest.fragment"));
        // the first resolution costs 50 points
        assertEquals(50, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
    }
}
