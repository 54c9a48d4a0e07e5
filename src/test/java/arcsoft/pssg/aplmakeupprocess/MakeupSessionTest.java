package arcsoft.pssg.aplmakeupprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLStyleIdentityImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

/** The makeup session on a photo drawn here, over the native stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class MakeupSessionTest {
    private APLMakeupPublic.APLMakeupSession session;

    @Before
    public void detectFace() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawOval(130, 60, 270, 250, paint);
        RawImage image = RawImage.createBy(400, 300, RawImage.IMAGE_DATA_FMT_YUYV);
        image.copyBitmap(photo);
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        config.originalStyleIdentity = APLStyleIdentityImpl.createWith(
                APLStyleIdentityImpl.HotStyleClassifyType.HotStyleClassifyType_HotStyle, "Style/-1/-1.txt", false);
        session = config.makeupFactory().createMakeupSessionWith(image, null);
        AtomicReference<APLMakeupPublic.APLProcessResultType> detected = new AtomicReference<>();
        session.detectFaceWithCompletion(detected::set);
        await(detected);
        assertEquals(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, detected.get());
        assertEquals(1, session.getFaceCount());
    }

    private static void await(AtomicReference<?> result) {
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no answer from the engine", result.get());
    }

    private APLMakeupPublic.APLMakeupFaceSession face() {
        return session.getCurrentFaceSession();
    }

    private static byte[] mba(String json) {
        return json.replace('\'', '"').getBytes();
    }

    @Test
    public void oneTapBeautifyAndALipstickRenderAResultOfThePhotoSize() {
        assertTrue(face().mergeMBA(mba("{'Soft':{'Enable':true,'Intensity':50},"
                + "'Lipstick':{'Enable':true,'Intensity':60,'Template':'lipstick_01.ini','Color':'#C03040'}}")));
        APLMakeupColorItem lipstick = (APLMakeupColorItem) item(APLMakeupItemType.APLMakeupItemType_Lipstick);
        assertEquals(0xC03040, lipstick.getColorValue() & 0xffffff);

        AtomicReference<RawImage> result = new AtomicReference<>();
        session.getDisplayImageResultWithCompletion((type, image) -> {
            assertEquals(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, type);
            result.set(image);
        });
        await(result);
        Bitmap bitmap = result.get().resample2JavaBmp(Bitmap.Config.ARGB_8888);
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void anEnabledLipstickReplacesTheGlossOfTheCurrentLook() {
        face().mergeMBA(mba("{'Gloss':{'Enable':true,'Intensity':40}}"));
        assertTrue(item(APLMakeupItemType.APLMakeupItemType_Gloss).isValidParam());

        face().mergeMBA(mba("{'Lipstick':{'Enable':true,'Intensity':60,'Color':'#C03040'}}"));

        assertNull(item(APLMakeupItemType.APLMakeupItemType_Gloss));
        assertTrue(item(APLMakeupItemType.APLMakeupItemType_Lipstick).isValidParam());
    }

    private APLMakeupItem item(APLMakeupItemType type) {
        return (APLMakeupItem) face().getCurMakeupItemsDictionary().get(type);
    }
}
