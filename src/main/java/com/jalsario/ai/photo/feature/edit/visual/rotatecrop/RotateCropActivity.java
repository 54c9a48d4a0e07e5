/*
 * Lets the user rotate, flip, straighten and crop the current image from the shared edit history,
 * then either keeps or drops the result. onCreate builds two BlurParams from the history's current
 * entry, one to edit and one as a baseline, and turns the cached raw image into a preview bitmap.
 * It then wires the crop view, the overlay, the aspect and transform buttons and the rotation
 * wheel. Clicks and wheel scrolls change the crop view and overlay directly. Confirm reads the
 * view's geometry into the edit params and, only if it differs from the baseline, applies the crop
 * and pushes it to the history. Every exit goes through finish(), which calls release() to free
 * whatever the history did not take.
 */
package com.jalsario.ai.photo.feature.edit.visual.rotatecrop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import arcsoft.aisg.dataprovider.RawImage;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.R;

import app.base.GLImageActivity;
import app.analytics.AnalyticsTracker;
import params.BlurParams;
import crop.CropParams;
import app.engine.ImageHistory;
import app.config.MakeupEngine;
import app.image.ImageUtils;
import app.imageutil.ImageCrop;
import app.state.ImageFormat;

@Route(path = "/feature/photo/rotatecrop")
public class RotateCropActivity extends GLImageActivity implements HorizontalProgressWheelView.ScrollingListener {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private TextView rotateText;
    private HorizontalProgressWheelView rotateWheel;
    private TemplateButton freeButton, straightenButton;
    private TemplateButton ratio1x1Button, ratio3x4Button, ratio4x3Button, ratio9x16Button, ratio16x9Button, ratio2x3Button;
    private TemplateButton ratio3x2Button,ratio4x5Button;

    /**
     * Current straighten angle in degrees. It starts from the stored crop rotation, is set by
     * wheel scrolls and is negated by flips. The wheel's progress is always this value divided by
     * -90.
     */
    private float rotationAngle = 0;

    /**
     * editState is changed and may be pushed into the history. initialState is the baseline that
     * hasCropChanged compares against.
     */
    private BlurParams editState, initialState;
    private boolean resultSaved = false;
    /**
     * Bitmap shown in the crop view; it is recycled in release().
     */
    private Bitmap previewBitmap = null;

    /**
     * Copies the crop view's rect, corners, scale, angle, flips and matrix into editState. Only
     * when this differs from the baseline is the crop applied, editState pushed and RESULT_OK set;
     * otherwise the activity just finishes with no result set.
     */
    private void applyCrop(){
        CropParams cropParams = new CropParams(
                cropImageView.getCropRect(),
                CropUtils.toCropCorners(cropImageView.getImageCorners()),
                cropImageView.getCurrentScale(),
                cropImageView.getCurrentAngle(),
                cropImageView.getFlipHorizontal(),
                cropImageView.getFlipVertical(),
                cropImageView.getCurrentMatrix());
        editState.setCropParams(cropParams);
        if (hasCropChanged()){
            // Once editState is pushed into the history below, release() must not free it,
            // and this flag tells it so.
            resultSaved = true;
            // The cropped RawImage is released right after the push, so the history keeps only
            // editState.
            RawImage croppedImage = ImageCrop.applyCrop(ImageCrop.cachedImage, editState);
            ImageHistory.getInstance().push(editState);
            releaseImage(croppedImage);
            setResult(RESULT_OK);
        }
        finish();
    }

    @SuppressLint("SetTextI18n")
    private void flipHorizontal(){
        resetAspectButtons();
        hideRotateControls();
        setupCropMode();
        cropImageView.flipHorizontalImage();
        overlayView.setFreestyleCropMode(0);
        overlayView.flipHorizontalOverlay();
        rotationAngle = -1 * rotationAngle;
        rotateWheel.setProgress(rotationAngle / -90);
        rotateText.setText(Integer.toString(Math.round(rotationAngle)));
    }

