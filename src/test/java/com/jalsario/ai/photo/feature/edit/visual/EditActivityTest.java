/*
 * Holds two checks on the editor that Editor.open starts on the generated 400 by 300 face photo.
 * The first checks the face engine's state and the visible panels right after loading. The second
 * writes a JPEG into the download template folder and asks the makeup config's resource provider
 * for a shadow concealer template by its .ini identity, expecting the downloaded image to come
 * back.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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
import java.io.FileOutputStream;

import app.config.MakeupEngine;
import app.engine.ImageHistory;
import app.state.AppInfo;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLResContentResponseObject;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import testing.HostGl;

/** A photo picked in the gallery opens in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostGl.Gles20.class, HostGl.Utils.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPhotoFromTheGalleryOpensWithItsFaceFound() throws Exception {
        EditActivity activity = Editor.open(Editor.photo(folder.getRoot()));
        assertEquals(1, MakeupEngine.getFaceCount());
        // 400 is the width Editor.photo draws, so the engine received the photo at full size.
        assertEquals(400, MakeupEngine.faceSession.getInputImage().imageWidth());
        assertTrue(activity.findViewById(R.id.llyt_effects).isShown());
        assertTrue(activity.findViewById(R.id.rlyt_makeup).isShown());
        // Only loading has happened, so the history has nothing to undo yet.
        assertTrue(!ImageHistory.getInstance().canUndo());
    }

    @Test
    public void aShadowEyeConcealerTemplateIsReadFromItsDownloadedFile() throws Exception {
        Editor.open(Editor.photo(folder.getRoot()));
        // The file name matches the .ini identity requested below, with a .jpg ending.
        File template = new File(AppInfo.INSTANCE.getFilesPath() + "/.com.jalsario.ai/.download/template/concealer_s1.jpg");
        template.getParentFile().mkdirs();
        Bitmap shade = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A solid 64 by 64 shade is enough, because the test only checks for a decoded width above
        // 0.
        shade.eraseColor(0xFF806040);
        try (FileOutputStream out = new FileOutputStream(template)) {
            shade.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The cast throws ClassCastException if the provider answers this contour-area request
        // with another response type.
        APLResContentResponseObject.APLContourTemplateResContentResponse shadow = (APLResContentResponseObject.APLContourTemplateResContentResponse)
                APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.requestWithEyecolorConcealerShadowTemplateIdentity(
                        APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek, "concealer_s1.ini", null));
        assertTrue(shadow.maskImageData().imageWidth() > 0);   // the downloaded shadow template, not "null.jpg"
    }
}
