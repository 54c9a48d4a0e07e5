/*
 * Recolours real hair on each face whose Hair item is valid and of the real-hair type, using one
 * real-hair engine retained from the engine provider. createRealHairParam builds the engine
 * parameter from the item's colour settings through the hair-colour template cache.
 * processResultImageModel walks the faces, passing an extra true flag to enumerateMakeupedFace,
 * finds or generates each face's hair mask, configures the engine, and runs it, chaining one
 * face's output into the next face's input. The fields are reset at the start of each call, shared
 * with the callback, and the engine is released and cleared at the end.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLOriginalRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;

public class APLProcessStepRealHair extends APLProcessStep {

    /**
     * Retained lazily on the first face that needs it, shared by every face in one call, and
     * released with releaseRef at the end.
     */
    private APLRealHairEngine realHairEngine;

    private RawImage outputImageModel;
    private RawImage inputImageModel;
    private boolean resultImageProcessed;
    private boolean success;
    /**
     * true until the first successful engine run in a call, then false, so only the first run
     * receives true.
     */
    private boolean mbUpdateSrc;

    private APLProcessStepRealHair() {
    }

    /**
     * Returns null when no template is cached for the colour and tag, or when its colour image is
     * missing or empty. Intensity and light intensity come from the item, and the alpha image is
     * set only for the two rainbow colour types.
     */
    public static APLRealHairParameter createRealHairParam( APLMakeupColorParamHairItemImpl makeupHairColor, String processExtraTag ) {
        APLHairColor hairColor = makeupHairColor.getHairColor();
        APLLRUCacheObject.APLLRUCacheItemHairColor hairColorTemple = APLProcessParamDataCache.sharedInstance().loadHairColorTemplate(
                hairColor, processExtraTag );
        if ( hairColorTemple == null || hairColorTemple.colorImageModel() == null || hairColorTemple.colorImageModel().getImageDataSize() <= 0 ) {
            return null;
        }

        APLRealHairParameter realHairParam = new APLRealHairParameter();
        realHairParam.colorImage = hairColorTemple.colorImageModel();
        realHairParam.strength = makeupHairColor.getIntensity();
        realHairParam.lightStrength = makeupHairColor.getLightIntensity();
        APLHairColor.APLHairColorType hairColorType = hairColor.colorType();
        realHairParam.hairColorType = hairColorType;
        if ( hairColorType == APLHairColor.APLHairColorType.APLHairColorType_Rainbow ||
                hairColorType == APLHairColor.APLHairColorType.APLHairColorType_Rainbow_Bright ) {
            realHairParam.colorAlphaImage = hairColorTemple.colorAlphaImageModel();
        }

        return realHairParam;
    }

    public static APLProcessStepRealHair createWith( APLProcessParamInfo paramInfo, APLMakeupProcessEngineProvider
            engineProvider, RecycleRawImgMgr recycleRawImgMgr ) {
        APLProcessStepRealHair step = new APLProcessStepRealHair();
        step.baseInitWith( paramInfo, engineProvider, recycleRawImgMgr, "RealHair" );
        return step;
    }

    @Override
    public boolean processResultImageModel( final PSResultImageModel psRsltImg, final RawImage inputImageModel ) {
        success = true;
        realHairEngine = null;
        outputImageModel = psRsltImg.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;
        mbUpdateSrc = true;
        final APLProcessParamInfo paramInfo = processParamInfo();

        enumerateMakeupedFace( new EnumMakeupedFaceCallback() {
            @Override
            public void callback( APLProcessFaceParamInfo processFaceParamInfo, int faceIdx, EnumParamPass enumParamPass ) {
                // Each face starts as failed, and every branch that finishes the face normally
                // sets success to true. A face with no mask info, no usable mask image, or a
                // failed engine run stays failed. A missing engine provider returns before the
                // check below, so that face leaves enumParamPass unmarked.
                success = false;
                APLFaceMakeupInfo faceMakeupInfo = processFaceParamInfo.faceMakeupInfo();
                APLMakeupHairItem hairItem = ( APLMakeupHairItem ) faceMakeupInfo.getMakeupItemByItemType( APLMakeupItemType.APLMakeupItemType_Hair );
                // Faces without a valid Hair item, or with a hair type other than real hair, are
                // skipped and count as successful.
                if ( hairItem == null || !hairItem.isValidParam() ) {
                    success = true;
                } else {
                    if ( hairItem.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair ) {
                        success = true;
                    } else {
                        APLRealHairMaskInfo hairMaskInfo = faceMakeupInfo.realHairMaskInfo();
                        if ( hairMaskInfo != null ) {
                            if ( realHairEngine == null ) {
                                if ( engineProvider() == null ) {
                                    return;
                                }
                                // Retained under this face's session id, and the same engine is
                                // then reused for the later faces of this call.
                                realHairEngine = ( APLRealHairEngine ) engineProvider().retainEngine( processFaceParamInfo.faceSessionId(), APLMakeupProcessEngineProvider.REAL_HAIR );
                            }

                            RawImage maskImageModel = hairMaskInfo.getMaskImageModel();
                            APLRealHairFaceInfo realHairFaceInfo = paramInfo.createRealHairFaceInfoWithFaceIndex( faceIdx );
                            // A missing mask image can be generated only for original mask info,
                            // using the engine with this face's info; realHairFaceInfo is then
                            // cleared so setFaceInfo is skipped for this face.
                            if ( maskImageModel == null && ( hairMaskInfo instanceof APLOriginalRealHairMaskInfo ) ) {
                                APLOriginalMaskGenerateStep maskGenerateStep = APLOriginalMaskGenerateStep.createWith( realHairEngine, realHairFaceInfo );
                                if ( maskGenerateStep != null ) {
                                    maskImageModel = maskGenerateStep.generate( hairMaskInfo );
                                    maskGenerateStep.recycle();
                                }
                                realHairFaceInfo = null;
                            }
                            if ( maskImageModel != null ) {
                                if ( realHairFaceInfo != null ) {
                                    realHairEngine.setFaceInfo( realHairFaceInfo );
                                }
                                realHairEngine.setMaskImageModel( maskImageModel );
                                APLRealHairParameter realHairParam = createRealHairParam( hairItem.getColorParamItem(), hairItem.extraTag() );
                                // A colour with no usable template counts as success with nothing
                                // painted.
                                if ( realHairParam == null ) {
                                    success = true;
                                } else {
                                    if ( outputImageModel == null ) {
                                        outputImageModel = createRawImgBy( APLProcessStepRealHair.this.inputImageModel );
                                    }
                                    // When the run fails, a separately created output goes to
                                    // saveRawImage and success stays false for this face.
                                    if ( !realHairEngine.processWithInputImageModel( APLProcessStepRealHair.this.inputImageModel,
                                            realHairParam, outputImageModel, mbUpdateSrc ) ) {
                                        if ( APLProcessStepRealHair.this.inputImageModel != outputImageModel ) {
                                            saveRawImage( outputImageModel );
                                        }
                                    } else {
                                        // After a successful run, later faces pass false for
                                        // mbUpdateSrc, and the old input goes to saveRawImage only
                                        // if it is not the output buffer itself.
                                        mbUpdateSrc = false;
                                        if ( APLProcessStepRealHair.this.inputImageModel != outputImageModel ) {
                                            saveRawImage( APLProcessStepRealHair.this.inputImageModel );
                                        }
                                        APLProcessStepRealHair.this.inputImageModel = outputImageModel;
                                        resultImageProcessed = true;
                                        success = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // A failed face trips the debug assert and marks the enumeration as failed.
                if ( !success ) {
                    DebugAssert.debug_NSParameterAssert( false );
                    enumParamPass.failed = true;
                }
            }
        }, true );

        // After any failure, the image currently held as input is handed to saveRawImage.
        if ( !success ) {
            saveRawImage( this.inputImageModel );
        }
        // The output is published only if all faces succeeded, one was processed, and the caller
        // supplied no buffer.
        if ( success && resultImageProcessed && psRsltImg.imgData == null ) {
            psRsltImg.imgData = outputImageModel;
        }
        outputImageModel = null;
        this.inputImageModel = null;
        // Releases the reference taken by retainEngine, once per call, whatever the outcome.
        APLBaseEngine engine = realHairEngine;
        if ( engine != null ) {
            engine.releaseRef();
        }
        realHairEngine = null;
        return success;
    }
}
