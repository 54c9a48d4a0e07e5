/*
 * Applies the contour makeup item to each face that has one, splitting its templates four ways:
 * light or shadow side, and whether each cached template is marked new-style. Two contour engines
 * are used, one built with false for old-style templates and one built with true for new-style
 * ones. Both draw in turn onto one shared output image. processResultImageModel resets the
 * per-call fields used by the anonymous face callback, walks the faces through
 * enumerateMakeupedFace, publishes the result, clears the image references and recycles both
 * engines.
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

public class APLProcessStepContour extends APLProcessStep {
    /**
     * Per-call state, reset at the start of processResultImageModel and cleared at its end, so no
     * image outlives a call.
     */
    private boolean success;

    private RawImage outputImageModel;
    private boolean resultImageProcessed;

    private RawImage inputImageModel;

    /**
     * Engine for old-style templates, while mn_contourEngine handles new-style ones. Both are
     * built on first need and recycled at the end of each call.
     */
    private APLContourEngine m_contourEngine;
    private APLContourEngine mn_contourEngine;

    /**
     * Instances come only from createWith.
     */
    private APLProcessStepContour() {
    }

    /**
     * Light templates are looked up with extraTag and shadow ones with secondExtraTag. A template
     * is kept only when its isNewContour flag equals bNewContour. For example, an item whose
     * single light area has a new-style template yields a parameter for (true, true) and null for
     * (true, false). Null is also returned for a null item or one invalid on that side.
     */
    public static APLContourParameter convertContourParam(APLTwiceMultiTemplateColorImpl multiTemplateColorImpl, boolean bLightContour, boolean bNewContour) {
        APLContourParameter contourParameter = null;

        if (multiTemplateColorImpl != null && multiTemplateColorImpl.isValidItemParam(bLightContour)) {
            for(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType : multiTemplateColorImpl.areaTypeKeys(bLightContour)){
                String strTemplateIdentity = multiTemplateColorImpl.templateIdentity(bLightContour,areaType);

                APLLRUCacheObject.APLLRUCacheItemNewContourTemplate itemContourTemplate;
                if(bLightContour){
                    itemContourTemplate = APLProcessParamDataCache.sharedInstance().loadContourLightTemplateDataByTemplateIdentity(areaType,strTemplateIdentity,multiTemplateColorImpl.extraTag());
                }else{
                    itemContourTemplate = APLProcessParamDataCache.sharedInstance().loadContourShadowTemplateDataByTemplateIdentity(areaType,strTemplateIdentity,multiTemplateColorImpl.secondExtraTag());
                }
                APLMakeupColorParamItemImpl colorParamItem = multiTemplateColorImpl.colorParamItem(bLightContour,areaType);

                if(itemContourTemplate!=null && colorParamItem!=null && itemContourTemplate.isNewContour()==bNewContour) {
                    if (contourParameter == null) {
                        contourParameter = new APLContourParameter();
                    }

                    contourParameter.addTemplate(itemContourTemplate.templateImageModel(),itemContourTemplate.maskImageModel(),itemContourTemplate.keyPoints(), colorParamItem.getColorValue(), colorParamItem.getIntensity(),areaType);
                }
            }
        }

        return contourParameter;
    }

    public static APLProcessStepContour createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider processEngineProvider, RecycleRawImgMgr cacheRawImgMgr) {
        APLProcessStepContour step = new APLProcessStepContour();

        step.baseInitWith(processParamInfo, processEngineProvider, cacheRawImgMgr, "Contour");

        return step;
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel imageModel,RawImage inputImageModel) {
        success = true;

        m_contourEngine = null;
        outputImageModel = imageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo,int nFaceIdx, EnumParamPass paramPass) {
                APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
                APLTwiceMultiTemplateColorImpl multiTemplateColorImpl = (APLTwiceMultiTemplateColorImpl) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Contour);
                // Four calls split the item: old-style light and shadow here, new-style light and
                // shadow below.
                APLContourParameter contourParameter_light = convertContourParam(multiTemplateColorImpl, true,false);
                APLContourParameter contourParameter_shadow = convertContourParam(multiTemplateColorImpl, false,false);

                APLContourParameter ncontourParameter_light = convertContourParam(multiTemplateColorImpl, true,true);
                APLContourParameter ncontourParameter_shadow = convertContourParam(multiTemplateColorImpl, false,true);

                // Both engines are built as soon as any of the four parameters exists, even if
                // only one of them will draw.
                if (contourParameter_light != null || contourParameter_shadow != null || ncontourParameter_light!=null || ncontourParameter_shadow!=null) {
                    UDWrapper resourceContent = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_ContourData);
                    if(m_contourEngine==null){
                        m_contourEngine = new APLContourEngine(resourceContent,false);
                    }
                    if(mn_contourEngine==null){
                        mn_contourEngine = new APLContourEngine(resourceContent,true);
                    }


                    // With no caller-supplied target, the first face to draw copies the current
                    // input into a new buffer. If that fails, paramPass.failed ends the walk.
                    if(outputImageModel==null){
                        outputImageModel = createRawImgBy(APLProcessStepContour.this.inputImageModel);
                        if(outputImageModel==null){
                            success = false;
                            paramPass.failed = true;
                            return;
                        }
                    }

                    // The old-style pass runs first and draws in place into outputImageModel.
                    if (contourParameter_light != null || contourParameter_shadow != null) {
                        m_contourEngine.doContour(outputImageModel, faceParamInfo.faceModel(), faceMakeupInfo.faceOutline(), contourParameter_light, contourParameter_shadow, false);
                    }

                    // After a new buffer is created, the old input goes back to the cache and
                    // input becomes the output. The matching check below then finds them equal and
                    // does nothing.
                    if (APLProcessStepContour.this.inputImageModel!=outputImageModel) {
                        saveRawImage(APLProcessStepContour.this.inputImageModel);
                    }
                    APLProcessStepContour.this.inputImageModel = outputImageModel;

                    // The new-style pass draws over the result of the old-style pass on the same
                    // buffer.
                    if (ncontourParameter_light != null || ncontourParameter_shadow != null) {
                        mn_contourEngine.doContour(outputImageModel, faceParamInfo.faceModel(), faceMakeupInfo.faceOutline(), ncontourParameter_light, ncontourParameter_shadow, false);
                    }

                    if (APLProcessStepContour.this.inputImageModel!=outputImageModel) {
                        saveRawImage(APLProcessStepContour.this.inputImageModel);
                    }
                    APLProcessStepContour.this.inputImageModel = outputImageModel;

                    resultImageProcessed = true;

                    // Each parameter's templates are released only after both passes have run.
                    if (contourParameter_light != null) {
                        contourParameter_light.clearTemplates();
                    }
                    if (contourParameter_shadow != null) {
                        contourParameter_shadow.clearTemplates();
                    }

                    if (ncontourParameter_light != null) {
                        ncontourParameter_light.clearTemplates();
                    }
                    if (ncontourParameter_shadow != null) {
                        ncontourParameter_shadow.clearTemplates();
                    }
                }

                if(!success){
                    paramPass.failed = true;
                }
            }
        });



        // On failure, the image held as input is handed back to the cache.
        if(!success){
            saveRawImage(this.inputImageModel);
        }
        //@callback return
        if(success && resultImageProcessed && imageModel.imgData==null){
            imageModel.imgData = outputImageModel;
        }

        outputImageModel = null;
        this.inputImageModel = null;

        //@engine
        if(m_contourEngine != null){
            m_contourEngine.recycle();
            m_contourEngine = null;
        }
        if(mn_contourEngine != null){
            mn_contourEngine.recycle();
            mn_contourEngine = null;
        }

        return success;
    }
}
