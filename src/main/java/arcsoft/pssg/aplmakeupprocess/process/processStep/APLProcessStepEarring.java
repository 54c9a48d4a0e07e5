/*
 * Draws earrings onto the result image for each made-up face that carries a valid earring item.
 * processResultImageModel walks the faces through enumerateMakeupedFace. For each face it turns
 * the face outline into points and asks APLEarringEngine for anchor data. It then renders through
 * doEarringEffect on a Java Bitmap copy and copies the rendered pixels into a new RawImage. The
 * four instance fields carry state between the enumeration callback and the surrounding method, so
 * each face is drawn on top of the previous face's result; they are reset at the start and cleared
 * at the end of every call.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringEngine;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringInfo;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLPoint;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

import java.util.ArrayList;

public class APLProcessStepEarring extends APLProcessStep {

    // pass values in callback
    private RawImage inputImageModel;
    /**
     * Holds the latest rendered image. It starts as the result model's imgData and is replaced by
     * a newly created RawImage for each face that renders.
     */
    private RawImage outputImageModel;
    /**
     * Cleared by the first failing face and not set back within the call, so every later face also
     * marks its pass as failed when it reads this shared flag.
     */
    private boolean success;
    /**
     * True once at least one face produced a new image; together with success it decides whether
     * imgData is replaced.
     */
    private boolean resultImageProcessed;

    /** Constructor */
    APLProcessStepEarring() {}

    /**
     * The instantiation method
     * @param param process parameters
     * @param engineProvider the APLMakeupProcessEngineProvider
     * @param recycler RawImage recycler
     * @return APLProcessStepEarring instance
     */
    public static APLProcessStepEarring createWith(APLProcessParamInfo param, APLMakeupProcessEngineProvider engineProvider, RecycleRawImgMgr recycler) {
        APLProcessStepEarring step = new APLProcessStepEarring();
        step.baseInitWith(param, engineProvider, recycler, "Earring");
        return step;
    }

    /**
     * Returns success. A face with no earring item, or an invalid one, leaves the image untouched
     * and does not count as a failure.
     */
    @Override
    public boolean processResultImageModel(PSResultImageModel psResultImageModel, RawImage inputImageModel) {
        success = true;
        outputImageModel = psResultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        this.resultImageProcessed = false;

        this.enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int index, EnumParamPass pass) {
                // The item stored under the earring type is used as an
                // APLMakeupTwiceAccessoryItem; a missing item or one failing isValidParam skips
                // the face.
                APLMakeupTwiceAccessoryItem accessoryItem = (APLMakeupTwiceAccessoryItem) faceParamInfo.faceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Earring);
                if (accessoryItem != null && accessoryItem.isValidParam()) {
                    APLEarringEngine earringEngine = APLEarringEngine.createEarringEngine();
                    if (earringEngine != null) {
                        // The outline comes as a flat x,y float array and each pair becomes one
                        // point. So 6 floats give 3 points, while 5 floats give 2 points because
                        // the break drops the odd trailing value.
                        float[] faceOutlineKeyPointsFloat = faceParamInfo.faceMakeupInfo().faceOutline().getAllKeyPoints();
                        ArrayList<APLPoint> faceOutlineKeyPoints = new ArrayList<APLPoint>();
                        int nOutlineKeyPointSize = faceOutlineKeyPointsFloat.length;
                        for (int i = 0; i < nOutlineKeyPointSize; i += 2) {
                            if (i + 1 < nOutlineKeyPointSize) {
                                faceOutlineKeyPoints.add(APLPoint.createWith(faceOutlineKeyPointsFloat[i], faceOutlineKeyPointsFloat[i + 1]));
                            } else {
                                break;
                            }
                        }
                        APLEarringInfo earringInfo = earringEngine.processEarringWith(faceParamInfo.faceModel(), faceOutlineKeyPoints);

                        // The engine renders on Java Bitmaps, so the current image is resampled
                        // into one first.
                        Bitmap inputBitmap = APLProcessStepEarring.this.inputImageModel.resample2JavaBmp(null);
                        Bitmap outputBitmap = APLProcessStepEarring.this.doEarringEffect(inputBitmap, accessoryItem, earringInfo);
                        boolean outputBitmapCreated = (outputBitmap != inputBitmap);
                        // the input bitmap may be returned unchanged; it is then recycled after copying
                        if (inputBitmap != null && outputBitmapCreated) {
                            inputBitmap.recycle();
                        }
                        // A null result, for example when resampling gave no bitmap and
                        // doEarringEffect handed that null back, marks the step as failed.
                        if (outputBitmap == null) {
                            APLProcessStepEarring.this.success = false;
                        } else {
                            // A new RawImage shaped like the current input receives the bitmap's
                            // pixels, even when the bitmap came back unchanged.
                            APLProcessStepEarring.this.outputImageModel = APLProcessStepEarring.this.createRawImgBy(APLProcessStepEarring.this.inputImageModel);
                            if (APLProcessStepEarring.this.outputImageModel != null) {
                                APLProcessStepEarring.this.outputImageModel.copyBitmap(outputBitmap);
                            }
                            // The bitmap is freed whether or not a RawImage was created to copy it
                            // into.
                            outputBitmap.recycle();
                            if (APLProcessStepEarring.this.outputImageModel == null) {
                                APLProcessStepEarring.this.success = false;
                            } else {
                                // The superseded image goes to saveRawImage; the identity check
                                // keeps the image that is about to become the new input from being
                                // handed over.
                                if (APLProcessStepEarring.this.inputImageModel != APLProcessStepEarring.this.outputImageModel) {
                                    APLProcessStepEarring.this.saveRawImage(APLProcessStepEarring.this.inputImageModel);
                                }
                                APLProcessStepEarring.this.inputImageModel = APLProcessStepEarring.this.outputImageModel;
                                if (APLProcessStepEarring.this.success) {
                                    APLProcessStepEarring.this.resultImageProcessed = true;
                                }
                            }
                        }
                    } else {
                        APLProcessStepEarring.this.success = false;
                    }
                }

                // Because success is shared across faces, a failure on any earlier face flags this
                // pass too.
                if (!APLProcessStepEarring.this.success) {
                    pass.failed = true;
                }
            }
        });

        // On failure, the image currently held as input is passed to saveRawImage. That is the
        // latest chained result, or the caller's input if no face rendered.
        if (!this.success) {
            this.saveRawImage(this.inputImageModel);
        }
        // imgData is replaced whenever a face rendered, whatever it held before.
        if (this.success && this.resultImageProcessed) {
            psResultImageModel.imgData = this.outputImageModel;
        }
        // Dropping the references keeps the step from holding images between calls.
        this.outputImageModel = null;
        this.inputImageModel = null;

        return this.success;
    }

    /**
     * Renders the earring template onto the bitmap and returns the new bitmap. The input bitmap
     * itself comes back whenever something needed is missing: a null bitmap, earring info that is
     * null or whose isRet is false, an uncached template, neither side visible, no engine, or a
     * template that cannot be resampled. The caller detects a render by comparing the returned
     * reference with its input.
     */
    private Bitmap doEarringEffect(Bitmap inputBitmap, APLMakeupTwiceAccessoryItem makeupItem, APLEarringInfo earringInfo) {
        Bitmap outputBitmap = inputBitmap;
        APLMakeupAppProvide.APLResTemplateType templateType = APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Earring;
        APLLRUCacheObject.APLLRUCacheItemAccessoryTemplate templateParams = APLProcessParamDataCache.sharedInstance().loadAccessoryTemplateDataByTemplateIdentity(templateType, makeupItem.getTemplateIdentity());
        if (outputBitmap != null && earringInfo != null && earringInfo.isRet() && templateParams != null && templateParams.getTemplateImageModel() != null) {
            if (!(makeupItem.getParamInfo().getLeftVisible() || makeupItem.getParamInfo().getRightVisible())) {
                return outputBitmap;
            }
            APLEarringEngine earringEngine = APLEarringEngine.createEarringEngine();
            if (earringEngine == null) {
                return outputBitmap;
            }
            // The left placement uses the item's own scale, angle and offset, while the right
            // reads its separate right scale, right angle and R offsets from the param info. Both
            // share the cheek width, the standard paint size and the template size in pixels given
            // as a point.
            Matrix leftMatrix = earringEngine.getEarringMatrix(earringInfo.getLeftEarringAnchor(), makeupItem.getScale(), makeupItem.getAngle(), APLPoint.createWith(makeupItem.getParamInfo().getOffsetX(), makeupItem.getParamInfo().getOffsetY()), earringInfo.getCheekWidth(), makeupItem.getStandardPaintSize(), APLPoint.createWith(templateParams.getTemplateImageModel().imageWidth(), templateParams.getTemplateImageModel().imageHeight()));
            Matrix rightMatrix = earringEngine.getEarringMatrix(earringInfo.getRightEarringAnchor(), makeupItem.getParamInfo().getRightScale(), makeupItem.getParamInfo().getRightAngle(), APLPoint.createWith(makeupItem.getParamInfo().getROffsetX(), makeupItem.getParamInfo().getROffsetY()), earringInfo.getCheekWidth(), makeupItem.getStandardPaintSize(), APLPoint.createWith(templateParams.getTemplateImageModel().imageWidth(), templateParams.getTemplateImageModel().imageHeight()));

            // Both matrices are built even when one side is hidden; the visibility flags are
            // passed to the render call along with them.
            boolean leftVisible = makeupItem.getParamInfo().getLeftVisible();
            boolean rightVisible = makeupItem.getParamInfo().getRightVisible();
            Bitmap earringBitmap = templateParams.getTemplateImageModel().resample2JavaBmp(null);
            if (earringBitmap == null) {
                return outputBitmap;
            }

            outputBitmap = earringEngine.renderEarring(outputBitmap, earringBitmap, leftMatrix, rightMatrix, leftVisible, rightVisible);
            // Only the temporary template bitmap is freed here; the rendered bitmap goes back to
            // the caller, which frees it.
            earringBitmap.recycle();
        }
        return outputBitmap;
    }
}
