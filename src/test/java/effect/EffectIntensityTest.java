package effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;

import org.junit.Test;

import app.engine.ImageHistory;

/** Effects: the strength of an effect's node, as drawn, kept with the edit and shown again. */
public class EffectIntensityTest extends EffectsScreen {
    @Test
    public void aNodeIntensityIsDrawnKeptWithTheEditAndRestoredFromIt() {
        int before = render(ImageHistory.getInstance().current());
        EffectsActivity screen = openEffects();
        tapEffect(screen, 1);
        await(() -> applied(screen));
        VerticalSeekBarExLayout bar = screen.findViewById(R.id.vhsb_intensity);
        assertEquals(100, bar.getProgress());
        // the user lets go of the strength bar at 0: the effect is drawn without strength
        bar.setProgress(0);
        bar.onStateChanged(bar.getId(), 1);
        await(() -> applied(screen));
        screen.findViewById(R.id.aciv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int after = render(ImageHistory.getInstance().current());
        assertEquals(Color.red(before), Color.red(after), 8);
        assertEquals(Color.blue(before), Color.blue(after), 8);

        // a strength tried and cancelled is not the edit's: the screen opens on the edit's again
        EffectsActivity tried = openEffects();
        bar = tried.findViewById(R.id.vhsb_intensity);
        bar.setProgress(50);
        bar.onStateChanged(bar.getId(), 1);
        await(() -> applied(tried));
        tried.findViewById(R.id.aciv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EffectsActivity again = openEffects();
        assertEquals(0, ((VerticalSeekBarExLayout) again.findViewById(R.id.vhsb_intensity)).getProgress());
    }
}
