package app.avatar;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.res.StringRes;
import app.res.ViewIds;

/** Job 48: text to image, with the server's sensitive-word check and its free trial. */
public class Text2ImageTest extends StandInTest {

    /** The server's data with a text-to-image free trial that runs for another day. */
    private void startWithFreeTrial() throws Exception {
        start(Collections.singletonMap("ai/freeTrail.json",
                "{\"txt2img\": " + (System.currentTimeMillis() + 86_400_000L) + "}"));
    }

    @Test
    public void aPromptWithASensitiveWordIsRefused() throws Exception {
        startWithFreeTrial();
        var activity = open(Text2ImageInputFragment.class, null);
        ((EditText) activity.findViewById(ViewIds.PROMPT_TEXT)).setText("a nude cat");
        activity.findViewById(ViewIds.COMMIT_BUTTON).performClick();
        settle(3000);
        assertEquals(app.getString(StringRes.COMMIT_FAILED), ShadowToast.getTextOfLatestToast());
    }
}