    @SuppressLint("SetTextI18n")
    private void flipVertical(){
        resetAspectButtons();
        hideRotateControls();
        setupCropMode();
        cropImageView.flipVerticalImage();
        overlayView.setFreestyleCropMode(0);
        overlayView.flipVerticalOverlay();
        rotationAngle = -1 * rotationAngle;
        rotateWheel.setProgress(rotationAngle / -90);
        rotateText.setText(Integer.toString(Math.round(rotationAngle)));
    }
    private void hideRotateControls(){
        rotateText.setVisibility(View.GONE);
        rotateWheel.setVisibility(View.GONE);
    }
    /**
     * Every button's clicks are routed to onClick. The flip and rotate buttons stay local because
     * they are never checked or unchecked.
     */
    private void bindAspectButtons() {
        TemplateButton flipH = findViewById(R.id.rc_flip_h);
        TemplateButton flipV = findViewById(R.id.rc_flip_v);
        TemplateButton rotateLeft = findViewById(R.id.rc_rotate_left);
        TemplateButton rotateRight = findViewById(R.id.rc_rotate_right);
        freeButton = findViewById(R.id.rc_free);
        straightenButton = findViewById(R.id.rc_straighten);
        ratio1x1Button = findViewById(R.id.rc_1_1);
        ratio2x3Button = findViewById(R.id.rc_2_3);
        ratio9x16Button = findViewById(R.id.rc_9_16);
        ratio3x4Button = findViewById(R.id.rc_3_4);
        ratio3x2Button = findViewById(R.id.rc_3_2);
        ratio4x3Button = findViewById(R.id.rc_4_3);
        ratio16x9Button = findViewById(R.id.rc_16_9);
        ratio4x5Button = findViewById(R.id.rc_4_5);

        flipH.setOnClickListener(this);
        flipV.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        straightenButton.setOnClickListener(this);
        ratio1x1Button.setOnClickListener(this);
        ratio2x3Button.setOnClickListener(this);
        ratio9x16Button.setOnClickListener(this);
        ratio3x4Button.setOnClickListener(this);
        ratio3x2Button.setOnClickListener(this);
        ratio4x3Button.setOnClickListener(this);
        ratio16x9Button.setOnClickListener(this);
        ratio4x5Button.setOnClickListener(this);
    }

    // Compares the edited crop against the one captured when the screen was opened.
    private boolean hasCropChanged(){
        BlurParams original = initialState;
        BlurParams editNow = editState;

        CropParams cropNow = editNow.getCropParams();
        CropParams cropOrig = original.getCropParams();
        // Floats are compared exactly, so any drift in scale or angle counts as a change.
        if (cropOrig.getScale() != cropNow.getScale())
            return true;
        if (cropOrig.getAngle() != cropNow.getAngle())
            return true;
        if (!cropOrig.getImageCorners().equals(cropNow.getImageCorners()))
            return true;
        if (!cropOrig.getCropRect().equals(cropNow.getCropRect()))
            return true;
        if (cropOrig.isFlipHorizontal() != cropNow.isFlipHorizontal())
            return true;
        if (cropOrig.isFlipVertical() != cropNow.isFlipVertical())
            return true;

        // The matrix is compared as well, because two states can share a rect, corners and flags
        // yet map differently.
        if (!cropOrig.getMatrix().equals(cropNow.getMatrix())){
            return true;
        }
        return  false;
    }

    /**
     * Every transform and ratio action calls this after resetting the buttons. Some callers then
     * override it, setting freestyle mode 0 or turning ratio keeping off.
     */
    private void setupCropMode(){
        overlayView.setFreestyleCropMode(2);
        overlayView.setMaintainRatio(true);
    }
    /**
     * The same degree value goes to the image and the overlay so the crop frame stays aligned.
     * Quarter turns leave rotationAngle and the wheel unchanged.
     */
    private void rotateBy(int degree){
        resetAspectButtons();
        hideRotateControls();
        setupCropMode();
        cropImageView.rotateImage(degree);
        overlayView.setFreestyleCropMode(0);
        overlayView.rotateOverlay(degree);
    }

    private void rotateLeft(){
        rotateBy(-90);
    }

    private void rotateRight(){
        rotateBy(90);
    }

    /**
     * Unchecks the ten toggle buttons. Each click handler calls this before toggling its own
     * button, so the toggle always ends with only the clicked button checked.
     */
    private void resetAspectButtons(){
        freeButton.setChecked(false);
        straightenButton.setChecked(false);
        ratio1x1Button.setChecked(false);
        ratio2x3Button.setChecked(false);
        ratio9x16Button.setChecked(false);
        ratio3x4Button.setChecked(false);
        ratio3x2Button.setChecked(false);
        ratio4x3Button.setChecked(false);
        ratio16x9Button.setChecked(false);
        ratio4x5Button.setChecked(false);
    }

