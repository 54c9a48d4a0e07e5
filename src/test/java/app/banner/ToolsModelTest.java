/*
 * Checks two things: that the home tool grid loaded under a German locale leaves out two links,
 * and how DeepLinks maps web-host URLs. ToolsModel keeps the loaded groups in static state. The
 * locale therefore only has to be German while loadTools runs, and the groups are read after it is
 * restored.
 */
package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.SelneTix.tools.LocaleUtils;
import com.jalsario.ai.activity.home.bean.ToolsBean;
import com.jalsario.ai.activity.home.bean.ToolsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.router.DeepLinks;

/** The home tool grid's data and the links that reach the app from its web hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolsModelTest {

    @Test
    public void toolGridOutsideEnglishDropsTextToImageAndAiBackground() {
        Locale before = Locale.getDefault();
        // The default locale is switched and LocaleUtils reinitialised only around the load, then
        // put back so later tests see the original locale.
        Locale.setDefault(Locale.GERMANY);
        LocaleUtils.initLanguage();
        ToolsModel.loadTools(RuntimeEnvironment.getApplication());
        Locale.setDefault(before);
        LocaleUtils.initLanguage();
        int tools = 0;
        for (ToolsData.ToolsGroup group : ToolsModel.getToolsGroups()) {
            for (ToolsBean tool : group.getItems()) {
                tools++;
                assertFalse(tool.getLink(), tool.getLink().equals("com.jalsario.ai://txt2img"));
                assertFalse(tool.getLink(), tool.getLink().equals("com.jalsario.ai://edit?tid=4004"));
            }
        }
        // Counting the tools stops the checks above from passing on an empty grid.
        assertTrue(tools > 0);
        assertTrue(ToolsModel.hasFileItems(1));
    }

    @Test
    public void webHostLinkStandsForItsUrlParameterAndOtherLinksStay() {
        Uri web = Uri.parse("https://links.photoapp.example/open?url=" + Uri.encode("com.jalsario.ai://avatar"));
        assertEquals("com.jalsario.ai://avatar", DeepLinks.getDeepLink(web).toString());
        Uri app = Uri.parse("com.jalsario.ai://edit?tid=3001");
        assertEquals(app, DeepLinks.getDeepLink(app));
        // The host match is case-sensitive: the upper-case form of the host is not known.
        assertFalse(DeepLinks.isKnownHost(Uri.parse("https://LINKS.photoapp.example/")));
    }
}
