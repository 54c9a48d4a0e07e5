package app.aitools;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.galberio.GalbeRioActivity;

import org.junit.Test;

/** Job 41: face swap with a preset style. */
public class FaceSwapTest extends AiPhotoToolTest {

    @Test
    public void aFreeStyleReturnsTheServersPicture() throws Exception {
        GalbeRioActivity screen = open(R.id.tb_face_swap, GalbeRioActivity.class);
        clickItem(screen, R.id.feature_items_rv, 1);   // the first style of "Popular", a free one
        settle(6000);
        screen.findViewById(R.id.aciv_confirm).performClick();
        assertGreyResultReturned(screen);
    }
}
