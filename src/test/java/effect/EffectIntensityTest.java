package effect;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;

import org.junit.Test;

/** Effects: the strength of an effect's node, as drawn, kept with the edit and shown again. */
public class EffectIntensityTest extends EffectsScreen {
    private static void letGoAt(EffectsActivity screen, int progress) {
        VerticalSeekBarExLayout bar = screen.findViewById(R.id.vhsb_intensity);
        bar.setProgress(progress);
        bar.onStateChanged(bar.getId(), 1);
        await(() -> applied(screen));
    }

    @Test
    public void aNodeIntensityIsDrawnKeptWithTheEditAndRestoredFromIt() {
        int before = shownBackground();
        EffectsActivity screen = openEffects();
        tapEffect(screen, 1);
        await(() -> applied(screen));
        assertEquals(100, ((VerticalSeekBarExLayout) screen.findViewById(R.id.vhsb_intensity)).getProgress());
        // the strength let go of at 0 draws the photo as it was
        letGoAt(screen, 0);
        close(screen, R.id.aciv_confirm);
        int after = shownBackground();
        assertEquals(Color.red(before), Color.red(after), 8);
        assertEquals(Color.blue(before), Color.blue(after), 8);

        // a strength tried and cancelled is not the edit's: the screen opens on the edit's again
        EffectsActivity tried = openEffects();
        letGoAt(tried, 50);
        close(tried, R.id.aciv_cancel);
        EffectsActivity again = openEffects();
        assertEquals(0, ((VerticalSeekBarExLayout) again.findViewById(R.id.vhsb_intensity)).getProgress());

        // a strength changed alone and confirmed is an edit of its own
        letGoAt(again, 100);
        close(again, R.id.aciv_confirm);
        assertEquals(100, ((VerticalSeekBarExLayout) openEffects().findViewById(R.id.vhsb_intensity)).getProgress());
    }
}
