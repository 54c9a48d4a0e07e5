/*
 * Relights the faces in a RawImage with a native FaceRelighter, and keeps a static source image
 * and result image between edits. applyLighting converts the input to ARGB and builds a working
 * image plus an alpha mask from the matting mask. It creates the engine from a bundled model file
 * on first use, then relights one face at a time, with each face's output becoming the input for
 * the next face. It returns a new image, or the same input object when there is nothing to do.
 * setSource copies an image into sourceImage, and commitSource moves that copy into resultImage.
 * clearResult and release free these images and the engine. All of this state is static and shared
 * by every caller.
 */
package app.relight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.apllight.api.APLLightFaceInfo;
import com.jalsario.apllight.api.APLLightParam;

import app.config.MakeupEngine;
import app.edit2.CropState;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import params.BlurParams;
import privinex.FaceRelighter;

public class RelightHelper {
    /**
     * A private copy made by setSource. clearSource destroys it and sets it to null.
     */
    public static RawImage sourceImage;
    /**
     * A copy made by commitSource. It may be the same object as the face session's current or
     * original image, which commitSource checks before destroying it.
     */
    public static RawImage resultImage;

    /**
     * Created on the first applyLighting call that gets this far, and kept until release().
     */
    public static FaceRelighter lightEngine;

    /**
     * Draws a translucent white disc and then a 4dp ring in the app's main colour. The ring's
     * radius is cut by 2dp, half the stroke width, so the stroke stays inside the bitmap. For size
     * 100 the disc has radius 50 and the ring is centred 2dp inside it.
     */
    public static Bitmap createCircleBitmap(Context context, int size) {
        Bitmap targetBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#5fffffff"));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(4));
        paint.setColor(context.getColor(R.color.app_main_color));
        canvas.drawCircle(radius, radius, radius - DensityUtils.dp2px(2), paint);

        return targetBitmap;
    }

    public static RawImage applyLighting(RawImage rawImage, BlurParams lightParam) {
        // check light
        if (!hasLightParams(lightParam)) {
            return rawImage;
        }

        // If the image cannot be resampled to an ARGB bitmap, the input is returned unchanged.
        Bitmap javaBitmap = rawImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        if (javaBitmap == null) {
            return rawImage;
        }

        int imgWidth = rawImage.imageWidth();
        int imgHeight = rawImage.imageHeight();
        // The bitmap is first copied into a temporary image and then converted into targetImage
        // through copyDataFrom. After that, both the temporary image and the bitmap are freed.
        RawImage targetImage = RawImage.createBy(imgWidth, imgHeight, 16);

        RawImage tempRawImage = RawImage.createBy(imgWidth, imgHeight, 18);
        tempRawImage.copyBitmap(javaBitmap);

        targetImage.copyDataFrom(tempRawImage);

        tempRawImage.destroyData();
        ImageUtils.recycleBitmap(javaBitmap);

        // The matting mask is scaled to the image size as ALPHA_8 and copied into its own
        // RawImage. The bitmap is recycled once the copy is made.
        Bitmap mask = BitmapUtil.scaleBitmap(MakeupEngine.mattingMask.getMaskImage(), imgWidth, imgHeight, Bitmap.Config.ALPHA_8);
        RawImage maskImage = RawImage.createBy(imgWidth, imgHeight, 19);
        maskImage.copyDataFrom(mask);
        ImageUtils.recycleBitmap(mask);

        // The model bytes are read once, and the UserData holding them is recycled as soon as the
        // engine has been created.
        if (lightEngine == null) {
            UserData userData = new UserData();
            userData.setData(FileToolkit.readBytes(AIApplication.getInstance(), "threeDlighting/relightNorm_model_27.dat"));
            lightEngine = FaceRelighter.create(userData);
            userData.recycle();
        }

        RawImage outImage = null;
        // Faces whose crop state is all zeros are skipped. This is the same test hasLightParams
        // uses, reversed.
        for (int i = 0; i < MakeupEngine.getFaceCount(); i++) {
            CropState cropState = lightParam.getCropState(i);
            if (cropState.getPageCount() == 0 && cropState.getFrameIndex() == 0
                    && cropState.getPhotoCount() == 0
                    && cropState.getScale() == 0.0f && cropState.getRotation() == 0.0f) {
                continue;
            }
            APLMakeupPublic.APLMakeupFaceSession aplMakeupFaceSession = MakeupEngine.faceSession.getFaceSession(i);
            float[] pts = aplMakeupFaceSession.getAllKeyPoints();
            Rect rect = aplMakeupFaceSession.getFaceRect();
            // Face rects and key points come in the face session's coordinates, so large images
            // need them scaled up. The width ratio is used for both axes. Example: image width
            // 4000 and session width 1000 give a scale of 4, so rect (100,100,200,200) becomes
            // (400,400,800,800).
            if (isLargeImage(rawImage)) {
                // map the face rect and key points onto the full-size image
                float scale = (float) imgWidth / MakeupEngine.faceSession.getImageWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale, 0, 0);
                RectF rectF = new RectF(rect);
                matrix.mapRect(rectF);
                matrix.mapPoints(pts);
                rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            }

            // Scale and rotation are truncated to int. The light's centre point is the centre of
            // the face rect.
            APLLightParam param =
                    APLLightParam.createParamWith(
                            cropState.getFrameIndex(),
                            cropState.getPhotoCount(),
                            cropState.getPageCount(),
                            (int) cropState.getScale(),
                            (int) cropState.getRotation(),
                            new Point(rect.centerX(), rect.centerY()));
            APLLightFaceInfo faceInfo =
                    APLLightFaceInfo.createFaceInfoWith(
                            rect,
                            aplMakeupFaceSession.getRollDegree(),
                            aplMakeupFaceSession.getYawDegree(),
                            aplMakeupFaceSession.getPitchDegree(),
                            pts);

            lightEngine.doPreprocess(targetImage, faceInfo, maskImage);
            outImage = lightEngine.doLightImage(param);
            // For every face except the last, targetImage is replaced by a copy of this output, so
            // the next face is relit on top of the earlier result.
            if (i != MakeupEngine.getFaceCount()-1) {
                if (!targetImage.isDestroyNativeData()) {
                    targetImage.destroyData();
                }
                targetImage = RawImage.createBy(imgWidth, imgHeight, 16);
                targetImage.copyDataFrom(outImage);
            }
        }
        // outImage is non-null only if at least one face was processed. The result is copied into
        // a new RawImage, and the working images are freed, so the caller gets a separate object
        // it owns.
        if (outImage != null) {
            Bitmap outBitmap = outImage.resample2JavaBmp(null);
            RawImage rawImage1 =
                    RawImage.createBy(imgWidth, imgHeight, 5);
            rawImage1.copyBitmap(outBitmap);
            ImageUtils.recycleBitmap(outBitmap);

            if (!targetImage.isDestroyNativeData()) {
                targetImage.destroyData();
            }
            if (!maskImage.isDestroyNativeData()) {
                maskImage.destroyData();
            }
            if (!outImage.isDestroyNativeData()) {
                outImage.destroyData();
            }
            return rawImage1;
        }

