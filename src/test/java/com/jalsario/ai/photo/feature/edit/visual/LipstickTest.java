/*
 * Drives the lipstick tool end to end: the editor opens on a generated photo, the makeup tab and
 * lipstick button are clicked, and the started intent is captured and used to build the lipstick
 * activity by hand, because Robolectric records started activities instead of launching them. The
 * test then waits for the tool's loading dialog to close, picks a colour, confirms, and checks
 * that the shared edit history singleton holds that lipstick value and has an undo step.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.makeuptool.LipstickActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.engine.ImageHistory;
import testing.HostGl;

/** Lipstick from the makeup tab, through its own screen (a preset colour of its colour row) and back into the edit history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LipstickTest {
    // Each test gets a fresh directory for the photo file, removed after the run.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPresetLipstickColourIsConfirmedIntoTheEditorsHistory() throws Exception {
        EditActivity activity = Editor.open(Editor.photo(folder.getRoot()));
        activity.findViewById(R.id.tv_makeup).performClick();
        activity.findViewById(R.id.tb_lipstick).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LipstickActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent hands the editor's extras to the tool; setup runs its
        // create, start and resume steps.
        LipstickActivity tool = Robolectric.buildActivity(LipstickActivity.class, open).setup().get();
        // The latest dialog right after setup is the tool's loading dialog, so the pick below
        // waits until it is dismissed.
        android.app.Dialog rendering = ShadowDialog.getLatestDialog();
        Editor.until(() -> !rendering.isShowing());
        // after "none" and the palette: the second colour of RecommendColor/Lipstick.ini
        Editor.pickColour(tool, R.id.feature_items_rv, 3);
        tool.findViewById(R.id.aciv_confirm).performClick();
        assertTrue(tool.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(tool).getResultCode());
        assertTrue(ImageHistory.getInstance().current().hasLipstick());
        assertEquals("#e0607e", ImageHistory.getInstance().current().getLipstickValue().getValue());
        assertTrue(ImageHistory.getInstance().canUndo());
    }
}
