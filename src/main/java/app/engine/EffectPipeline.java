/*
 * Runs a photo through a fixed chain of edits driven by one BlurParams: makeup, relighting,
 * background matting, blur, HSL, adjustments, filter, effect, then crop and rotate. runStep
 * performs one step and hands its output to the next, so entering at any step runs every later
 * step. Makeup and effect resume through callbacks, and the other steps run synchronously. A
 * caller's callback gets a result from the crop step, from loadAndProcess on a failed read, or
 * from processIndex when that is called directly. Most state lives in static helpers such as
 * MakeupEngine, RelightHelper and ImageCrop, plus one shared GPUImage.
 */
package app.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingParam;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingPictureParam;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;

import com.jalsario.ai.app.AIApplication;

import app.config.MakeupEngine;
import app.edit.MediaItem;
import app.filter.FilterModel;
import app.hsl.HslEffect;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.imageutil.ImageCrop;
import app.photo.effect.PhotoEffectApplier;
import app.relight.RelightHelper;
import app.state.ImageFormat;
import blur.BlurTemplateManager;
import common.ResultCallback;
import effect.EffectProcessor;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import params.BlurParams;
import photo.background.BackgroundModel;

import java.util.ArrayList;

public class EffectPipeline {

    /**
     * Steps in pipeline order. runStep advances from each step to the one declared after it, and
     * doCropRotate ends the chain.
     */
    public enum Step {
        doMakeup,
        do3DLighting,
        doBackground,
        doBlur,
        doHsl,
        doAdjust,
        doFilter,
        doEffect,
        doCropRotate,
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches Holder, and JVM class
     * initialisation makes this lazy and done once.
     */
    private static final class Holder {
        static final EffectPipeline instance = new EffectPipeline();
    }

    public static EffectPipeline getInstance() {
        return Holder.instance;
    }


    /**
     * One GPUImage on the application context, shared by the blur, HSL, adjust and filter steps.
     */
    private final GPUImage engine;


    private EffectPipeline() {
        engine = new GPUImage(AIApplication.getInstance());
    }

    /**
     * Step output. done is false only for the failed-load result in loadAndProcess.
     */
    public static class Result {
        public RawImage image;
        public boolean done;

        public Result(RawImage image, boolean done) {
            this.image = image;
            this.done = done;
        }
    }

    /**
     * Each synchronous branch recurses into runStep with its output, so a call at doBlur runs
     * blur, HSL, adjust, filter, effect and crop in turn. The makeup branch ignores img, because
     * runMakeupCheck supplies its own image and continueAfterMakeup resumes at do3DLighting.
     */
    public void runStep(Step step, RawImage img, BlurParams params, ResultCallback<Result> callback) {
        if (step == Step.doMakeup) {
            runMakeupCheck(params, result -> continueAfterMakeup(params, callback, result));
        } else if (step == Step.do3DLighting) {
            // The helper is given the input before lighting is applied; release later calls its
            // commitSource.
            RelightHelper.setSource(img);
            RawImage result = RelightHelper.applyLighting(img, params);
            runStep(Step.doBackground, result, params, callback);
        } else if (step == Step.doBackground) {
            RawImage result = applyMatting(img, params);
            runStep(Step.doBlur, result, params, callback);
        } else if (step == Step.doBlur) {
            RawImage result = BlurTemplateManager.applyBlur(engine, img, params);
            runStep(Step.doHsl, result, params, callback);
        } else if (step == Step.doHsl) {
            RawImage result = HslEffect.apply(engine, img, params);
            runStep(Step.doAdjust, result, params, callback);
        } else if (step == Step.doAdjust) {
            RawImage result = PhotoEffectApplier.applyEffects(engine, img, params);
            runStep(Step.doFilter, result, params, callback);
        } else if (step == Step.doFilter) {
            RawImage result = FilterModel.applyFilter(engine, img, params);
            runStep(Step.doEffect, result, params, callback);
        } else if (step == Step.doEffect) {
            EffectProcessor.processEffect(img, params, result -> continueAfterEffect(params, callback, result));
        } else if (step == Step.doCropRotate) {
            // The preview is set from the step's input before cropping; release later calls
            // ImageCrop.updatePreview.
            ImageCrop.setPreviewImage(img);
            RawImage result = ImageCrop.applyCrop(img, params);
            // Only this last step delivers to the callback, and only when the callback is
            // non-null.
            if (callback != null) {
                callback.accept(new Result(result, true));
            }
        }
    }

