/*
 * Runs double-chin removal twice. The first time there are no points, so the point shop opens and
 * the remove panel stays up. The shop is then dismissed, the welcome points are fetched, and the
 * second attempt is charged and shows the result panel. After that, the second option is picked
 * and confirmed, and the result passed to the editor sets EditState.doubleChin.
 */
package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.DoubleChinActivity;

import org.junit.Test;

import app.avatar.PurchasePopupDialog;
import app.ui.HttpRequestsKt;
import state.EditState;

/** Double-chin removal, paid with AI points; the second option goes back to the editor. */
public class DoubleChinTest extends AiPhotoToolTest {

    @Test
    public void withoutPointsThePointShopOpensWithTheWelcomePointsTheResultComes() throws Exception {
        DoubleChinActivity screen = open(R.id.tb_double_chin, DoubleChinActivity.class);
        screen.findViewById(R.id.tv_remove_action).performClick();
        // The remove action asks for confirmation before any order is sent.
        clickInDialog(R.id.confirmButton);
        settle(3000);
        Fragment shop = screen.getSupportFragmentManager().findFragmentByTag("garreTec");
        assertTrue(shop instanceof PurchasePopupDialog);
        // The remove panel is still visible, which shows that no result was made without points.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlyt_remove).getVisibility());
        ((DialogFragment) shop).dismiss();
        // Dismissing the shop frees the "garreTec" tag, so the null check after the paid attempt
        // proves the shop did not open again.
        settle(500);

        // as Home asks for a new user
        HttpRequestsKt.fetchFreePoints(screen.getLifecycle(), points -> { });
        settle(2000);
        screen.findViewById(R.id.tv_remove_action).performClick();
        clickInDialog(R.id.confirmButton);
        // The longer wait covers the server round trip of the paid order.
        settle(8000);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("garreTec"));
        assertEquals(View.GONE, screen.findViewById(R.id.rlyt_remove).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llyt_result).getVisibility());
        assertEquals(30 - 1, balance());   // the "1 point" that the confirm showed, of the 30 welcome points
        // the second option is fetched when it is first picked
        screen.findViewById(R.id.tv_option_2).performClick();
        settle(3000);
        // Confirming hands the currently chosen option back as the tool's result.
        screen.findViewById(R.id.aciv_confirm).performClick();
        assertGreyResultReturned(screen);

        // Receiving the result under toolIntent lets the editor match it to the tool it opened.
        shadowOf(editor).receiveResult(toolIntent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle(2000);
        // The editor records that double-chin removal was applied in the shared EditState.
        assertTrue(EditState.doubleChin);
    }
}
