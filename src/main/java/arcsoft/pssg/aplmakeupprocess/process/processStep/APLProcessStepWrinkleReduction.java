/*
 * Runs a native wrinkle-reduction routine on each made-up face whose wrinkle item has valid
 * parameters, passing images along so that one face's output becomes the next face's input. The
 * output buffer comes from the result model, or is created from the input when the model has none,
 * and replaced inputs go to saveRawImage. A failing face marks the walk as failed and makes the
 * call return false.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStepWrinkleReduction extends APLProcessStep {
    /**
     * Protected state shared with the per-face callback and with subclasses; it lives only for one
     * processResultImageModel call.
     */
    protected boolean success;
    protected boolean resultImageProcessed;
    protected RawImage inputImageModel;
    protected RawImage outputImageModel;

    /**
     * Instances come from createStepWith or from subclasses.
     */
    protected APLProcessStepWrinkleReduction() {

    }

    public static APLProcessStepWrinkleReduction createStepWith(APLProcessParamInfo processParamInfo,
                                                                APLMakeupProcessEngineProvider engineProvider,
                                                                RecycleRawImgMgr recycleImgMgr) {
        APLProcessStepWrinkleReduction step = new APLProcessStepWrinkleReduction();
        step.baseInitWith(processParamInfo, engineProvider, recycleImgMgr, "APLProcessStepWrinkleReduction");
        return step;
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel resultImageModel, RawImage inputImageModel) {
        success = true;
        outputImageModel = resultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceProcessInfo, int faceIndex, EnumParamPass paramPass) {
                APLFaceMakeupInfo faceMakeupInfo = faceProcessInfo.faceMakeupInfo();
                APLMakeupIntensityItem wrinkleReductionItem = (APLMakeupIntensityItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_WrinkleReduction);
                // Faces whose wrinkle item has no valid parameters are left unchanged.
                if (wrinkleReductionItem.isValidParam()) {
                    // Created at most once per call, sized from the current input.
                    if (outputImageModel == null)
                        outputImageModel = createRawImgBy(APLProcessStepWrinkleReduction.this.inputImageModel);

                    // The elapsed time is only used for debug output when assert messages are
                    // turned on in the config.
                    long timeStart = System.currentTimeMillis();

                    Integer intensity = wrinkleReductionItem.getIntensity();
                    // After the first processed face, the input and output are the same object, so
                    // later faces are processed in place on that buffer.
                    success = processWithParams(APLProcessStepWrinkleReduction.this.inputImageModel,
                                      faceProcessInfo.faceModel(), faceMakeupInfo.faceOutline(),
                                      outputImageModel, intensity);
                    // Returning here skips recycling the input; it is recycled after the walk
                    // instead, because success is false.
                    if (!success) {
                        paramPass.failed = true;
                        return;
                    }
                    if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
                        DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("wrinleReduction time: %d ms", System.currentTimeMillis() - timeStart));
                    }

                    // Recycles the previous input unless it is the output buffer itself.
                    if (APLProcessStepWrinkleReduction.this.inputImageModel != outputImageModel)
                        saveRawImage(APLProcessStepWrinkleReduction.this.inputImageModel);

                    APLProcessStepWrinkleReduction.this.inputImageModel = outputImageModel;
                    resultImageProcessed = true;
                }

                if (!success)
                    paramPass.failed = true;
            }
        });

        if (!success)
            saveRawImage(this.inputImageModel);
        // The result model is only given the buffer when it had none, since otherwise the output
        // already was its own buffer.
        if (success && resultImageProcessed && resultImageModel.imgData == null)
            resultImageModel.imgData = outputImageModel;

        outputImageModel = null;
        this.inputImageModel = null;

        return success;
    }

    /**
     * Packs the face rectangle as [left, top, right, bottom] and passes every outline key point to
     * the native routine; a missing face model or outline raises a debug assert and returns false.
     */
    protected static boolean processWithParams(RawImage inputRawImage, APLFaceModel faceModel,
                                               APLFaceOutline faceOutline, RawImage outputRawImg,
                                               Integer intensity) {
        if (faceModel == null || faceOutline == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        int[] faceRect = new int[] { faceModel.getFaceRect().left, faceModel.getFaceRect().top,
                                     faceModel.getFaceRect().right, faceModel.getFaceRect().bottom};

        return doProcess(inputRawImage, faceRect, faceOutline.getAllKeyPoints(), outputRawImg, intensity);
    }

    /**
     * Native routine; the Integer intensity is unboxed into this int parameter when
     * processWithParams calls it.
     */
    private native static boolean doProcess(RawImage input, int[] faceRectArray, float[] outlinePointArray,
                                            RawImage output, int intensity);
}