    /**
     * Reads the file into a RawImage, runs the makeup session's large-image pass, then continues
     * the pipeline at do3DLighting. On a failed read the callback is called without a null check,
     * so it must not be null here.
     */
    public void loadAndProcess(String path, BlurParams params, ResultCallback<Result> callback) {
        RawImage image = new RawImage();
        boolean loaded = image.readGeneralFile(path, 5, 4032, 4032);
        if (!loaded) {
            callback.accept(new Result(null, false));
            return;
        }
        // continueAfterProcess uses the processed image on success and the loaded one otherwise.
        MakeupEngine.makeupSession.processLargeImage(image, (type, output) -> continueAfterProcess(params, callback, image, type, output));
    }


    /**
     * Applies the face name from params to one face, then requests the display image; onStepDone
     * recurses with index + 1, so starting at 0 walks every face. With three faces, indices 0, 1
     * and 2 are handled, then 3 is not below the count and the callback gets the last display
     * image.
     */
    public void processIndex(BlurParams params, int index, ResultCallback<Result> callback) {
        // A face missing from the session is skipped, but the display request and the move to the
        // next index still happen.
        if (MakeupEngine.hasFaceDetected() && MakeupEngine.faceSession.getFace(index) != null) {
            String lipName = params.getFaceName(index);
            if (!TextUtils.isEmpty(lipName)) {
                MakeupEngine.faceSession.setFaceName(lipName.getBytes(), index);
                // selectFace is called only when more than one face is present.
                if (MakeupEngine.getFaceCount() > 1) {
                    MakeupEngine.faceSession.selectFace(index);
                }
            } else if (TextUtils.isEmpty(lipName)) {
                MakeupEngine.faceSession.clearFaceName(index);
                if (MakeupEngine.getFaceCount() > 1) {
                    MakeupEngine.faceSession.selectFace(index);
                }
            }
        }
        MakeupEngine.makeupSession.getDisplayImageResultWithCompletion((type, out) -> onStepDone(index, params, callback, type, out));
    }

    /**
     * Compares each detected face's name in params with the session's name. Any mismatch reruns
     * the face loop from index 0. Otherwise the existing image is passed on without reprocessing,
     * and RelightHelper.resultImage is preferred when it is set. With no face detected, the
     * session image goes straight on.
     */
    private void runMakeupCheck(BlurParams a, ResultCallback<Result> b) {
        boolean hasDifference = false;

        if (MakeupEngine.hasFaceDetected()) {
            for (int i = 0; i < MakeupEngine.getFaceCount(); i++) {
                if (!a.getFaceName(i).equals(MakeupEngine.faceSession.getFaceName(i))) {
                    hasDifference = true;
                    break;
                }
            }
            if (hasDifference) {
                processIndex(a, 0, b);
            } else {
                if (RelightHelper.resultImage != null) {
                    b.accept(new Result(RelightHelper.resultImage, true));
                    return;
                }
                b.accept(new Result(MakeupEngine.faceSession.getImage(), true));
            }
        } else {
            b.accept(new Result(MakeupEngine.faceSession.getImage(), true));
            return;
        }

    }

