package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.aibackground.AIBackgroundActivity;
import com.jalsario.soreal.avatar.GenerativeStyles;

import org.junit.Test;

import app.avatar.PurchasePopupDialog;
import app.garretec.GenerativeViewModel;
import state.EditState;

/**
 * AI background from a prompt; four pictures cost more points than a new user has, so the
 * point shop opens, and the unlock video pays for the order.
 */
public class AiBackgroundTest extends AiPhotoToolTest {

    @Test
    public void aPromptWithoutPointsIsPaidByTheUnlockVideoAndTheNewBackgroundReachesTheEditor() throws Exception {
        AIBackgroundActivity screen = open(R.id.tb_ai_background, AIBackgroundActivity.class);
        settle(2000);   // the subject's mask
        ((EditText) screen.findViewById(R.id.et_edit_text)).setText("a beach at sunset");
        screen.findViewById(R.id.aciv_confirm_text).performClick();
        screen.findViewById(R.id.rlyt_next).performClick();
        settle(3000);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("garreTec") instanceof PurchasePopupDialog);
        payByUnlockVideo(screen);
        // "none" and the four pictures that the order asked for
        RecyclerView picker = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.flyt_generative_container)).getChildAt(0);
        assertEquals(5, picker.getAdapter().getItemCount());
        // the second picture came locked: its tap plays the unlock video, then it is unlocked and picked
        picker.findViewHolderForAdapterPosition(2).itemView.performClick();
        watchUnlockVideo(screen);
        GenerativeViewModel model = new ViewModelProvider(screen).get(GenerativeViewModel.class);
        assertFalse(((GenerativeStyles.GenerativeFill) model.getStyles().getValue().get(2)).getLocked());
        assertEquals(2, (int) model.getSelection().getValue());
        screen.findViewById(R.id.aciv_confirm).performClick();
        assertGreyResultReturned(screen);

        shadowOf(editor).receiveResult(toolIntent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle(2000);
        assertTrue(EditState.aiBackground);
    }
}
