/*
 * Renders the face paint item (FacePaint2) onto each made-up face through the native doFp routine,
 * which gets the current image as input and outputImageModel as output. For each face,
 * convertFacePaintParam turns the item into an APLFacePaintParameter from cached template data. A
 * hair mask is taken from the face's mask info or generated with the real-hair engine.
 * processWithParams then passes the face rectangle, roll and outline points to the native call.
 * The face-paint model resource is loaded once per call, shared by all faces and recycled at the
 * end.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLFacePaintParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;

public class APLProcessStepFacePaint extends APLProcessStep {

    // pass values in callback
    protected RawImage inputImageModel;
    protected RawImage outputImageModel;
    protected boolean success;
    protected boolean resultImageProcessed;

    /** Constructor */
    protected APLProcessStepFacePaint() {}

    public static APLProcessStepFacePaint createWith(APLProcessParamInfo param, APLMakeupProcessEngineProvider engineProvider, RecycleRawImgMgr recycler) {
        APLProcessStepFacePaint step = new APLProcessStepFacePaint();
        step.baseInitWith(param, engineProvider, recycler, "FacePaint");
        return step;
    }

    /**
     * Fails when a face with paint lacks mask info or the native render fails. A render failure
     * flags the pass and returns at once. Each successful face chains its output in as the next
     * face's input.
     */
    @Override
    public boolean processResultImageModel(final PSResultImageModel psResultImageModel, RawImage inputImageModel) {
        this.success = true;
        // Loaded before enumeration, even if no face has paint. A null wrapper leads to null user
        // data being passed to the native call.
        final UDWrapper udWrapper = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_FacePaintData);
        final UserData modelUserData = udWrapper != null ? udWrapper.getUserData() : null;
        this.outputImageModel = psResultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        this.resultImageProcessed = false;

        final APLProcessParamInfo paramInfo = this.processParamInfo();
        this.enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int index, EnumParamPass pass) {
                APLFaceMakeupInfo makeupInfo = faceParamInfo.faceMakeupInfo();
                APLMakeupTemplateIntensityItem makeupItem = (APLMakeupTemplateIntensityItem) makeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_FacePaint2);
                APLFacePaintParameter fpParam = APLProcessStepFacePaint.convertFacePaintParam(makeupItem);
                if (fpParam != null) {
                    // A paint item needs the face's mask info; without it the face counts as a
                    // failure and nothing is rendered for it.
                    APLPaintMaskInfo maskInfo = makeupInfo.facePaint2RealHairMaskInfo();
                    if (maskInfo == null) {
                        APLProcessStepFacePaint.this.success = false;
                    } else {
                        RawImage maskImg = maskInfo.getMaskImageModel();
                        // A missing mask image is generated from the source reference image for
                        // this face index, and the step is recycled and the engine reference
                        // released right after. If the step cannot be created, maskImg stays null
                        // and is still set on the parameter.
                        if (maskImg == null) {
                            APLBaseEngine maskGenEngine = APLRealHairEngine.createWith(paramInfo.sourceReferImageModel());
                            APLOriginalMaskGenerateStep maskGenStep = APLOriginalMaskGenerateStep.createWith(maskGenEngine, paramInfo.createRealHairFaceInfoWithFaceIndex(index));
                            if (maskGenStep != null) {
                                maskImg = maskGenStep.generate(maskInfo);
                                maskGenStep.recycle();
                            }
                            if (maskGenEngine != null) {
                                maskGenEngine.releaseRef();
                            }
                        }

                        fpParam.m_hairMaskImage = maskImg;
                        fpParam.m_intensity = makeupItem.intensity();
                        // Created from the current input only when the result model brought no
                        // image.
                        if (APLProcessStepFacePaint.this.outputImageModel == null) {
                            APLProcessStepFacePaint.this.outputImageModel = APLProcessStepFacePaint.this.createRawImgBy(APLProcessStepFacePaint.this.inputImageModel);
                        }

                        // The time is always measured but only printed when assert messages are
                        // enabled.
                        long timeStamp = System.currentTimeMillis();
                        boolean fpSuccess = APLProcessStepFacePaint.processWithParams(APLProcessStepFacePaint.this.inputImageModel, faceParamInfo.faceModel(), makeupInfo.faceOutline(), fpParam, APLProcessStepFacePaint.this.outputImageModel, modelUserData);
                        if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
                            DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("facepaint time: %d ms", System.currentTimeMillis() - timeStamp));
                        }
                        if (!fpSuccess) {
                            APLProcessStepFacePaint.this.success = false;
                            pass.failed = true;
                            return;
                        }
                        // The superseded input goes to saveRawImage unless it is already the
                        // output image; from then on both fields point at the same image.
                        if (APLProcessStepFacePaint.this.inputImageModel != APLProcessStepFacePaint.this.outputImageModel) {
                            APLProcessStepFacePaint.this.saveRawImage(APLProcessStepFacePaint.this.inputImageModel);
                        }
                        APLProcessStepFacePaint.this.inputImageModel = APLProcessStepFacePaint.this.outputImageModel;

                        APLProcessStepFacePaint.this.resultImageProcessed = true;
                    }
                }

                if (!APLProcessStepFacePaint.this.success) {
                    pass.failed = true;
                }
            }
        });

        if (!this.success) {
            this.saveRawImage(this.inputImageModel);
        }
        // When imgData was already set, the native call wrote into that image, so it is left as it
        // is.
        if (this.success && this.resultImageProcessed && psResultImageModel.imgData == null) {
            psResultImageModel.imgData = this.outputImageModel;
        }
        this.outputImageModel = null;
        this.inputImageModel = null;
        // The resource wrapper is released only after all faces are done, since modelUserData came
        // from it and was used by every face.
        if (udWrapper != null) {
            udWrapper.recycle();
        }

        return this.success;
    }

    /**
     * Returns null for a missing or invalid item without asserting. For a valid item a cache miss
     * raises a debug assertion and also returns null, and the caller then treats the face as
     * having no paint.
     */
    protected static APLFacePaintParameter convertFacePaintParam(APLMakeupTemplateIntensityItem makeupItem) {
        if (makeupItem != null && makeupItem.isValidParam()) {
            APLLRUCacheObject.APLLRUCacheItemFacePaint2Template cacheItem = APLProcessParamDataCache.sharedInstance().loadFacePaint2TemplateDataByTemplateIdentity(makeupItem.templateIdentity(), makeupItem.extraTag());
            if (cacheItem == null) {
                DebugAssert.debug_NSParameterAssert(false);
                return null;
            }
            return APLFacePaintParameter.createWith(cacheItem.configData(), cacheItem.templateImageModel(), cacheItem.maskImageModel());
        } else {
            return null;
        }
    }

    /**
     * Guards the native call: a null face model, parameter or outline raises a debug assertion and
     * returns false. The face rectangle is flattened as left, top, right, bottom, so a rect (10,
     * 20, 110, 140) becomes {10, 20, 110, 140}, and the outline is passed as integer key points.
     */
    protected static boolean processWithParams(RawImage inputMatRGBA, APLFaceModel faceModel, APLFaceOutline faceOutline, APLFacePaintParameter fpParam, RawImage outputMatRGBA, UserData modelUserData) {
        if (faceModel == null || fpParam == null || faceOutline == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        } else {
            boolean success = APLProcessStepFacePaint.doFp(inputMatRGBA, new int[] {faceModel.getFaceRect().left, faceModel.getFaceRect().top, faceModel.getFaceRect().right, faceModel.getFaceRect().bottom}, faceModel.getRollDegree(), faceOutline.getAllIntKeyPoints(), fpParam, outputMatRGBA, modelUserData);
            return success;
        }
    }

    /**
     * 美妆渲染
     * @return : true渲染成功，false渲染失败
     */
    private static native boolean doFp(RawImage inputMatRGBA, int[] srcFaceRect, int rollDegree, int[] lip_points5, APLFacePaintParameter params, RawImage outputMatRGBA, UserData modelUserDatas);
}