    /**
     * Replaces the background behind the matting mask and returns a new RGBA RawImage. On any skip
     * or failure it returns out unchanged.
     */
    private RawImage applyMatting(RawImage out, BlurParams state) {
        // Nothing to do when the "original" item has zero radius and zero feather.
        if (state.getItem().id.equals("original") && state.getRadius() == 0 && state.getFeather() == 0) {
            return out;
        }
        if (!MakeupEngine.enabled) {
            return out;
        }

        Bitmap source = out.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        MediaItem item = state.getItem();
        int feather = state.getFeather();
        int radius = state.getRadius();
        APLMattingProcessor processor = APLMattingProcessor.createMattingProcessor();
        APLMattingParam mattingParam;
        Bitmap background;
        // Indices 1 and 2 use a solid colour, with the source itself as the background bitmap.
        // Other indices use a picture: for 4 a copy of the source fitted to its own size,
        // otherwise a bitmap loaded for the item.
        if (item.selectedIndex == 2 || item.selectedIndex == 1) {
            mattingParam = APLMattingParam.createWithColor(item.getColor(), new Point(source.getWidth(), source.getHeight()));
            background = source;
        } else {
            Bitmap bitmap;
            if (item.selectedIndex == 4) {
                bitmap = BitmapUtil.scaleToFit(source, source.getWidth(), source.getHeight());
            } else {
                bitmap = BackgroundModel.loadBitmap(item);
            }
            // A missing or recycled picture aborts matting, and the source bitmap is recycled
            // before returning.
            if (bitmap == null || bitmap.isRecycled()) {
                ImageUtils.recycleBitmap(source);
                return out;
            }

            APLMattingPictureParam pictureParam = APLMattingPictureParam.createWith(new Point(0, 0), 1.0F, 0.0F, 255, bitmap, radius);
            ArrayList<APLMattingPictureParam> paramList = new ArrayList<>();
            paramList.add(pictureParam);
            mattingParam = APLMattingParam.createWithPictureParams(paramList, new Point(source.getWidth(), source.getHeight()));
            background = bitmap;
        }

        // Feather comes from params, and the mask is the engine's shared matting mask.
        Bitmap output = processor.generateWith(source, MakeupEngine.mattingMask, feather, 255, mattingParam);
        if (output == null) {
            ImageUtils.recycleBitmap(source);
            ImageUtils.recycleBitmap(background);
            return out;
        }

        // Pixels are copied out before the bitmaps are recycled, so the returned RawImage does not
        // depend on them.
        RawImage result = RawImage.createBy(output.getWidth(), output.getHeight(), ImageFormat.RGBA);
        result.copyBitmap(output);
        ImageUtils.recycleBitmap(source);
        ImageUtils.recycleBitmap(background);
        ImageUtils.recycleBitmap(output);
        return result;
    }


    private void continueAfterEffect(BlurParams a, ResultCallback<Result> b, Result result) {
        runStep(Step.doCropRotate, result.image, a, b);
    }

    private void continueAfterMakeup(BlurParams a, ResultCallback<Result> b, Result result) {
        runStep(Step.do3DLighting, result.image, a, b);
    }

    /**
     * out is destroyed only after runStep returns, whichever image was sent down the pipeline.
     */
    private void  continueAfterProcess(BlurParams a, ResultCallback<Result> b, RawImage out, APLMakeupPublic.APLProcessResultType type, RawImage result) {
        if (APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success == type) {
            runStep(Step.do3DLighting, result, a, b);
        } else {
            runStep(Step.do3DLighting, out, a, b);
        }
        out.destroyData();
    }


    /**
     * Once nextIndex reaches the face count, the current face is reselected when several exist,
     * and the final display image is delivered.
     */
    private void onStepDone(int index, BlurParams params, ResultCallback<Result> callback,
                           APLMakeupPublic.APLProcessResultType type, RawImage result) {
        int nextIndex = index + 1;
        if (nextIndex < MakeupEngine.getFaceCount()) {
            processIndex(params, nextIndex, callback);
        } else if (callback != null) {
            if (MakeupEngine.getFaceCount() > 1) {
                MakeupEngine.faceSession.selectFace(MakeupEngine.currentFaceIndex);
            }
            callback.accept(new Result(result, true));
        }
    }

    /**
     * Calls the counterparts of the setters runStep used during do3DLighting and doCropRotate.
     */
    public void release() {
        ImageCrop.updatePreview();
        RelightHelper.commitSource();
    }

}
