package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.generativefill.GenerativeFillActivity;

import org.junit.Test;

import app.state.AppPaths;

/**
 * Generative fill of a brushed area, opened from the editor's toolbar; without points the
 * order is paid by the unlock video.
 */
public class GenerativeFillTest extends AiPhotoToolTest {

    @Test
    public void aBrushedAreaAndAPromptComeBackFilledByTheServer() throws Exception {
        GenerativeFillActivity screen = open(R.id.tb_generative_fill, GenerativeFillActivity.class);
        screen.findViewById(R.id.ll_brush).performClick();
        stroke(screen.findViewById(R.id.dv_doodle_view), 0.3f, 0.7f);
        ((EditText) screen.findViewById(R.id.et_edit_text)).setText("a red hat");
        assertOnScreen(screen.findViewById(R.id.rlyt_next));
        screen.findViewById(R.id.rlyt_next).performClick();
        settle(3000);

        payByUnlockVideo(screen);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.flyt_generative_container).getVisibility());
        screen.findViewById(R.id.aciv_confirm).performClick();
        assertGreyResultReturned(screen);
        // the editor tags what it gets back by this directory
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("extra_file_name").startsWith(AppPaths.generativeFillPath));
    }
}
