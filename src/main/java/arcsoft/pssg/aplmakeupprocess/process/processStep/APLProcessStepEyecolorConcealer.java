/*
 * Applies the eye colour concealer, which has a light side and a shadow side, to every made-up
 * face that carries one. For each face, convertEyecolorConcealerParam builds one
 * APLContourParameter per side from cached templates and colour settings. The contour engine then
 * applies both to outputImageModel. The engine and the working images live in instance fields
 * shared with the enumeration callback. The engine is created on the first face that needs it and
 * recycled at the end of the call, and the image fields are reset on entry and cleared on exit.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.pssg.aplmakeupprocess.APLContourEngine;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

import java.util.Iterator;

public class APLProcessStepEyecolorConcealer extends APLProcessStep {

    /**
     * Created on demand from the contour resource data and reused for every face within one call;
     * it is null outside a call.
     */
    private APLContourEngine m_EyecolorConcealer;

    // pass values in callback
    private RawImage inputImageModel;
    /**
     * Image the contour is applied to. It starts as the result model's imgData and is created from
     * the input only when that is null.
     */
    private RawImage outputImageModel;
    private boolean success;
    private boolean resultImageProcessed;

    private APLProcessStepEyecolorConcealer() {

    }

    public static APLProcessStepEyecolorConcealer createWith(APLProcessParamInfo param, APLMakeupProcessEngineProvider engineProvider, RecycleRawImgMgr recycler) {
        APLProcessStepEyecolorConcealer step = new APLProcessStepEyecolorConcealer();
        step.baseInitWith(param, engineProvider, recycler, "eyecolorConcealer");
        return step;
    }

    /**
     * Fails only when a face cannot get an output image. Faces whose item yields neither a light
     * nor a shadow parameter are skipped without failing.
     */
    @Override
    public boolean processResultImageModel(PSResultImageModel psResultImageModel, RawImage inputImageModel) {
        this.success = true;
        this.m_EyecolorConcealer = null;
        this.outputImageModel = psResultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        this.resultImageProcessed = false;

        this.enumerateMakeupedFace(new EnumMakeupedFaceCallback() {

            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int index, EnumParamPass pass) {
                APLFaceMakeupInfo makeupInfo = faceParamInfo.faceMakeupInfo();
                APLTwiceMultiTemplateColorImpl makeupItem = (APLTwiceMultiTemplateColorImpl) makeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer);

                // Each side gives null when the item is missing or that side is invalid, so one
                // valid side is enough to draw.
                APLContourParameter lightContourParam = convertEyecolorConcealerParam(makeupItem, true);
                APLContourParameter shadowContourParam = convertEyecolorConcealerParam(makeupItem, false);

                if (lightContourParam != null || shadowContourParam != null) {

                    if (APLProcessStepEyecolorConcealer.this.m_EyecolorConcealer == null) {
                        UDWrapper udWrapper = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_ContourData);
                        APLProcessStepEyecolorConcealer.this.m_EyecolorConcealer = new APLContourEngine(udWrapper, true);
                    }

                    // Only the first drawing face can need a new image; after it, outputImageModel
                    // stays set for the rest of the call.
                    if (APLProcessStepEyecolorConcealer.this.outputImageModel == null) {
                        APLProcessStepEyecolorConcealer.this.outputImageModel = APLProcessStepEyecolorConcealer.this.createRawImgBy(APLProcessStepEyecolorConcealer.this.inputImageModel);
                        if (APLProcessStepEyecolorConcealer.this.outputImageModel == null) {
                            APLProcessStepEyecolorConcealer.this.success = false;
                            pass.failed = true;
                            return;
                        }
                    }

                    // Only outputImageModel is passed to doContour, not inputImageModel, so every
                    // face is applied to that one image.
                    APLProcessStepEyecolorConcealer.this.m_EyecolorConcealer.doContour(APLProcessStepEyecolorConcealer.this.outputImageModel, faceParamInfo.faceModel(), makeupInfo.faceOutline(), lightContourParam, shadowContourParam, true);

                    // After the first drawing face, input and output are the same object, so the
                    // caller's input reaches saveRawImage at most once here.
                    if (APLProcessStepEyecolorConcealer.this.inputImageModel != APLProcessStepEyecolorConcealer.this.outputImageModel) {
                        APLProcessStepEyecolorConcealer.this.saveRawImage(APLProcessStepEyecolorConcealer.this.inputImageModel);
                    }
                    APLProcessStepEyecolorConcealer.this.inputImageModel = APLProcessStepEyecolorConcealer.this.outputImageModel;

                    APLProcessStepEyecolorConcealer.this.resultImageProcessed = true;
                    // Template references are released after each face, since new parameters are
                    // built for the next face.
                    if (lightContourParam != null) {
                        lightContourParam.clearTemplates();
                    }
                    if (shadowContourParam != null) {
                        shadowContourParam.clearTemplates();
                    }
                }

                if (!APLProcessStepEyecolorConcealer.this.success) {
                    pass.failed = true;
                }
            }
        });

        if (!this.success) {
            this.saveRawImage(this.inputImageModel);
        }
        // When imgData was already set, the contours were applied to that very image, so it is
        // left as it is.
        if (this.success && this.resultImageProcessed && psResultImageModel.imgData == null) {
            psResultImageModel.imgData = this.outputImageModel;
        }

        this.outputImageModel = null;
        this.inputImageModel = null;
        // The engine is recycled at the end of each call, and the next call creates a new one if
        // any face needs it.
        if (this.m_EyecolorConcealer != null) {
            this.m_EyecolorConcealer.recycle();
            this.m_EyecolorConcealer = null;
        }
        return this.success;
    }

    /**
     * Builds the contour parameter for one side. The light side uses extraTag and the light
     * template cache, and the shadow side uses secondExtraTag and the shadow cache. An area is
     * added only when both its cached template and its colour item exist, so the result may hold
     * no templates at all. Null is returned only for a missing item or an invalid side.
     */
    public static APLContourParameter convertEyecolorConcealerParam(APLTwiceMultiTemplateColorImpl makeupItem, boolean isLight) {
        if (makeupItem != null && makeupItem.isValidItemParam(isLight)) {
            APLContourParameter contourParam = new APLContourParameter();

            Iterator<APLItemsEditSessionInterface.APLMakeupContourAreaType> iterator = makeupItem.areaTypeKeys(isLight).iterator();
            while (iterator.hasNext()) {
                APLItemsEditSessionInterface.APLMakeupContourAreaType contourAreaType = iterator.next();
                String extraTag;
                String templateIdentity = makeupItem.templateIdentity(isLight, contourAreaType);
                APLLRUCacheObject.APLLRUCacheItemContourTemplate cacheItem;
                if (isLight) {
                    extraTag = makeupItem.extraTag();
                    cacheItem = APLProcessParamDataCache.sharedInstance().loadEyecolorConcealerLightTemplateDataByTemplateIdentity(contourAreaType, templateIdentity, extraTag);
                } else {
                    extraTag = makeupItem.secondExtraTag();
                    cacheItem = APLProcessParamDataCache.sharedInstance().loadEyecolorConcealerShadowTemplateDataByTemplateIdentity(contourAreaType, templateIdentity, extraTag);
                }
                APLMakeupColorParamItemImpl paramItem = makeupItem.colorParamItem(isLight, contourAreaType);
                if (cacheItem != null && paramItem != null) {
                    contourParam.addTemplate(cacheItem.templateImageModel(), cacheItem.maskImageModel(), cacheItem.keyPoints(), paramItem.getColorValue(), paramItem.getIntensity(), contourAreaType);
                }
            }

            return contourParam;
        } else {
            return null;
        }
    }
}
