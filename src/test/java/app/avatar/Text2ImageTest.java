package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.soreal.avatar.FragmentContainerActivity;
import com.jalsario.soreal.avatar.Text2Image;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import app.res.StringRes;
import app.garretec.GarreTecFetcherProvider;
import app.res.ViewIds;
import app.ui.HttpRequestsKt;

/** Text to image, with the server's sensitive-word check. */
public class Text2ImageTest extends StandInTest {

    @Test
    public void aPromptIsDrawnAndPaidWithPoints() throws Exception {
        // one image costs the "1 point" that the screen shows, of the 30 welcome points
        start(Collections.emptyMap());
        FragmentContainerActivity input = open(Text2ImageInputFragment.class, null);
        HttpRequestsKt.fetchFreePoints(input.getLifecycle(), given -> { });
        settle(1500);
        ((EditText) input.findViewById(ViewIds.PROMPT_TEXT)).setText("a red boat");
        assertEquals("1 point", ((TextView) input.findViewById(ViewIds.COUNT_TEXT)).getText().toString());
        // the button lies on the phone's screen, below the prompt, the styles and the amount
        View commit = input.findViewById(ViewIds.COMMIT_BUTTON);
        int[] at = new int[2];
        commit.getLocationInWindow(at);
        assertTrue(commit.isShown() && at[1] + commit.getHeight() <= input.getWindow().getDecorView().getHeight());
        commit.performClick();
        settle(2000);
        // the order is made on the pack's page, whose picture opens in the viewer, which saves it
        FragmentContainerActivity pack = follow(input);
        settle(2000);
        saveInViewer(pack, ((ViewGroup) pack.findViewById(R.id.pack_info_layout)).getChildAt(0));
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        List<? extends Text2Image> orders = StandInTest.<List<? extends Text2Image>>await((scope, c) -> HttpRequestsKt.getText2ImageOrderList(app, c));
        assertEquals("a red boat", orders.get(0).getPrompt());
        assertEquals(1, orders.get(0).getImages().size());
        assertEquals(30 - 1, (int) await((scope, c) -> GarreTecFetcherProvider.INSTANCE.getGarreTecFetcher().getMyGarreTecSync(c)));
    }

    @Test
    public void aPromptWithASensitiveWordIsRefused() throws Exception {
        start(Collections.emptyMap());
        var activity = open(Text2ImageInputFragment.class, null);
        ((EditText) activity.findViewById(ViewIds.PROMPT_TEXT)).setText("a nude cat");
        activity.findViewById(ViewIds.COMMIT_BUTTON).performClick();
        settle(3000);
        assertEquals(app.getString(StringRes.COMMIT_FAILED), toastText());
    }
}
