package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.aistyle.AIStyleActivity;

import org.junit.Test;

import app.ui.HttpRequestsKt;

/** AI style, from the style list of its embedded picker. */
public class AiStyleTest extends AiPhotoToolTest {

    @Test
    public void aFreeThenAPaidStyleReturnTheServersPicture() throws Exception {
        AIStyleActivity screen = open(R.id.tb_ai_style, AIStyleActivity.class);
        Fragment styles = screen.getSupportFragmentManager().findFragmentByTag("aiStyle");
        assertNotNull(styles);
        RecyclerView list = (RecyclerView) styles.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // after the original, the first style of "Popular", a free one
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(6000);
        // the second costs points: its reminder (the point icon in place of its text's "$"), then the shop
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        clickInDialog(R.id.btn_transparent);
        settle(3000);
        payByUnlockVideo(screen);
        // the third, paid with the welcome points: charged the price that the app checked ("aistyle", 10) for its two pictures
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), points -> { });
        settle(2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        clickInDialog(R.id.btn_transparent);
        settle(6000);
        assertEquals(30 - 10, balance());
        screen.findViewById(R.id.aciv_confirm).performClick();
        clickInDialog(R.id.tv_cancel);   // two pictures made: the other one is not saved
        settle(500);
        assertGreyResultReturned(screen);
    }
}
