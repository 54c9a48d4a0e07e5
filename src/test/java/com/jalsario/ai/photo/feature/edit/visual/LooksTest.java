/*
 * Exercises two look flows through ToolHost, which opens the editor, builds each tool activity
 * from the intent the editor starts, and passes the tool's result back to the editor. First the
 * editor opens with tid 6001, so it starts its AI looks screen directly. The third item is picked
 * and confirmed, and the history's style is checked. Then the looks tool is opened from the
 * toolbar. Its second item needs a blush template file under the app's files path, so the test
 * waits for that file and for the render before it confirms.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalsario.ai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import app.engine.ImageHistory;
import app.state.AppInfo;
import testing.AppRule;
import testing.HostGl;

/** Looks: a bundled AI look from Home's Looks tile, then a look whose blush template the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LooksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** the packages come from the content server */
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aLookIsDownloadedAppliedAndKeptInTheHistory() throws Exception {
        // Home's Looks tile opens the editor with tid 6001: its AI looks (assets/ai_looks)
        ToolHost host = new ToolHost(folder.getRoot(), "6001");
        Activity aiLooks = host.opened();
        // Index 2 is the third row; the check below expects style id 102 for it.
        Editor.pick(aiLooks, R.id.feature_items_rv, 2);
        assertEquals(Activity.RESULT_OK, host.confirm(aiLooks, R.id.aciv_confirm));
        assertEquals(102, ImageHistory.getInstance().current().getStyleId());
        assertTrue(ImageHistory.getInstance().current().getStyle().contains("Lipstick"));

        Activity looks = host.open(R.id.tb_looks);
        Editor.pick(looks, R.id.feature_items_rv, 1);
        File template = new File(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/blush/blush_soft.cng2");
        // until idles the main looper in 20 ms steps for up to 1500 rounds and fails with "timed
        // out" if the file never appears.
        ToolHost.until(template::exists);
        ToolHost.rendered();
        assertEquals(Activity.RESULT_OK, host.confirm(looks, R.id.aciv_confirm));
        // After the second confirm the current state carries style id 1, so the toolbar look
        // replaced the AI look as the latest entry.
        assertEquals(1, ImageHistory.getInstance().current().getStyleId());
        assertTrue(ImageHistory.getInstance().current().getStyle(), ImageHistory.getInstance().current().getStyle().contains("blush_soft.ini"));
    }
}
