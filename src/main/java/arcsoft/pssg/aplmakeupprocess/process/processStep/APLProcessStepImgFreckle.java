/*
 * Applies a freckle face-paint template to every made-up face that has a valid ImgFreckle item,
 * chaining images so each face is painted on top of the previous face's result.
 * processResultImageModel loads the shared face-paint model data once per call. For each face it
 * turns the item into a face-paint parameter through the template cache, finds or generates a hair
 * mask, and calls the inherited processWithParams. The fields success, inputImageModel,
 * outputImageModel and resultImageProcessed are reset at the start of each call, shared with the
 * per-face callback, and cleared at the end. Instances come from createWith because the
 * constructor is private.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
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

@SuppressWarnings("ALL")
public class APLProcessStepImgFreckle extends APLProcessStepFacePaint {

    private APLProcessStepImgFreckle() {

    }

    /**
     * Returns null for a missing or invalid item, or when the cache has no template for the item's
     * template identity and extra tag; the debug assert flags only that cache miss. Otherwise the
     * parameter bundles the template's config data, template image and mask image.
     */
    private static APLFacePaintParameter convertFreckleParam( APLMakeupTemplateIntensityItem item ) {
        if ( null == item || !item.isValidParam () ) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemFacePaint2Template fpTemplate = APLProcessParamDataCache.sharedInstance ().
                loadImgFreckleTemplateDataByTemplateIdentity ( item.templateIdentity (), item.extraTag () );
        if ( fpTemplate == null ) {
            DebugAssert.debug_NSParameterAssert ( false );
            return null;
        }

        APLFacePaintParameter facePaintParam = APLFacePaintParameter.createWith (
                fpTemplate.configData (), fpTemplate.templateImageModel (), fpTemplate.maskImageModel () );
        return facePaintParam;
    }

    public static APLProcessStepImgFreckle createWith ( APLProcessParamInfo paramInfo, APLMakeupProcessEngineProvider engineProvider,
                                                     RecycleRawImgMgr recycleRawImgMgr ) {
        APLProcessStepImgFreckle step = new APLProcessStepImgFreckle ();
        step.baseInitWith ( paramInfo, engineProvider, recycleRawImgMgr, "Freckle" );
        return step;
    }

    @Override
    public boolean processResultImageModel ( final PSResultImageModel psRsltImg, final RawImage inputImageModel ) {
        // success starts true and is cleared by any face whose freckle item lacks mask info or
        // fails to paint; faces without a usable freckle item leave it unchanged.
        success = true;
        UDWrapper fpModelDataWrapper = APLMakeupConfig.sharedInstance().resContentProvider.
                loadResContentByType ( APLMakeupAppProvide.APLResContentType.APLResContentType_FacePaintData );
        // fpModelData may be null when the resource provider returns no wrapper, and it is passed
        // to processWithParams as it is.
        final UserData fpModelData = null == fpModelDataWrapper ? null : fpModelDataWrapper.getUserData ();
        // A buffer the caller placed in psRsltImg.imgData is painted into directly; when there is
        // none, one is created lazily for the first face that gets painted.
        outputImageModel = psRsltImg.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;
        final APLProcessParamInfo paramInfo = processParamInfo ();
        enumerateMakeupedFace ( new EnumMakeupedFaceCallback() {
            @Override
            public void callback ( APLProcessFaceParamInfo processFaceParamInfo, int faceIdx, EnumParamPass enumParamPass  ) {
                APLFaceMakeupInfo faceMakeupInfo = processFaceParamInfo.faceMakeupInfo ();
                APLMakeupTemplateIntensityItem imgFreckleItem = ( APLMakeupTemplateIntensityItem ) faceMakeupInfo.getMakeupItemByItemType
                        ( APLMakeupItemType.APLMakeupItemType_ImgFreckle );
                APLFacePaintParameter facePaintParam = convertFreckleParam ( imgFreckleItem );
                if ( null != facePaintParam ) {
                    APLPaintMaskInfo fp2RhMaskInfo = faceMakeupInfo.facePaint2RealHairMaskInfo ();
                    // A valid freckle item with no face-paint-to-real-hair mask info counts as a
                    // failure for the whole step.
                    if ( null == fp2RhMaskInfo ) {
                        success = false;
                    }
                    else {
                        RawImage maskImageModel = fp2RhMaskInfo.getMaskImageModel ();
                        // With no stored mask image, a temporary real-hair engine built from the
                        // source reference image generates one for this face index, and both the
                        // step and the engine are released straight away; the mask stays null if
                        // the generate step cannot be created.
                        if ( null == maskImageModel ) {
                            APLBaseEngine realHairEngine = APLRealHairEngine.createWith ( paramInfo.sourceReferImageModel () );
                            APLOriginalMaskGenerateStep maskGenerateStep = APLOriginalMaskGenerateStep.createWith ( realHairEngine,
                                    paramInfo.createRealHairFaceInfoWithFaceIndex ( faceIdx ) );
                            if ( null != maskGenerateStep ) {
                                maskImageModel = maskGenerateStep.generate ( fp2RhMaskInfo );
                                maskGenerateStep.recycle ();
                            }
                            if ( null != realHairEngine ) {
                                realHairEngine.releaseRef ();
                            }
                        }
                        facePaintParam.m_hairMaskImage = maskImageModel;
                        facePaintParam.m_intensity = imgFreckleItem.intensity ();
                        if ( null == outputImageModel ) {
                            outputImageModel = createRawImgBy ( APLProcessStepImgFreckle.this.inputImageModel );
                        }
                        final long startTimestamp = System.currentTimeMillis ();
                        // Paints from the current input into the output; the first face reads the
                        // caller's image and each later face reads the previous face's output, so
                        // the effects build up.
                        boolean painted = APLProcessStepFacePaint.processWithParams ( APLProcessStepImgFreckle.this.inputImageModel, processFaceParamInfo.faceModel (), faceMakeupInfo.faceOutline (),
                                facePaintParam, APLProcessStepImgFreckle.this.outputImageModel, fpModelData
                        );
                        if ( APLMakeupConfig.sharedInstance ().isOutputAssertMsg () ) {
                            DebugAssert.debug_outputMessage ( DataStyleParser.ENStrFormat ( "freckle time: %d ms", System.currentTimeMillis () - startTimestamp ) );
                        }
                        // Returns before the input/output swap, so a failed face never becomes the
                        // input for the next one.
                        if ( !painted ) {
                            success = false;
                            enumParamPass.failed = true;
                            return;
                        }
                        // When the output is a separate buffer, the old input goes to saveRawImage
                        // before the output takes its place; when they are the same object,
                        // nothing is handed over.
                        if ( APLProcessStepImgFreckle.this.inputImageModel != outputImageModel ) {
                            saveRawImage ( APLProcessStepImgFreckle.this.inputImageModel );
                        }
                        APLProcessStepImgFreckle.this.inputImageModel = outputImageModel;
                        resultImageProcessed = true;
                    }
                }
                if ( !success ) {
                    enumParamPass.failed = true;
                }
            }
        } );
        // After any failure, the image currently held as input is handed to saveRawImage.
        if ( !success ) {
            saveRawImage ( this.inputImageModel );
        }
        // The result is published only if all faces succeeded, at least one was painted, and the
        // caller supplied no buffer; a buffer the caller supplied already holds the paint.
        if ( success && resultImageProcessed && null == psRsltImg.imgData ) {
            psRsltImg.imgData = outputImageModel;
        }

        // Clearing the fields leaves the step holding no images between calls; the wrapper is
        // recycled only after every face has used fpModelData.
        outputImageModel = null;
        this.inputImageModel = null;
        if ( null != fpModelDataWrapper ) {
            fpModelDataWrapper.recycle ();
        }
        return success;
    }

}