        // No face was relit, so only the working buffers are freed and the original input is
        // returned.
        if (!targetImage.isDestroyNativeData()) {
            targetImage.destroyData();
        }
        if (!maskImage.isDestroyNativeData()) {
            maskImage.destroyData();
        }

        return rawImage;
    }

    private static boolean hasLightParams(BlurParams lightParam) {
        // With zero faces there is nothing to relight. Otherwise the result is true as soon as any
        // one face's crop state has a non-zero field.
        if (MakeupEngine.getFaceCount() == 0) {
            return false;
        }
        for (int i = 0; i < MakeupEngine.getFaceCount(); i++) {
            CropState cropState = lightParam.getCropState(i);
            if (cropState.getPageCount() != 0 || cropState.getFrameIndex() != 0
                    || cropState.getPhotoCount() != 0
                    || cropState.getScale() != 0.0f
                    || cropState.getRotation() != 0.0f) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLargeImage(RawImage rawImage) {
        if (rawImage == null) {
            return false;
        }
        // Counts as large when either side is over 2000 pixels. Null counts as not large.
        return rawImage.imageWidth() > 2000 || rawImage.imageHeight() > 2000;
    }

    public static void clearResult() {
        clearSource();
        if (resultImage != null && !resultImage.isDestroyNativeData()) {
            resultImage.destroyData();
            resultImage = null;
        }
    }

    /**
     * Also frees the native engine, so the next applyLighting reloads the model file.
     */
    public static void release() {
        clearResult();

        if (lightEngine != null) {
            lightEngine.release();
            lightEngine = null;
        }
    }

    /**
     * Frees native data but leaves the reference as it is, so callers must set it to null or
     * reassign it.
     */
    private static void destroyImage(RawImage rawImage) {
        if (rawImage != null && !rawImage.isDestroyNativeData()) {
            rawImage.destroyData();
        }
    }

    private static void clearSource() {
        if (sourceImage != null && !sourceImage.isDestroyNativeData()) {
            sourceImage.destroyData();
            sourceImage = null;
        }
    }

    public static void commitSource() {
        if (sourceImage != null && !sourceImage.isDestroyNativeData()) {
            // The old result is destroyed only when it is not the face session's current or
            // original image, since those belong to the session. The source is then copied into a
            // fresh result and freed.
            if (resultImage != MakeupEngine.faceSession.getCurrentImage()
                    && resultImage != MakeupEngine.faceSession.getOriginalImage()) {
                destroyImage(resultImage);
            }

            resultImage =
                    RawImage.createBy(
                            sourceImage.imageWidth(),
                            sourceImage.imageHeight(),
                            5);
            resultImage.copyDataFrom(sourceImage);

            clearSource();
        }
    }

    public static void setSource(RawImage source) {
        // Null, already-destroyed and large images are ignored, and in those cases the previous
        // sourceImage stays in place.
        if (source == null || source.isDestroyNativeData()) {
            return;
        }

        if (isLargeImage(source)) {
            return;
        }

        // The old source is destroyed only when it is not the session's current image, not the
        // result and not the incoming image itself.
        if (sourceImage != MakeupEngine.faceSession.getCurrentImage()) {
            // clear old source
            if (sourceImage != resultImage && sourceImage != source) {
                destroyImage(sourceImage);
            }
        }

        // The source is copied rather than kept, so the caller still owns the image it passed in.
        sourceImage =
                RawImage.createBy(
                        source.imageWidth(), source.imageHeight(), 5);

        sourceImage.copyDataFrom(source);
    }
}
