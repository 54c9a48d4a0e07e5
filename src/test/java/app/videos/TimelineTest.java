/*
 * Uses the timeline's clip buttons on a 2 s clip and checks the project's layers after each one.
 * Adding a clip goes through the picker that the editor starts, and the picker's result is handed
 * back to the editor by hand.
 */
package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import com.jalsario.videos.gallery.visual.PickerActivity;
import org.robolectric.Robolectric;

import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.project.SessionState;
import session.EditSessionHolder;
import resources.ViewIds;

/** The editor timeline's clip edits. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * Writes each layer as trimStart-trimEnd@rotation, joined by single spaces, so one string
     * compare checks order, trims and rotations together. The first layer gets no leading space,
     * and an empty project gives the empty string.
     */
    private static String layers() {
        StringBuilder out = new StringBuilder();
        for (SessionState l : EditSessionHolder.getInstance().getProject().getLayers()) {
            out.append(out.length() == 0 ? "" : " ").append(l.getTrimStart()).append('-').append(l.getTrimEnd()).append('@').append(l.getRotation());
        }
        return out.toString();
    }

    /** Split, rotate, duplicate, trim, delete and add on the timeline's own buttons change the clips the export is made of. */
    @Test
    public void timelineEditsShapeTheClips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = VideoEditorTest.clip(new File(app.getCacheDir(), "in"), "walk.mp4", 2);
        VideosEditActivity editor = VideoEditorTest.editorOn(video, null);
        assertEquals("0-2000@0", layers());
        editor.findViewById(ViewIds.viewIdW0).performClick();      // split at the cursor (the start): both parts keep 500 ms
        assertEquals("0-500@0 500-2000@0", layers());
        editor.findViewById(ViewIds.viewIdN0).performClick();      // rotate
        assertEquals("0-500@270 500-2000@0", layers());
        editor.findViewById(ViewIds.viewIdX0).performClick();      // duplicate
        assertEquals("0-500@270 0-500@270 500-2000@0", layers());
        // Called directly with index 2, the last layer after the duplicate, to set 700-1800
        // without driving the select area.
        editor.trimClip(2, 700, 1800);                               // what the select area hands on
        assertEquals("0-500@270 0-500@270 700-1800@0", layers());
        editor.findViewById(ViewIds.removeButton).performClick();   // delete
        // Only the count is checked, so which layer delete removes is left open.
        assertEquals(2, EditSessionHolder.getInstance().getProject().getLayers().size());
        // add: the picker opened from the editor hands its pick back, and the clip joins the timeline
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        editor.findViewById(ViewIds.viewIdT0).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(ViewIds.mediaGrid);
        // The picker loads media asynchronously, so await idles the main looper and polls for up
        // to about 20 s until the one scanned clip appears.
        VideoEditorTest.await(() -> grid.getAdapter().getCount() == 1, 20);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(ViewIds.doneButton).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the editor, as if the picker had returned
        // to it.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, EditSessionHolder.getInstance().getProject().getLayers().size());
        // The added clip is the same untrimmed 2 s file, so it reads 0-2000@0 wherever it lands.
        assertTrue(layers(), layers().contains("0-2000@0"));
    }
}
