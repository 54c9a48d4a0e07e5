package app.aitools;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.timemachine.TimeMachineActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Age change; an age next to the face's own asks for the age first. */
public class AgeChangeTest extends AiPhotoToolTest {

    @Test
    public void anAgeNearTheFacesAsksForTheAgeAFarOneReturnsTheServersPicture() throws Exception {
        TimeMachineActivity screen = open(R.id.tb_time_machine, TimeMachineActivity.class);
        // the stand-in engine reads the face as 30: the first age (50) is the nearest
        clickItem(screen, R.id.feature_items_rv, 1);
        settle(500);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.near_age_message),
                ((TextView) warning.findViewById(R.id.tv_message_content)).getText().toString());
        warning.findViewById(R.id.tv_cancel).performClick();

        clickItem(screen, R.id.feature_items_rv, 2);   // 70, a free one
        settle(6000);
        // 90 costs the "1 point per generation" that its reminder shows, of the 30 welcome points
        payWithWelcomePoints(screen, 3);
        screen.findViewById(R.id.aciv_confirm).performClick();
        clickInDialog(R.id.tv_cancel);   // two pictures made: the other one is not saved
        settle(500);
        assertGreyResultReturned(screen);
    }
}