    private void release(){
        // editState is freed only if applyCrop did not push it into the history.
        if (!resultSaved){
            if (editState != null) {
                editState.release();
            }
        }
        // The baseline is never pushed into the history, so it is released on every exit.
        if (initialState != null) {
            initialState.release();
        }
        ImageUtils.recycleBitmap(previewBitmap);
    }

    /**
     * With no face session the activity finishes at once. editState and initialState then stay
     * null, which release() tolerates and initViews also guards against.
     */
    protected void initImageState(){
        if (MakeupEngine.faceSession == null){
            finish();
            return;
        }
        // Two distinct BlurParams come from the same history entry: one is edited and the other
        // stays as the comparison baseline.
        editState = new BlurParams(ImageHistory.getInstance().current());
        initialState = new BlurParams(ImageHistory.getInstance().current());
        // initViews later reads the rotation and flip state back from ImageCrop.
        ImageCrop.setCropParams(editState.getCropParams());
        // The static cached image is built from the session image only when absent, then reused by
        // later openings and by applyCrop.
        if(ImageCrop.cachedImage == null) {
            ImageCrop.cachedImage = RawImage.createBy(MakeupEngine.faceSession.getImage().imageWidth(), MakeupEngine.faceSession.getImage().imageHeight(), ImageFormat.DEFAULT);
            ImageCrop.cachedImage.copyDataFrom(MakeupEngine.faceSession.getImage());
        }
        previewBitmap = ImageCrop.cachedImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onScrollEnd() {
        overlayView.setCropGridRowCount(0);
        overlayView.setCropGridColumnCount(0);
        if (rotationAngle != Math.round(rotationAngle)){
            rotateWheel.setProgress(Math.round(rotationAngle) / -90f);
        }
    }

    protected void initViews(){
        // Without a session initImageState has already called finish(), and none of the views are
        // bound.
        if (MakeupEngine.faceSession == null){
            return;
        }

        RotateandCropView rotateandCropView = findViewById(R.id.rc_crop_image);
        cropImageView = rotateandCropView.getCropImageView();
        overlayView = rotateandCropView.getOverlayView();
        overlayView.setFreestyleCropMode(0);
        bindAspectButtons();

        rotateWheel = findViewById(R.id.rc_rotate_wheel);
        rotateWheel.setScrollingListener(this);
        rotateText = findViewById(R.id.rc_rotate_tv);
        rotateText.setVisibility(View.GONE);
        rotateWheel.setVisibility(View.GONE);

        overlayView.setCropGridRowCount(0);
        overlayView.setCropGridColumnCount(0);

        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_rotateCrop);

        // Captures the initial crop once the overlay has been laid out.
        overlayView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Until the overlay has a real size the pass goes ahead and the listener
                        // stays registered, so the capture runs on a later frame.
                        if (overlayView.getWidth() <= 0 || overlayView.getHeight() <= 0
                                || isFinishing()){
                            return true;
                        }
                        // Removed first so the baseline is captured only once.
                        overlayView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // A zero-width rect means the history entry has no crop yet. The baseline
                        // then takes the view's laid-out default geometry, so confirming without
                        // edits compares like with like.
                        if (initialState.getCropParams().getCropRect().width() == 0){
                            CropParams cropParams = new CropParams(
                                    cropImageView.getCropRect(),
                                    CropUtils.toCropCorners(cropImageView.getImageCorners()),
                                    cropImageView.getCurrentScale(),
                                    cropImageView.getCurrentAngle(),
                                    cropImageView.getFlipHorizontal(),
                                    cropImageView.getFlipVertical(),
                                    cropImageView.getCurrentMatrix());
                            initialState.getCropParams().set(cropParams);
                        }
                        // Returning false cancels this one draw pass after the capture.
                        return false;
                    }
                });

        // Restores a saved straighten angle to the wheel using the same progress = angle / -90
        // mapping.
        if (ImageCrop.getCropRotation() != 0){
            rotationAngle = ImageCrop.getCropRotation();
            rotateWheel.setProgress(rotationAngle / -90);
        }
        // The flip state is set before the bitmap is assigned.
        cropImageView.setFlipState(ImageCrop.isFlippedHorizontal(), ImageCrop.isFlippedVertical());
        cropImageView.setImageBitmap(previewBitmap);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onScroll(float delta, float totalDistance) {
        float angle = -1 * delta * 90f / totalDistance;
        cropImageView.rotateByAngle(angle - rotationAngle);
        rotationAngle = angle;
        rotateText.setText(Integer.toString(Math.round(rotationAngle)));
    }

    @Override
    public void finish(){
        release();
        super.finish();
    }

    @Override
    public void onScrollStart() {
        overlayView.setCropGridRowCount(5);
        overlayView.setCropGridColumnCount(5);
    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public void onClick(View view) {
        // Cancel and confirm leave this empty, so only submenu actions are logged.
        String analyticName = "";
        int id = view.getId();
        switch (id){
            case R.id.aciv_cancel:{
                finish();
                break;
            }
            case R.id.aciv_confirm: {
                applyCrop();
                break;
            }
            case R.id.rc_rotate_left:{
                analyticName = getString(R.string.value_straighten_crop_rotate);
                rotateLeft();
                break;
            }
            case R.id.rc_rotate_right: {
                analyticName = getString(R.string.value_straighten_crop_rotate);
                rotateRight();
                break;
            }
            case R.id.rc_flip_h: {
                analyticName = getString(R.string.value_straighten_crop_flip);
                flipHorizontal();
                break;
            }
            case R.id.rc_flip_v: {
                analyticName = getString(R.string.value_straighten_crop_flip);
                flipVertical();
                break;
            }
            case R.id.rc_free: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_freeform);
                // Turns off ratio keeping that setupCropMode just turned on.
                overlayView.setMaintainRatio(false);
                freeButton.setChecked(!freeButton.isChecked());
                break;
            }
            // Unlike the other options, this one keeps the rotation wheel and label visible.
            case R.id.rc_straighten: {
                resetAspectButtons();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_straighten);
                overlayView.setFreestyleCropMode(0);
                cropImageView.enableStraighten();
                rotateText.setVisibility(View.VISIBLE);
                rotateWheel.setVisibility(View.VISIBLE);
                straightenButton.setChecked(!straightenButton.isChecked());
                break;
            }
            case R.id.rc_9_16: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_9_16);
                // Ratios are width over height, so 9:16 is a portrait frame.
                overlayView.setTargetAspectRatio(9f / 16f);
                ratio9x16Button.setChecked(!ratio9x16Button.isChecked());
                break;
            }
            case R.id.rc_16_9: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_16_9);
                overlayView.setTargetAspectRatio(16f / 9f);
                ratio16x9Button.setChecked(!ratio16x9Button.isChecked());
                break;
            }
            case R.id.rc_1_1: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_1_1);
                overlayView.setTargetAspectRatio(1f);
                ratio1x1Button.setChecked(!ratio1x1Button.isChecked());
                break;
            }
            case R.id.rc_2_3: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_2_3);
                overlayView.setTargetAspectRatio(2f / 3f);
                ratio2x3Button.setChecked(!ratio2x3Button.isChecked());
                break;
            }
            case R.id.rc_3_4: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_3_4);
                overlayView.setTargetAspectRatio(3f / 4f);
                ratio3x4Button.setChecked(!ratio3x4Button.isChecked());
                break;
            }
            case R.id.rc_3_2: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_3_2);
                overlayView.setTargetAspectRatio(3f / 2f);
                ratio3x2Button.setChecked(!ratio3x2Button.isChecked());
                break;
            }
            case R.id.rc_4_3: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_4_3);
                overlayView.setTargetAspectRatio(4f / 3f);
                ratio4x3Button.setChecked(!ratio4x3Button.isChecked());
                break;
            }
            case R.id.rc_4_5: {
                resetAspectButtons();
                hideRotateControls();
                setupCropMode();
                analyticName = getString(R.string.value_straighten_crop_4_5);
                overlayView.setTargetAspectRatio(4f / 5f);
                ratio4x5Button.setChecked(!ratio4x5Button.isChecked());
                break;
            }
        }
        if (!TextUtils.isEmpty(analyticName)){
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_straighten_crop_submenu_click),
                    getString(R.string.param_name), analyticName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_crop);
        initImageState();
        initViews();
    }
}
