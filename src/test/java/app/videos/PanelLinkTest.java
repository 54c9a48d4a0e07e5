/*
 * Opens the video editor once for each panel code passed as its cid extra, checks that the
 * matching panel is on screen, and checks that it is gone after closing. Panels are found by
 * resource name through getIdentifier, so the table pairs each code with an id name. Home is
 * created and the clip is scanned into the media store once, before any editor is built.
 */
package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import resources.ViewIds;
import session.EditSessionHolder;
import testing.HostMediaStore;

/** The editor panels that a video_edit link opens by cid. */
@RunWith(RobolectricTestRunner.class)
public class PanelLinkTest {
    /** com.jalsario.ai://video_edit?cid=... reaches the editor as its cid, which opens that panel; back closes it. */
    @Test
    public void linkCidOpensItsPanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoEditorTest.home();
        File video = VideoEditorTest.clip(new File(app.getCacheDir(), "in"), "walk.mp4", 1);
        HostMediaStore.install();
        HostMediaStore.scan(app, video);
        String[][] panels = {{"001", "hintView"}, {"002", "editPanel"}, {"003", "filterPanel"}, {"004", "layoutSettings"},
                {"005", "layoutEffect"}, {"006", "layoutOverlay"}, {"008", "stickerPanel"}};
        for (String[] p : panels) {
            VideosEditActivity editor = VideoEditorTest.editor(app, video, p[0]);
            View panel = editor.findViewById(app.getResources().getIdentifier(p[1], "id", app.getPackageName()));
            VideoEditorTest.assertOnScreen(panel);
            float ratio = EditSessionHolder.getInstance().getProject().getAspectRatio();
            // For 002, back is not used: choosing square and confirming closes the panel and also
            // sets the project's ratio, and the isShown check after the branch covers the closing.
            if (p[0].equals("002")) {   // the canvas ratio: 1:1, confirmed, is the project's; the clip's 4:3 before
                assertEquals(4f / 3, ratio, 0.001);
                editor.findViewById(ViewIds.ratioSquare).performClick();
                editor.findViewById(ViewIds.confirmButton).performClick();
                assertEquals(1f, EditSessionHolder.getInstance().getProject().getAspectRatio(), 0.001);
            } else {
                editor.onBackPressed();
            }
            assertFalse(p[0], panel.isShown());
            // Each pass builds a new editor, so the one just checked is finished first.
            editor.finish();
        }
    }
}
