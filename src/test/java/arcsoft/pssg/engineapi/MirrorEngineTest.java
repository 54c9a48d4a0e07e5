/*
 * Drives the live camera engine through one preview frame with real-hair coloring in image-buffer
 * mode, using GL shadows and a face tracker that accepts every frame. The test installs the GL
 * host, sets the config's application context, and starts the engine with that tracker. It then
 * fills private fields of the engine's flawless parameters by reflection: an empty makeup
 * dictionary, and a hair parameter with an RGBA color image. After one NV21 frame is posted, it
 * polls pickupRawImage until two images have come out or ten seconds pass, and shuts the engine
 * down before asserting.
 */
package arcsoft.pssg.engineapi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

import testing.HostGl;

/** The live camera engine's threads, over the native stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {HostGl.Gles20.class, HostGl.Utils.class})
public class MirrorEngineTest {
    // Reads a private field declared directly on the owner's runtime class. getDeclaredField does
    // not find inherited fields.
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aRealHairFrameInImageBufferModeIsRendered() throws Exception {
        HostGl.install(RuntimeEnvironment.getApplication());
        APLMakeupConfig.sharedInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        MirrorEngine engine = MirrorEngine.createSelf();
        // Every tracker method reports success and keeps no state, so the engine runs without real
        // face tracking.
        engine.initInCameraOpened(new APLLiveFaceTracking() {
            public boolean init(int mode, Context context, UserData configData) { return true; }
            public boolean process(RawImage previewData, FaceInfo liveFaceInfo) { return true; }
            public void setSelectedPerson(ArrayList<APLPerson> arrayList) { }
            public void uninit() { }
        }, null, RuntimeEnvironment.getApplication());
        Field items = FlawlessParams.class.getDeclaredField("m_dictMakeupItems");
        items.setAccessible(true);
        // The engine's own parameter object gets an empty dictionary, so no makeup items apply to
        // the frame.
        items.set(engine.m_aplFlawlessParam, new MakeupItemDictionary());
        APLRealHairParameter hair = (APLRealHairParameter) field(engine.m_aplFlawlessParam, "m_rhHairParamObj");
        // The hair step gets a 64 x 48 color image that matches the frame size.
        hair.colorImage = RawImage.createBy(64, 48, RawImage.IMAGE_DATA_FMT_RGBA);
        hair.hairColorType = APLHairColor.APLHairColorType.APLHairColorType_Normal;
        // false selects the image-buffer path that this test covers.
        engine.setRHGLOrImgBuffer(false);

        // An NV21 frame needs width*height*3/2 bytes. That is 64*48 = 3072 luma bytes plus 1536
        // interleaved chroma bytes, 4608 in all.
        engine.processPreview(new byte[64 * 48 * 3 / 2], 64, 48, MirrorEngine.ASVL_PAF_NV21, true, 0);

        // The first frame is also queued as a plain copy, which is shown without makeup.
        int shown = 0;
        long end = System.currentTimeMillis() + 10000;
        while (shown < 2 && System.currentTimeMillis() < end) {
            // Polls every 20 ms, and each non-null pickup counts as one shown image.
            Thread.sleep(20);
            shown += engine.pickupRawImage() != null ? 1 : 0;
        }
        engine.unInitInCameraClosed();
        assertEquals(2, shown);
    }
}
