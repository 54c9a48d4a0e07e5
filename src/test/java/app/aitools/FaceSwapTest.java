package app.aitools;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.galberio.GalbeRioActivity;

import org.junit.Test;

/** Face swap with a preset style. */
public class FaceSwapTest extends AiPhotoToolTest {

    @Test
    public void aFreeThenAPaidStyleReturnTheServersPicture() throws Exception {
        GalbeRioActivity screen = open(R.id.tb_face_swap, GalbeRioActivity.class);
        clickItem(screen, R.id.feature_items_rv, 1);   // the first style of "Popular", a free one
        settle(6000);
        clickItem(screen, R.id.feature_items_rv, 2);   // the second costs points: its reminder, then the shop
        clickInDialog(R.id.v0);
        settle(3000);
        payByUnlockVideo(screen);   // its order sends the first one's upload
        screen.findViewById(R.id.aciv_confirm).performClick();
        clickInDialog(R.id.tv_cancel);   // two pictures made: the other one is not saved
        assertGreyResultReturned(screen);

        // opened again with the 30 welcome points: the paid style costs the "1 point per generation" of its reminder
        payWithWelcomePoints(open(R.id.tb_face_swap, GalbeRioActivity.class), 2);
    }
}
