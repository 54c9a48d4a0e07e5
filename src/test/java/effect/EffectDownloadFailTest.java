package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.engine.ImageHistory;

/** Effects: a package the server can't give ends the wait and leaves the photo as it was. */
public class EffectDownloadFailTest extends EffectsScreen {
    @Test
    public void aPackageThatCantBeDownloadedLeavesTheEditAsItWas() {
        // This is the base class's @After method; it nulls the server, so the later teardown call
        // does nothing.
        stopServer();
        // Sampled before any edit, for the comparison at the end.
        int before = shownBackground();
        EffectsActivity screen = openEffects();
        tapEffect(screen, 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.rg_nodes)).getChildCount());
        close(screen, R.id.aciv_confirm);

        // Item id -1 with nothing to undo means the confirm added no history entry.
        assertEquals(-1, ImageHistory.getInstance().current().getItemId());
        assertFalse(ImageHistory.getInstance().canUndo());
        assertEquals(before, shownBackground());
    }
}
