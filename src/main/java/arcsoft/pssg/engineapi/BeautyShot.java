/*
 * Drives a native beauty and makeup pipeline. The native instance is created from optional
 * color-table data, and init feeds it a spotlight resource that is loaded once and cached. The
 * processing entry points run either a JPEG buffer or a MirrorEngine's current preview frame
 * through it. Both public processing methods lead into processImageWithMirrorEngine, which reads
 * the engine's makeup, filter, 3D paint and real hair settings, pushes them through native
 * setters, runs one native processing path and frees its per-call resources. Two Java helpers turn
 * a JPEG into a size-prefixed pixel buffer and compress NV21 data to a rotated JPEG.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BeautyShot {

    private static final String TAG = "BeautyShot";
    static {
        MirrorEngine.loadRelatedSoLib();
    }

    private long mNativeInstance;
    private UDWrapper mSpotlightData;

    private native void nativeCreate(long colorTableData);

    private native void nativeSetAnimation(String name,
            String[] faceimagePathes, long mNativenatures);

    private native void nativeSetFrame(int[] pixels, int width, int height,
            int stride, int algorithmType, int array);

    private native void set2DStickInfo(String stickPath, Context context);

    /**
     * A null color table is passed to native as handle 0, and the spotlight resource is left for
     * init to load.
     */
    public BeautyShot(UserData colorTableData) {
        nativeCreate(colorTableData != null ? colorTableData.getHandle() : 0);
        mSpotlightData = null;
    }

    /**
     * mSpotlightData is nulled after recycling, so a second recycle, such as the one finalize
     * makes, frees it only once.
     */
    public void recycle() {
        nativeDestroy();
        if (mSpotlightData != null) {
            mSpotlightData.recycle();
            mSpotlightData = null;
        }
    }

    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private native void nativeDestroy();

    public void setBrightness(int i) {
        nativeSetBrightness(i);
    }

    private native void nativeSetBrightness(int brightness);

    /**
     * Decodes the JPEG and returns its raw pixels behind an 8-byte header that holds width and
     * then height, each little-endian. A 100x50 image decoded at 4 bytes per pixel gives 20000
     * pixel bytes and a 20008-byte result. Returns null when decoding fails.
     */
    public byte[] getJpegRawDataInfo(byte[] picture, int pictureLength) {
        byte[] jniRet = null;
        Bitmap jpegImage = BitmapFactory.decodeByteArray(picture, 0,
                pictureLength);
        if (null == jpegImage) {
            return jniRet;
        }
        int bytesNum = jpegImage.getByteCount();
        ByteBuffer pixels = ByteBuffer.allocate(bytesNum);
        jpegImage.copyPixelsToBuffer(pixels);
        byte[] jpegData = pixels.array();
        int width = jpegImage.getWidth();
        int height = jpegImage.getHeight();

        byte[] widthArray = int2Bytes(width);
        byte[] heightArray = int2Bytes(height);
        jniRet = new byte[bytesNum + 8];
        System.arraycopy(widthArray, 0, jniRet, 0, 4);
        System.arraycopy(heightArray, 0, jniRet, 4, 4);
        System.arraycopy(jpegData, 0, jniRet, 8, bytesNum);
        jpegImage.recycle();
        return jniRet;
    }

    /**
     * Little-endian encoding: 1920 (0x780) becomes the bytes 0x80, 0x07, 0x00, 0x00.
     */
    private static byte[] int2Bytes(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i & 0xFF00) >> 8);
        result[2] = (byte) ((i & 0xFF0000) >> 16);
        // The shift on the top byte sign-extends, but the byte cast keeps only the low 8 bits, so
        // the stored byte is still correct.
        result[3] = (byte) ((i & 0xFF000000) >> 24);
        return result;
    }

    /**
     * The spotlight resource is loaded only while mSpotlightData is null, so repeated init calls
     * reuse the cached copy until recycle frees it. If loading yields null, native receives null.
     */
    public boolean init(int queueCount, Context context) {
        if (null == mSpotlightData) {
            mSpotlightData = APLMakeupConfig
                    .sharedInstance()
                    .resContentProvider
                    .loadResContentByType(
                            APLMakeupAppProvide.APLResContentType.APLResContentType_SPOTLIGHT);
        }
        long colorTableData = nativeInit(queueCount,
                context,
                mSpotlightData != null ? mSpotlightData.getUserData() : null);
        // Returns true when the native init result is 0.
        return 0 == colorTableData;
    }

    private native long nativeInit(int queueCount, Context context,
            UserData spotlightData);

    public void uninit() {
        nativeUninit();
    }

    private native void nativeUninit();

    public byte[] processImageForJpegData(byte[] picture, int pictureLength,
            int previewWidth, int previewHeight, int previewRotation,
            int previewFormat, boolean camera,
            boolean selectFrameID, MirrorEngine makeupEngine) {
        return processImageWithMirrorEngine(picture, pictureLength,
                previewWidth, previewHeight, previewRotation, previewFormat,
                camera, selectFrameID, makeupEngine);
    }

    /**
     * Sets up each enabled effect from makeupEngine on the native side, runs at most one native
     * processing call, then releases what it created. With a null makeupEngine no effect setup
     * happens and the 2D sticker and preview paths are ruled out. In that case only a non-null
     * picture produces a result, and otherwise resultData stays null.
     */
    private byte[] processImageWithMirrorEngine(byte[] picture,
            int pictureLength, int previewWidth, int previewHeight,
            int previewRotation, int previewFormat, boolean camera,
            boolean selectFrameID, MirrorEngine makeupEngine) {
        byte[] resultData = null;
        FlawlessParams flawlessParams = null;
        UDWrapper realHairData = null;
        UDWrapper fp3dRes = null;
        LiveGLAlgThread.FP3DParameter fp3dParameter = null;
        LiveGLAlgThread.FP3DParameter freckleParameter = null;
        GLOffScrnProcessThread glAlgThread = null;
        if (null != makeupEngine) {
            flawlessParams = makeupEngine.m_aplFlawlessParam;
            // Makeup params reach native only when makeup is on. Otherwise flawlessParams becomes
            // null, which sends null to the JPEG path and also skips the real hair step below.
            if (flawlessParams.isDoMakeup()) {
                flawlessParams.updateParam2Native();
            } else {
                flawlessParams = null;
            }

            // Filter type and intensity are pushed to native ahead of processing, and nothing is
            // sent when the live filter is off.
            if (makeupEngine.isDoLiveFilter()) {
                setFilterParam(
                        makeupEngine.filterHandler
                                .getIntensityFilterTypeOrdinal(),
                        makeupEngine.filterHandler
                                .getIntensityFilterIntensity());
            }

            if (makeupEngine.isDoFPaint3D() && null != makeupEngine.mGLAlgProcessor) {                
                // Both parameter objects are filled from the engine, and the offscreen GL thread
                // is created only if at least one of them carries a valid image.
                fp3dParameter = new LiveGLAlgThread.FP3DParameter();
                makeupEngine.getFP3DParameter(fp3dParameter, null);
                freckleParameter = new LiveGLAlgThread.FP3DParameter();
                makeupEngine.getFreckleParameter(freckleParameter, null);
                if(fp3dParameter.hasValidImage()
                        || freckleParameter.hasValidImage()) {                    
                    glAlgThread =new GLOffScrnProcessThread();
                    fp3dRes = APLMakeupConfig
                            .sharedInstance()
                            .resContentProvider
                            .loadResContentByType(
                                    APLMakeupAppProvide.APLResContentType.APLResContentType_FP3DModelData);
                    // If the 3D model data fails to load, the GL thread already exists and is
                    // still destroyed at the end, but no sticker info is set.
                    if(null != fp3dRes && null != fp3dRes.getUserData()){
                        // Sticker resources come from the 3D paint parameter when it has them, and
                        // from the freckle parameter otherwise.
                        FPaint3DStickerRes fp3dStickerRes = fp3dParameter.fp3dRes() != null ? fp3dParameter.fp3dRes() : freckleParameter.fp3dRes();
                        setFP3DStickerInfo(glAlgThread,
                                fp3dRes.getUserData(),
                                fp3dParameter.templateImage(),
                                fp3dStickerRes,
                                fp3dParameter.getIntensity(),
                                freckleParameter.templateImage(),
                                freckleParameter.getIntensity()
                                );
                    }
                }                
            }

            // Real hair reuses the GL thread created for 3D paint when there is one, so at most
            // one offscreen thread exists per call.
            if (null != flawlessParams && flawlessParams.isDoRealHair()) {
                realHairData = APLMakeupConfig
                        .sharedInstance()
                        .resContentProvider
                        .loadResContentByType(
                                APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData);
                if (null != realHairData
                        && null != realHairData.getUserData()) {
                    if (null == glAlgThread) {
                        glAlgThread = new GLOffScrnProcessThread();
                    }
                    APLRealHairParameter realHairParameter = new APLRealHairParameter();
                    flawlessParams.getRealHairParams(realHairParameter);
                    // Shade and light strength are converted by APLRealHairParameter before they
                    // go to native together with its color image.
                    float shadeFloat = realHairParameter.convert2UIShade();
                    float lightStrengthFloat = realHairParameter.convert2AlgLightStrength();
                    setRHParam(realHairParameter.colorImage,
                            shadeFloat, lightStrengthFloat,
                            realHairData.getUserData(),
                            glAlgThread);
                }

            }
        }

        // Choice of path: a 2D sticker with a preview image wins even when picture is non-null.
        // Otherwise a picture takes the JPEG path, or else the engine's preview image takes the
        // preview path, or else the result is null.
        boolean preview2dStickFlag = null != makeupEngine && makeupEngine.isDo2dSticker();
        String realhairCachePath = APLMakeupConfig.sharedInstance().realhairCachePath;
        if (preview2dStickFlag && null != makeupEngine.getPreviewRawImage()) {
            // The 2D path takes its clockwise degree from the preview image itself and passes
            // previewHeight in the rotation slot.
            int cwDegree = makeupEngine.getPreviewRawImage().getCWDegree();
            resultData = nativeProcessImageWith2DStickForPreview(
                    makeupEngine.getPreviewRawImage(),
                    makeupEngine.getPreviewFaceInfo(),
                    previewHeight,
                    cwDegree);
        } else {
            if (null != picture) {
                resultData = nativeProcessImageForJpegData(picture,
                        pictureLength, previewWidth, previewHeight,
                        previewRotation, previewFormat, camera, selectFrameID,
                        flawlessParams,
                        realhairCachePath);
            } else if (null != makeupEngine && null != makeupEngine.getPreviewRawImage()) {
                resultData = nativeProcessImageForPreview(
                        makeupEngine.getPreviewRawImage(),
                        makeupEngine.getPreviewFaceInfo(),
                        previewFormat,
                        camera,
                        selectFrameID,
                        previewHeight,
                        realhairCachePath);
            }
        }

        // Cleanup runs only after the native processing call, because the setters above handed
        // these objects to native code. Each one is released only if this call created it.
        if (null != glAlgThread) {
            glAlgThread.destroyResources();
        }

        if (null != fp3dRes) {
            fp3dRes.recycle();
        }

        if (null != realHairData) {
            realHairData.recycle();
        }
        if(null != fp3dParameter){
            fp3dParameter.clear();
        }
        if(null != freckleParameter){
            freckleParameter.clear();
        }
        return resultData;
    }

    private native byte[] nativeProcessImageWith2DStickForPreview(
            RawImage material,
            FaceInfo preview2dStickFaceInfo, int previewRotation,
            int cwDegree);

    private native byte[] nativeProcessImageForJpegData(byte[] input,
            int pictureLength, int orientation, int width, int height,
            int colorFormatIndex,
            boolean sourceJpegData, boolean makeupFlag,
            FlawlessParams flawlessParams,String realhairCachePath);

    /**
     * Preview variant: with picture null, only the 2D sticker path or the preview path can run.
     * Arguments land one slot later in the shared routine: width fills pictureLength, height fills
     * previewWidth, and previewRotation fills previewHeight, which is the slot both preview paths
     * forward as their rotation. The routine's own rotation gets 0.
     */
    public byte[] processImageForPreviewData(int width, int height,
            int pictureFormat, boolean camera, boolean selectFrameID,
            int previewRotation, MirrorEngine makeupEngine) {
        return processImageWithMirrorEngine(null, width, height,
                previewRotation, 0,
                pictureFormat, camera, selectFrameID, makeupEngine);
    }

    private native byte[] nativeProcessImageForPreview(
            RawImage previewDatas, FaceInfo previewFaceInfo,
            int pictureFormat,
            boolean camera, boolean selectFrameID,
            int previewRotation,String realhairCachePath);

    private native void setFilterParam(final int intensityFilterValue,
            final int currentIntensity);

    private native void setRHParam(RawImage mColorImage,
            float fShade, float lightStregth, UserData userData,
            GLOffScrnProcessThread algThread);

    private native void setFP3DStickerInfo(GLOffScrnProcessThread algThread,
            UserData fp3dStickerTemplate, RawImage imageData,
            FPaint3DStickerRes fp3dStickerRes,
            int eyeIntensity, RawImage freckleImage,int freckleIntensity);

    /**
     * Compresses NV21 data to a JPEG at quality 90. For a nonzero angle it decodes that JPEG,
     * rotates it and encodes it again at quality 90.
     */
    public byte[] saveNV21ToJpeg(byte[] yuv, int width, int height,
            int need2RotateInDegrees) {
        // This class is used to compress a YuvImage object's region into a JPG
        // image
        int stride[] = new int[3];
        // Each row stride is the width rounded up to a multiple of 4, so a width of 638 gives (638
        // + 3) / 4 * 4 = 640.
        stride[0] = (width + 3) / 4 * 4;
        stride[1] = (width + 3) / 4 * 4;
        stride[2] = (width + 3) / 4 * 4;
        YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height,
                stride);

        // converted Picture is saved in the stream
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // write the compressed jpg data from yuvImage to the output stream
        yuvImage.compressToJpeg(
                new android.graphics.Rect(0, 0, width, height), 90, output);

        int degree = need2RotateInDegrees;
        // A zero angle returns the first JPEG as is. Otherwise that output is kept in backArray
        // and the stream is replaced so it can hold the rotated image.
        if (0 != degree) {
            byte[] backArray = output.toByteArray();
            output = new ByteArrayOutputStream();
            // converted Picture is saved in the stream
            Bitmap srcBitmap = BitmapFactory.decodeByteArray(backArray, 0,
                    backArray.length);
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);// the degree which rotated

            // The source crop is the full width by height image, and the matrix rotation decides
            // the output size, so a 90-degree turn swaps width and height.
            Bitmap rotated = Bitmap.createBitmap(srcBitmap, 0, 0, width,
                    height, matrix, false);
            srcBitmap.recycle();
            rotated.compress(
                    Bitmap.CompressFormat.JPEG, 90, output);
            rotated.recycle();
        }

        return output.toByteArray();
    }

}
