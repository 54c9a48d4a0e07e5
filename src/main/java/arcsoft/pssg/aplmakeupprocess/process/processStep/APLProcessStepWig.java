/*
 * Draws a wig onto each made-up face in turn, passing images along so that one face's output
 * becomes the next face's input. For the current face it either starts again from a cached image
 * taken before the wig or saves its present input as that cache, stamped with the dirty checker's
 * version. A hair-piece engine is taken from the engine provider or created, set up through
 * initInputParamOfWigEngine with a template and an optional colour from the shared parameter
 * cache, and released when the pass ends. Images that are replaced go to saveRawImage, and faces
 * without a valid wig item are passed over without failing.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLHairParameter;
import arcsoft.pssg.aplmakeupprocess.APLHairPieceEngine;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStepWig extends APLProcessStep {
    /**
     * Source of the CurWigPrevImage mid-result, which this step both reads as a cache and writes
     * for later passes.
     */
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
    /**
     * Optional; gives the version stamped on the saved pre-wig image, and 0 is used when it is
     * null.
     */
    private APLProcessSourceDirtyChecker m_objDirtyChecker;
    /**
     * Working images for one processResultImageModel call; the anonymous callback updates them,
     * and they are set back to null at the end.
     */
    private RawImage inputImageModel;
    private RawImage outputImageModel;
    /**
     * Held only for one call, reused across faces, and released with releaseRef before the call
     * returns.
     */
    private APLHairPieceEngine hairPieceEngine;
    /**
     * Flags shared between processResultImageModel and its per-face callback.
     */
    private boolean success;
    private boolean resultImageProcessed;

    /**
     * Private so that instances are only built through createWith.
     */
    private APLProcessStepWig() {
    }

    /**
     * Returns null when there is no colour item or the colour template cannot be loaded; otherwise
     * it combines the template identity, the colour image, the intensity and the light intensity.
     */
    private static APLHairParameter.APLHairColorParameter createHairColorParam(APLMakeupColorParamHairItemImpl colorItem, String colorSearchPath) {
        if (null == colorItem)
            return null;

        APLHairColor curHairColor = colorItem.getHairColor();
        APLLRUCacheObject.APLLRUCacheItemHairColor color = APLProcessParamDataCache.sharedInstance().loadHairColorTemplate(curHairColor, colorSearchPath);
        if (null == color)
            return null;

        return APLHairParameter.APLHairColorParameter.createWith(curHairColor.templateIdentity(), color.colorImageModel(), colorItem.getIntensity(),
                                             colorItem.getLightIntensity());
    }

    /**
     * Loads the wig template by identity from the shared cache; a null result makes
     * initInputParamOfWigEngine return false, so the face is left as it is.
     */
    private static APLHairParameter.APLHairTemplateParameter createHairTemplateParam(String templateIdentity, String templateSearchPath) {
        APLLRUCacheObject.APLLRUCacheItemWigTemplate template = APLProcessParamDataCache.sharedInstance().loadWigTemplateDataByTemplateIdentity(templateIdentity, templateSearchPath);
        if (null == template) {
            return null;
        }

        return APLHairParameter.APLHairTemplateParameter.createWith(templateIdentity, template.hairImageModel(), template.hairMaskImageModel(), template.hairStructData());
    }

    public static APLProcessStepWig createWith(APLProcessParamInfo processParamInfo, APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider, APLMakeupProcessEngineProvider engineProvider, APLProcessSourceDirtyChecker dirtyChecker, RecycleRawImgMgr recycleImgMgr) {
        APLProcessStepWig step = new APLProcessStepWig();
        step.baseInitWith(processParamInfo, engineProvider, recycleImgMgr, "Wig");
        step.m_midResultInfoProvider = midResultInfoProvider;
        step.m_objDirtyChecker = dirtyChecker;

        return step;
    }

    /**
     * Returns the stored pre-wig image, or null when there is no provider or no mid-result entry;
     * the entry's raw image may itself be null.
     */
    private RawImage getCacheImgPrevWig() {
        if (m_midResultInfoProvider != null) {
            APLMidResultInfo midResultInfo = m_midResultInfoProvider.getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage);
            if (midResultInfo != null) {
                APLMidResultInfo.AccessMidResultImg midResultImg = new APLMidResultInfo.AccessMidResultImg();
                midResultInfo.getMidResultImage(midResultImg);
                return midResultImg.rawImg;
            }
        }

        return null;
    }


    /**
     * Returns false when the hair item is missing, invalid or not a wig, when the template is
     * missing, when the engine is null or rejects the input, or when it rejects the control
     * points. A colour parameter is built only when hasHairColorEffect is false and the item uses
     * a normal colour; otherwise null is passed as the colour.
     */
    public static boolean initInputParamOfWigEngine(APLHairPieceEngine hairPieceEngine, APLProcessFaceParamInfo faceProcessInfo, RawImage inputRawImg, boolean hasHairColorEffect) {
        APLFaceMakeupInfo faceMakeupInfo = faceProcessInfo.faceMakeupInfo();

        APLMakeupHairItem hairItem = (APLMakeupHairItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Hair);
        if (null == hairItem || !hairItem.isValidParam() || hairItem.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return false;
        }

        APLHairParameter.APLHairTemplateParameter templateParam = createHairTemplateParam(hairItem.getTemplateIdentity(), hairItem.extraTag());
        if (templateParam == null)
            return false;

        APLHairParameter.APLHairColorParameter colorParam = null;
        if (!hasHairColorEffect && hairItem.isNormalColor()) {
            colorParam = createHairColorParam(hairItem.colorParamItem(), hairItem.extraTag());
        }

        // 设置基本图像
        if (null == hairPieceEngine || !hairPieceEngine.setInputImageModel(inputRawImg, faceProcessInfo.faceModel(), faceProcessInfo.faceMakeupInfo().faceOutline(), templateParam, colorParam)) {
            return false;
        }

        // 设置拖动点
        APLWigControlPointsInfo controlPointsInfo = faceProcessInfo.faceMakeupInfo().getWigControlPointsInfo();
        // Control points are optional; setup fails only when they are present and the engine
        // rejects them.
        if (controlPointsInfo != null && !hairPieceEngine.setHairControlPoints(controlPointsInfo.controlPoints()))
            return false;

        return true;
    }

    /**
     * True whenever a pre-wig image is cached, so a later pass can start from it.
     */
    public boolean isHasMidResult() {
        RawImage rawImage = getCacheImgPrevWig();
        return rawImage != null;
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel resultImageModel, RawImage inputImageModel) {
        // Starts true so that a pass with no made-up faces reports success.
        success = true;

        // Read once before the faces are walked; it decides both whether the current face starts
        // again from the cached image and whether the other faces are skipped.
        final RawImage cachedPrevWigImage = getCacheImgPrevWig();

        hairPieceEngine = null;
        outputImageModel = resultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;
        final int curFaceIndex = processParamInfo().curFaceIndex();

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceProcessInfo, int faceIndex, EnumParamPass paramPass) {
                // Reset for each face; every path through the labelled block sets it again before
                // the checks that follow.
                success = false;
                // The labelled block lets each skip condition jump with break to the shared
                // handling after it.
                faceBody:
                {
                    if (cachedPrevWigImage != null) {
                        // With a cache present, only the current face is redrawn and every other
                        // face leaves the images untouched.
                        if (faceIndex != curFaceIndex) {
                            success = true;
                            break faceBody;
                        }
                        else {
                            // The input being replaced is recycled unless it is the output buffer,
                            // which is still needed for the result.
                            if (APLProcessStepWig.this.inputImageModel != outputImageModel)
                                saveRawImage(APLProcessStepWig.this.inputImageModel);
                            APLProcessStepWig.this.inputImageModel = cachedPrevWigImage;
                        }
                    }

                    APLMakeupHairItem hairItem = (APLMakeupHairItem) faceProcessInfo.faceMakeupInfo().
                            getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Hair);

                    if (null == hairItem || !hairItem.isValidParam()) {
                        success = true;
                        break faceBody;
                    }

                    if (hairItem.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
                        success = true;
                        break faceBody;
                    }

                    // 如果没有用缓存的话，获取中间结果，保存当前wig之前的结果
                    if (cachedPrevWigImage == null && curFaceIndex == faceIndex && m_midResultInfoProvider != null) {
                        APLMidResultInfo midResultInfo = m_midResultInfoProvider.getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage);
                        if (midResultInfo != null) {
                            int doVersion = m_objDirtyChecker != null ? m_objDirtyChecker.getCurDoVersion().curVersion() : 0;
                            midResultInfo.updateImage(APLProcessStepWig.this.inputImageModel, doVersion);
                        }
                    }

                    // The engine is obtained for the first face that needs one and is then reused
                    // for later faces in the same call.
                    if (null == hairPieceEngine) {
                        if (engineProvider() != null) {
                            // The WIG engine is retained per face session. If the provider gives
                            // none, a new engine is created; both are released through releaseRef.
                            hairPieceEngine = (APLHairPieceEngine) engineProvider().retainEngine(faceProcessInfo.faceSessionId(), APLMakeupProcessEngineProvider.WIG);
                        }
                        if (hairPieceEngine == null)
                            hairPieceEngine = APLHairPieceEngine.createWith();
                    }

                    // A setup failure is not an error: the face is left unchanged and the pass
                    // goes on.
                    if (!initInputParamOfWigEngine(hairPieceEngine, faceProcessInfo, APLProcessStepWig.this.inputImageModel, false)) {
                        success = true;
                        break faceBody;
                    }

                    // The engine needs an output separate from its input, so a buffer shaped like
                    // the input is created when there is none or when the two are the same object.
                    if (null == outputImageModel || outputImageModel == APLProcessStepWig.this.inputImageModel) {
                        outputImageModel = createRawImgBy(APLProcessStepWig.this.inputImageModel);
                    }

                    // On success the old input is recycled and the output becomes the input for
                    // the next face. On failure the output buffer is recycled and set to null, so
                    // the next face creates a fresh one.
                    if (null != hairPieceEngine && hairPieceEngine.makeResultImage(outputImageModel)) {
                        saveRawImage(APLProcessStepWig.this.inputImageModel);
                        APLProcessStepWig.this.inputImageModel = outputImageModel;
                        resultImageProcessed = true;
                        success = true;
                    }
                    else {
                        saveRawImage(outputImageModel);
                        outputImageModel = null;
                        success = true;
                    }
                }

                if (!success) {
                    paramPass.failed = true;
                }
                else if (!resultImageProcessed && cachedPrevWigImage != null && curFaceIndex == faceIndex) {
                    // 当前人脸未处理出结果时，用缓存的wig之前的图像作为输出
                    if (outputImageModel == null)
                        outputImageModel = createRawImgBy(cachedPrevWigImage);
                    else
                        outputImageModel.copyDataFrom(cachedPrevWigImage);

                    success = outputImageModel != null;
                    if (!success)
                        paramPass.failed = true;
                    resultImageProcessed = success;
                }
            }
        }, true);

        // After a failure the image still held as input is recycled, because it will not be
        // returned.
        if (!success)
            saveRawImage(this.inputImageModel);
        // The result model changes only when some face, or the cache fallback, produced an image.
        if (success && resultImageProcessed) {
            if (resultImageModel.imgData != outputImageModel)
                resultImageModel.imgData = outputImageModel;
        }

        // References are cleared and the engine is released, so the next call starts with no state
        // left over.
        outputImageModel = null;
        this.inputImageModel = null;
        if (hairPieceEngine != null)
            hairPieceEngine.releaseRef();
        hairPieceEngine = null;
        return success;
    }
}
