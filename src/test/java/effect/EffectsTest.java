package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.Test;

import app.engine.ImageHistory;

/** Effects: an effect picked on the photo is downloaded, drawn, kept in the history and shown by the editor. */
public class EffectsTest extends EffectsScreen {
    @Test
    public void anEffectPickedOnThePhotoIsDownloadedDrawnAndKeptInTheHistory() {
        int before = shownBackground();
        EffectsActivity screen = openEffects();
        tapEffect(screen, 1);
        await(() -> applied(screen));
        close(screen, R.id.aciv_confirm);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, ImageHistory.getInstance().current().getItemId());
        assertTrue(ImageHistory.getInstance().canUndo());
        // the package's LUT inverts the colours
        int after = shownBackground();
        assertEquals(255 - Color.red(before), Color.red(after), 8);
        assertEquals(255 - Color.green(before), Color.green(after), 8);
        assertEquals(255 - Color.blue(before), Color.blue(after), 8);
    }
}
