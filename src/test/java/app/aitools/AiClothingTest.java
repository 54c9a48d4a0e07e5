/*
 * Drives the clothing recolour tool that the editor's toolbar opens. It closes the first-visit
 * help dialog, picks a colour on the list the screen opens on, confirms, and passes the tool's
 * result intent back to the editor. The final checks read the shared ImageHistory singleton and
 * MakeupEngine.faceSession, so they only hold after the editor's receiveResult and the settle that
 * follows it.
 */
package app.aitools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;

import com.google.android.material.tabs.TabLayout;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.aiclothing.AIClothingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import alvorix.AlvoRixDialog;
import app.config.MakeupEngine;
import app.edit.MediaItem;
import app.engine.ImageHistory;
import arcsoft.aisg.dataprovider.RawImage;

/** Recolour clothing, from the colour tab the screen opens on. */
public class AiClothingTest extends AiPhotoToolTest {

    @Test
    public void aPickedColourIsTheEditorsNewHistoryEntry() throws Exception {
        // open also settles for 3000 ms after setup, so the mask has time to load before the help
        // dialog is looked up.
        AIClothingActivity screen = open(R.id.tb_ai_clothing, AIClothingActivity.class);   // and the subject's mask
        // the first visit's help video: Back closes it
        Dialog help = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlvoRixDialog).findFirst().get();
        help.onBackPressed();
        assertFalse(help.isShowing());
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.edit_up_tablayout)).getSelectedTabPosition());   // Color (after Scenes), the list shown
        // clickItem creates and binds its own view holder, so position 2 can be tapped even though
        // the list was never measured or laid out.
        clickItem(screen, R.id.feature_items_rv, 2);   // after "none" and "original", the first colour
        settle(3000);
        // After the recolour has settled, the most recently shown dialog must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.aciv_bottom_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // toolIntent is the exact intent that the editor started, so the shadow treats this as the
        // answer to that request.
        shadowOf(editor).receiveResult(toolIntent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        settle(1000);
        MediaItem clothing = ImageHistory.getInstance().current().getMediaItem();
        assertTrue(clothing.id, clothing.id.startsWith("color_normal"));
        // The index that was tapped at position 2 is kept on the new history entry.
        assertEquals(2, clothing.selectedIndex);
        assertTrue(ImageHistory.getInstance().canUndo());
        RawImage shown = MakeupEngine.faceSession.getOutputImage();
        // Masking with 0xFFFFFF keeps only the RGB bits, so alpha is ignored: a colour of
        // 0xFF3366CC is compared as 0x3366CC with the pixel at (20, 20).
        assertEquals(clothing.getColor() & 0xFFFFFF, shown.resample2JavaBmp(Bitmap.Config.ARGB_8888).getPixel(20, 20) & 0xFFFFFF);
    }
}
