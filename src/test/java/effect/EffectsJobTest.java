package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;

import org.junit.Test;

import app.engine.ImageHistory;
import params.BlurParams;

/** Effects (job 30): an effect picked on the photo is downloaded, drawn and kept in the history. */
public class EffectsJobTest extends EffectsScreen {
    @Test
    public void anEffectPickedOnThePhotoIsDownloadedDrawnAndKeptInTheHistory() {
        int before = render(ImageHistory.getInstance().current());
        EffectsActivity screen = openEffects();
        tapEffect(screen, 1);
        await(() -> applied(screen));
        screen.findViewById(R.id.aciv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        BlurParams edit = ImageHistory.getInstance().current();
        assertEquals(1, edit.getItemId());
        // the package's LUT inverts the colours: (200, 60, 20) becomes about (55, 195, 235)
        int after = render(edit);
        assertEquals(255 - Color.red(before), Color.red(after), 8);
        assertEquals(255 - Color.blue(before), Color.blue(after), 8);
    }
}
