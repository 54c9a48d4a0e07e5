/*
 * Applies the bronzer makeup item to every face that has one, drawing with a contour engine into
 * one shared output image. processResultImageModel resets the per-call fields that the anonymous
 * face callback reads and writes, then walks the faces through enumerateMakeupedFace. Afterwards
 * it publishes the result, clears the image references and recycles the engine. If the caller
 * supplied no output, the first face that needs drawing creates one as a copy of the input, and
 * later faces draw onto that same buffer.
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

public class APLProcessStepBronzer extends APLProcessStep {
    /**
     * Per-call state, reset at the start of processResultImageModel and cleared at its end, so the
     * step holds no images between calls.
     */
    private boolean success;

    private RawImage outputImageModel;
    private boolean resultImageProcessed;

    private RawImage inputImageModel;

    /**
     * Built by the first face that needs bronzer and recycled at the end of each call.
     */
    private APLContourEngine mn_contourEngine;

    /**
     * Instances come only from createWith.
     */
    private APLProcessStepBronzer() {
    }

    /**
     * Uses the non-light side of the item. For each area type it loads the template from the
     * shared cache by identity and secondExtraTag, then pairs it with that area's color and
     * intensity. Areas lacking either are skipped. Null comes back for a null or invalid item, or
     * when no area qualified, and the caller then leaves that face alone.
     */
    public static APLContourParameter convertBronzerParam(APLTwiceMultiTemplateColorImpl multiTemplateColorImpl) {
        APLContourParameter contourParameter = null;

        if (multiTemplateColorImpl != null && multiTemplateColorImpl.isValidItemParam(false)) {
            for(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType : multiTemplateColorImpl.areaTypeKeys(false)){
                String strTemplateIdentity = multiTemplateColorImpl.templateIdentity(false,areaType);

                APLLRUCacheObject.APLLRUCacheItemNewContourTemplate itemContourTemplate = APLProcessParamDataCache.sharedInstance().loadBronzerTemplateDataByTemplateIdentity(areaType,strTemplateIdentity,multiTemplateColorImpl.secondExtraTag());
                APLMakeupColorParamItemImpl colorParamItem = multiTemplateColorImpl.colorParamItem(false,areaType);

                if(itemContourTemplate!=null && colorParamItem!=null) {
                    if (contourParameter == null) {
                        contourParameter = new APLContourParameter();
                    }

                    contourParameter.addTemplate(itemContourTemplate.templateImageModel(),itemContourTemplate.maskImageModel(),itemContourTemplate.keyPoints(), colorParamItem.getColorValue(), colorParamItem.getIntensity(),areaType);
                }
            }
        }

        return contourParameter;
    }

    public static APLProcessStepBronzer createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider processEngineProvider, RecycleRawImgMgr cacheRawImgMgr) {
        APLProcessStepBronzer step = new APLProcessStepBronzer();

        step.baseInitWith(processParamInfo, processEngineProvider, cacheRawImgMgr, "Bronzer");

        return step;
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel imageModel,RawImage inputImageModel) {
        success = true;

        outputImageModel = imageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo,int nFaceIdx, EnumParamPass paramPass) {
                APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
                APLTwiceMultiTemplateColorImpl multiTemplateColorImpl = (APLTwiceMultiTemplateColorImpl) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Bronzer);
                APLContourParameter contourParameter = convertBronzerParam(multiTemplateColorImpl);
                if (contourParameter != null) {
                    // Resource content is loaded for each qualifying face, but only the first
                    // one's is used to build the engine.
                    UDWrapper resourceContent = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_ContourData);

                    if(mn_contourEngine==null){
                        mn_contourEngine = new APLContourEngine(resourceContent,true);
                    }

                    // The caller supplied no target, so the first face to draw copies the current
                    // input into a new buffer.
                    if(outputImageModel==null){
                        outputImageModel = createRawImgBy(APLProcessStepBronzer.this.inputImageModel);
                        if(outputImageModel==null){
                            success = false;
                            paramPass.failed = true;
                            // Templates are released before bailing out, and paramPass.failed ends
                            // the walk.
                            contourParameter.clearTemplates();
                            return;
                        }
                    }

                    // The bronzer parameter goes in the slot the contour step uses for shadow,
                    // with null in the light slot.
                    mn_contourEngine.doContour(outputImageModel, faceParamInfo.faceModel(), faceMakeupInfo.faceOutline(),null, contourParameter,true);

                    // Once a new buffer exists, the old input goes back to the recycle cache. From
                    // then on input and output are the same image, so later faces skip this.
                    if (APLProcessStepBronzer.this.inputImageModel!=outputImageModel) {
                        saveRawImage(APLProcessStepBronzer.this.inputImageModel);
                    }
                    APLProcessStepBronzer.this.inputImageModel = outputImageModel;
                    resultImageProcessed = true;

                    contourParameter.clearTemplates();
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
       //


        outputImageModel = null;
        this.inputImageModel = null;

        //@engine
        if(mn_contourEngine != null){
            mn_contourEngine.recycle();
            mn_contourEngine = null;
        }

        return success;
    }
}
