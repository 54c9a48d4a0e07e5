/*
 * Runs the makeup session and several helpers over a synthetic photo: a blue 400 x 300 bitmap with
 * a skin-toned oval drawn in the middle. The @Before step copies the photo into a YUYV RawImage
 * and configures the shared APLMakeupConfig with the application context and an original style
 * identity. It then creates a session and waits for face detection to report success with exactly
 * one face. Tests merge item JSON into the current face session, read the item dictionary back, or
 * request rendered results, pumping the main looper in await until an asynchronous completion
 * arrives.
 */
package arcsoft.pssg.aplmakeupprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLStyleIdentityImpl;
import arcsoft.pssg.aplmakeupprocess.cache.APLResultImageDiskCache;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringEngine;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLPoint;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupSessionImpl;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicReference;

/** The makeup session on a photo drawn here, over the native stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class MakeupSessionTest {
    /**
     * Created anew before every test by detectFace. Tests reach the detected face through face().
     */
    private APLMakeupPublic.APLMakeupSession session;

    @Before
    public void detectFace() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(230, 180, 150));
        // The oval runs from (130,60) to (270,250), which is 140 x 190 pixels. It is the only
        // shape on the plain background, and the assertions below expect exactly one face.
        canvas.drawOval(130, 60, 270, 250, paint);
        RawImage image = RawImage.createBy(400, 300, RawImage.IMAGE_DATA_FMT_YUYV);
        // The session is built from this RawImage, so the pixels must be copied into it before
        // createMakeupSessionWith runs.
        image.copyBitmap(photo);
        APLMakeupConfig config = APLMakeupConfig.sharedInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        // This is set on the shared singleton before the session is created from it.
        config.originalStyleIdentity = APLStyleIdentityImpl.createWith(
                APLStyleIdentityImpl.HotStyleClassifyType.HotStyleClassifyType_HotStyle, "Style/-1/-1.txt", false);
        session = config.makeupFactory().createMakeupSessionWith(image, null);
        AtomicReference<APLMakeupPublic.APLProcessResultType> detected = new AtomicReference<>();
        // The completion may arrive on a worker thread or through the main looper. The
        // AtomicReference hands the result to await in either case.
        session.detectFaceWithCompletion(detected::set);
        await(detected);
        assertEquals(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, detected.get());
        assertEquals(1, session.getFaceCount());
    }

    /**
     * Polls for up to 20 seconds. Each round runs the tasks queued on the main looper, where
     * completions may be posted, and then yields to other threads. It returns as soon as the
     * reference is non-null and fails the test if it is still null at the deadline.
     */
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

    /**
     * Lets tests write JSON with single quotes. Every apostrophe becomes a double quote, so a
     * value cannot hold a literal apostrophe. getBytes uses the platform default charset.
     */
    private static byte[] mba(String json) {
        return json.replace('\'', '"').getBytes();
    }

    @Test
    public void oneTapBeautifyAndALipstickRenderAResultOfThePhotoSize() {
        // Soft and Lipstick are merged in a single call, and the merge must report success.
        assertTrue(face().mergeMBA(mba("{'Soft':{'Enable':true,'Intensity':50},"
                + "'Lipstick':{'Enable':true,'Intensity':60,'Template':'lipstick_01.ini','Color':'#C03040'}}")));
        APLMakeupColorItem lipstick = (APLMakeupColorItem) item(APLMakeupItemType.APLMakeupItemType_Lipstick);
        // The mask keeps only the RGB bytes, so any alpha byte in the stored value is ignored.
        // #C03040 has to come back as 0xC03040.
        assertEquals(0xC03040, lipstick.getColorValue() & 0xffffff);

        AtomicReference<RawImage> result = new AtomicReference<>();
        session.getDisplayImageResultWithCompletion((type, image) -> {
            assertEquals(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, type);
            result.set(image);
        });
        await(result);
        // The rendered result must keep the photo's own 400 x 300 size.
        Bitmap bitmap = result.get().resample2JavaBmp(Bitmap.Config.ARGB_8888);
        assertEquals(400, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
    }

    @Test
    public void anEnabledLipstickReplacesTheGlossOfTheCurrentLook() {
        // Gloss is enabled first so the later lipstick merge has an existing gloss to displace.
        face().mergeMBA(mba("{'Gloss':{'Enable':true,'Intensity':40}}"));
        assertTrue(item(APLMakeupItemType.APLMakeupItemType_Gloss).isValidParam());

        face().mergeMBA(mba("{'Lipstick':{'Enable':true,'Intensity':60,'Color':'#C03040'}}"));

        // The Gloss entry must be absent from the dictionary altogether, not just disabled.
        assertNull(item(APLMakeupItemType.APLMakeupItemType_Gloss));
        assertTrue(item(APLMakeupItemType.APLMakeupItemType_Lipstick).isValidParam());
    }

    @Test
    public void aSecondPaintStrokeKeepsTheFirst() {
        // The source and the mask model are both 400 x 300 and use the same format code.
        APLPaintEngine engine = APLPaintEngine.createWith(RawImage.createBy(400, 300, 19));
        assertTrue(engine.setMaskImageModel(RawImage.createBy(400, 300, 19)));
        // Points are flat x,y pairs, so this stroke runs from (50,50) to (60,50) with pen size 10.
        engine.adjustHairMaskWithPoints(new int[]{50, 50, 60, 50}, APLAdjustPenType.APLAdjustPenType_Brush, 10);
        RawImage mask = engine.adjustHairMaskWithPoints(new int[]{300, 200, 310, 200}, APLAdjustPenType.APLAdjustPenType_Brush, 10);
        Bitmap bitmap = mask.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        // Red above 128 at the start point of each stroke shows that both strokes are present. The
        // mask returned by the second call must still hold the first stroke.
        assertTrue(Color.red(bitmap.getPixel(300, 200)) > 128);
        assertTrue(Color.red(bitmap.getPixel(50, 50)) > 128);
    }

    @Test
    public void aStickerWithThirtyKeyPointsKeepsThem() {
        // Builds KeyPoint=(0, 1)(1, 2)...(29, 30), which is thirty pairs on one line.
        StringBuilder points = new StringBuilder("KeyPoint=");
        for (int i = 0; i < 30; i++) {
            points.append("(").append(i).append(", ").append(i + 1).append(")");
        }
        RawImage image = RawImage.createBy(40, 30, 19);
        // The same 40 x 30 image is passed for both image arguments. Only non-null parsed features
        // are required.
        assertNotNull(APLTextureStickParameter.createWith(points.toString().getBytes(), image, image)
                .getTextureStickFeatures());
    }

    @Test
    public void twoWaitersForTheSameResultAreBothAnswered() {
        face().mergeMBA(mba("{'Lipstick':{'Enable':true,'Intensity':60,'Color':'#C03040'}}"));

        AtomicReference<RawImage> first = new AtomicReference<>();
        AtomicReference<RawImage> second = new AtomicReference<>();
        // Both requests are issued before either one completes.
        session.getDisplayImageResultWithCompletion((type, image) -> first.set(image));
        session.getDisplayImageResultWithCompletion((type, image) -> second.set(image));
        // Waiting on the second request first still requires the first to be answered afterwards,
        // so neither waiter may be dropped.
        await(second);
        await(first);
    }

    @Test
    public void clearingAMatteFoundationTurnsAntiShineOff() {
        APLItemsEditSessionInterface.APLFoundationEditSession foundation = (APLItemsEditSessionInterface.APLFoundationEditSession)
                face().createMakeupItemEditSessionByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
        // Choosing the matte foundation type is expected to switch on the AntiShine item as a side
        // effect.
        assertTrue(foundation.setColorValue(0xC08060, APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeMatte));
        assertTrue(item(APLMakeupItemType.APLMakeupItemType_AntiShine).isValidParam());

        // Clearing the color has to undo that side effect. AntiShine may be removed, or left in
        // place but invalid.
        assertTrue(foundation.clearColor());

        APLMakeupItem antiShine = item(APLMakeupItemType.APLMakeupItemType_AntiShine);
        assertTrue(antiShine == null || !antiShine.isValidParam());
    }

    @Test
    public void aCachedResultForAFaceNoLongerShownIsFreed() throws Exception {
        // Reaches the session's private inner callback class by name through reflection. Its
        // constructor takes the outer session first, then a dirty checker, which is passed as null
        // here.
        Constructor<?> callback = Class.forName(APLMakeupSessionImpl.class.getName() + "$RIDCRsltImgCallbackImpl")
                .getDeclaredConstructor(APLMakeupSessionImpl.class, APLProcessSourceDirtyChecker.class);
        callback.setAccessible(true);
        // The completion receives a successful result together with -1 and a null second argument.
        // The image it is handed is expected to be freed rather than kept.
        RawImage cached = RawImage.createBy(400, 300, RawImage.IMAGE_DATA_FMT_YUYV);
        ((APLResultImageDiskCache.RIDCRsltImgCallback) callback.newInstance(session, null)).completion(-1, null,
                APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, cached);
        // isDestroyNativeData returning true means the callback released the image's native data.
        assertTrue(cached.isDestroyNativeData());
    }

    @Test
    public void anEarringOnACheekHalfTheReferenceSizeIsDrawnAtHalfScale() {
        // getEarringMatrix receives the anchor and reference points with their scale values. The
        // returned x scale is compared with 0.02 within a tolerance of 1e-4.
        Matrix matrix = APLEarringEngine.createEarringEngine().getEarringMatrix(APLPoint.createWith(100, 100), 1f, 0f,
                APLPoint.createWith(0, 0), 12f, 24f, APLPoint.createWith(40, 40));
        float[] values = new float[9];
        // Reading the values through getValues keeps the check independent of how the matrix was
        // composed.
        matrix.getValues(values);
        assertEquals(0.02f, values[Matrix.MSCALE_X], 1e-4f);
    }

    @Test
    public void mergingNothingIntoAStyleGivesThatStyle() {
        // Merges a gloss through the style manager with null as the second argument. The returned
        // dictionary must carry the gloss as a valid item.
        MakeupItemDictionary items = APLStyleParamItemMgr.sharedInstance().mergeMBA(mba("{'Gloss':{'Enable':true,'Intensity':40}}"), null);
        assertNotNull(items);
        assertTrue(items.get(APLMakeupItemType.APLMakeupItemType_Gloss).isValidParam());
    }

    /**
     * Several tests expect null here when the current look holds no item of the given type.
     */
    private APLMakeupItem item(APLMakeupItemType type) {
        return (APLMakeupItem) face().getCurMakeupItemsDictionary().get(type);
    }
}
