/*
 * Checks three tone tools through ToolHost, reading pixels from the image the editor shows after
 * each confirm. A free user's HSL drag must start the subscribe screen and leave nothing to undo.
 * After subscribing, lowering the blues' saturation must cut the blue background's saturation. The
 * colours slider must then lower saturation at a face pixel, and the lights slider must raise its
 * green channel. A second test switches the makeup engine flag off and checks that the brightness
 * rise matches the offset computed from the stored parameter.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.drag;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.rendered;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.saturation;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.shown;
import static com.jalsario.ai.photo.feature.edit.visual.ToolHost.slider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.config.MakeupEngine;
import app.engine.ImageHistory;
import testing.HostGl;

/** Tone: HSL, colours and lights over the editor's photo, on the GPU. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToneToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hslColoursAndLightsChangeThePhotoAndHSLIsForSubscribers() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        // Sampled before any edit, as the baseline for the HSL check.
        int background = shown().getPixel(20, 20);   // blue

        // a free user who moves an HSL slider gets the paywall, and the photo stays as it was
        Activity hsl = host.open(R.id.tb_hsl);
        // A horizontal drag from the middle to 5% of the width; for a 600-pixel slider the events
        // land at x 300, 165 and 30.
        drag(slider(hsl, R.id.sbly_saturation_intensity), 0.5f, 0.5f, 0.05f, 0.5f);
        ToolHost.assertStarted(hsl, "SubscribeActivity");
        // The blocked edit returns as canceled and adds no history entry, which the next line
        // checks.
        assertEquals(Activity.RESULT_CANCELED, host.confirm(hsl, R.id.aciv_confirm));
        assertFalse(ImageHistory.getInstance().canUndo());

        // a subscriber takes the saturation out of the blues
        ToolHost.subscribe();
        hsl = host.open(R.id.tb_hsl);
        hsl.findViewById(R.id.miv_blue_item).performClick();
        // Dragging to 2% of the width goes further left than the free user's attempt, after the
        // blue channel has been selected.
        drag(slider(hsl, R.id.sbly_saturation_intensity), 0.5f, 0.5f, 0.02f, 0.5f);
        rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(hsl, R.id.aciv_confirm));
        assertTrue(ImageHistory.getInstance().canUndo());
        // The factor 0.935 demands a drop of more than 6.5%; for example, a saturation of 0.80
        // must fall below 0.748.
        assertTrue(saturation(shown().getPixel(20, 20)) < saturation(background) * 0.935f);

        // colours: saturation down over the whole photo
        int face = shown().getPixel(200, 150);
        Activity colors = host.open(R.id.tb_colors);
        // A vertical drag to 98% of the height, toward the bottom of the slider, here expected to
        // lower saturation.
        drag(slider(colors, R.id.sbly_intensity), 0.5f, 0.5f, 0.5f, 0.98f);
        rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(colors, R.id.aciv_confirm));
        assertTrue(saturation(shown().getPixel(200, 150)) < saturation(face));

        // lights: brightness up
        face = shown().getPixel(200, 150);
        Activity lights = host.open(R.id.tb_lights);
        // A drag up to 2% of the height, expected to brighten the image.
        drag(slider(lights, R.id.sbly_intensity), 0.5f, 0.5f, 0.5f, 0.02f);
        rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(lights, R.id.aciv_confirm));
        // Green must rise by more than 10 of 255, so a rounding-level change does not pass.
        assertTrue(Color.green(shown().getPixel(200, 150)) > Color.green(face) + 10);
    }

    @Test
    public void lightsBrightnessIsNotHalvedWithoutTheBackgroundEngine() throws Exception {
        ToolHost host = new ToolHost(folder.getRoot());
        MakeupEngine.enabled = false;   // as for a photo whose matting mask is mostly clear
        // The baseline is read after the flag is cleared and before the tool opens.
        int face = Color.green(shown().getPixel(200, 150));
        Activity lights = host.open(R.id.tb_lights);
        drag(slider(lights, R.id.sbly_intensity), 0.5f, 0.5f, 0.5f, 0.3f);
        rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(lights, R.id.aciv_confirm));
        // the shader adds brightness / 400 to each channel
        float expected = ImageHistory.getInstance().current().getParam(1, 10) * 255 / 400f;
        int rise = Color.green(shown().getPixel(200, 150)) - face;
        // expected > 10 keeps the check from passing on a tiny parameter. A stored value of 20
        // gives 20 × 255 / 400 = 12.75, so the rise must exceed 10.2.
        assertTrue(rise + " of " + expected, expected > 10 && rise > expected * 0.8f);
    }
}
