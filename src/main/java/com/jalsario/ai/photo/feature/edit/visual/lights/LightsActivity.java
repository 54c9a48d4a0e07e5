/*
 * Lets the user tune five light adjustments on the current history image and apply the result.
 * Each value is stored in a BlurParams object per region mode and adjust type. Dragging the seek
 * bar only writes values into params. Releasing it shows the loading dialog and runs the makeup
 * step on a new thread. The step's callback posts the image to a main-looper handler, which swaps
 * it into the GL view and frees the image it replaces. Confirm pushes params to ImageHistory only
 * if some value differs from the current history entry. Every exit goes through finish, which
 * frees the image and params unless they were pushed.
 */
package com.jalsario.ai.photo.feature.edit.visual.lights;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.GLImageActivity;

import app.config.MakeupEngine;

import app.engine.EffectPipeline;
import app.engine.ImageHistory;

import app.loading.SimpleLoadingDialog;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleVerticalSeekBarLayout;

import app.analytics.AnalyticsTracker;
import common.ResultCallback;

import java.lang.ref.WeakReference;

import params.BlurParams;

import listener.SeekBarLayoutListener;

/**
 * Lights adjustment page. Five adjustments (brightness, exposure,
 * contrast, shadow, highlight), each with an intensity, optionally
 * scoped to all/subject/background.
 */
@Route(path = "/feature/photo/lights")
public class LightsActivity extends GLImageActivity implements SeekBarLayoutListener {

    /**
     * Message code that carries a finished render from onMakeupResult to LightsHandler.
     */
    private static final int CMD_LIGHTS_DONE = 0x105;

    private SimpleLoadingDialog loadingDialog;
    private LightsHandler handler;

    private BlurParams params;
    private RawImage image;
    private SimpleVerticalSeekBarLayout seekBarLayout;
    private TextView valueText;

    private TemplateButton brightnessButton;
    private TemplateButton exposureButton;
    private TemplateButton contrastButton;
    private TemplateButton shadowButton;
    private TemplateButton highlightButton;

    // 10 brightness, 11 exposure, 12 contrast, 13 highlight, 14 shadow
    private int adjustType = 10;
    // 1 all, 2 subject, 3 background
    private int regionMode = 1;
    /**
     * Set only by applyAndExit after params are pushed to history, so release then leaves image
     * and params alone.
     */
    private boolean applied = false;
    protected GLImageView editView;

    /**
     * Forwards to onMakeupResult, which posts the image to the main-looper handler rather than
     * touching views from the calling thread.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = result -> onMakeupResult(result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lights);
        // initData must run first, because initSeekBar reads params, which initData creates.
        initData();
        initViews();
    }

    protected void initData() {
        // Without a face session, no params or handler are created; initViews checks the same
        // condition and returns early.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }

        // Edits go into a new BlurParams built from the current history entry, which
        // hasParamChanges later compares against.
        params = new BlurParams(ImageHistory.getInstance().current());
        loadingDialog = new SimpleLoadingDialog(context);
        handler = new LightsHandler(this);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) return;
        ImageView targetImageView = findViewById(R.id.iv_original);
        editView = findViewById(R.id.edit_touchView);
        bindImageView(editView, targetImageView);

        initTemplateButtons();
        initSeekBar();
        initListeners();

        View foregroundMask = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, targetImageView, foregroundMask);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        String buttonName = null;

        // Each tool case unchecks all buttons and checks its own. It then sets adjustType and
        // reloads the seek bar from the value stored for the current region, so every tool shows
        // its own value, e.g. exposure in background reads getAdjustValue(3, 11).
        switch (v.getId()) {
            case R.id.aciv_confirm:
                applyAndExit();
                break;

            case R.id.aciv_cancel:
                finish();
                break;

            case R.id.tb_brightness:
                uncheckAllButtons();
                brightnessButton.setChecked(true);
                adjustType = 10;
                seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
                buttonName = context.getString(R.string.value_adjust_brightness);
                break;

            case R.id.tb_exposure:
                uncheckAllButtons();
                exposureButton.setChecked(true);
                adjustType = 11;
                seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
                buttonName = context.getString(R.string.value_adjust_exposure);
                break;

            case R.id.tb_contrast:
                uncheckAllButtons();
                contrastButton.setChecked(true);
                adjustType = 12;
                seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
                buttonName = context.getString(R.string.value_adjust_contrast);
                break;

            case R.id.tb_shadow:
                uncheckAllButtons();
                shadowButton.setChecked(true);
                // Shadow maps to 14 and highlight to 13, matching the legend on adjustType rather
                // than the button order.
                adjustType = 14;
                seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
                buttonName = context.getString(R.string.value_adjust_shadow);
                break;

            case R.id.tb_highlight:
                uncheckAllButtons();
                highlightButton.setChecked(true);
                adjustType = 13;
                seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
                buttonName = context.getString(R.string.value_adjust_highlight);
                break;
        }

        // Confirm and cancel leave buttonName null, so only tool buttons are tracked.
        if (buttonName != null) {
            AnalyticsTracker.getInstance().trackEvent(
                    getString(R.string.event_adjust_subtool_click),
                    getString(R.string.param_name),
                    buttonName
            );
        }
    }

    @Override
    public void finish() {
        // Releasing here covers every exit path: confirm, cancel, and the early finish from
        // initData.
        release();
        super.finish();
    }

    // -------------------------------------------------------------------------
    //  Private helpers
    // -------------------------------------------------------------------------

    private void applyAndExit() {
        // With no changes, nothing is pushed, applied stays false, no result is set, and release
        // frees the image and params.
        if (hasParamChanges()) {
            applied = true;
            ImageHistory.getInstance().push(params);
            releaseImage(image);
            EffectPipeline.getInstance().release();
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void startProcessing() {
        loadingDialog.show();
        startMakeupThread();
    }

    private void startMakeupThread() {
        loadingDialog.show();
        // Each call starts a new thread that runs runMakeup with the current params.
        new Thread(this::runMakeup).start();
    }

    private void initSeekBar() {
        seekBarLayout = findViewById(R.id.sbly_intensity);
        seekBarLayout.setSeekBarLayoutListener(this);
        seekBarLayout.setVisibility(View.VISIBLE);
        // The initial progress is brightness (10) in region all (1), matching the defaults of the
        // fields.
        seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
        valueText = findViewById(R.id.tv_intensity_value);
    }

    private void initTemplateButtons() {
        brightnessButton = findViewById(R.id.tb_brightness);
        exposureButton = findViewById(R.id.tb_exposure);
        contrastButton = findViewById(R.id.tb_contrast);
        shadowButton = findViewById(R.id.tb_shadow);
        highlightButton = findViewById(R.id.tb_highlight);

        brightnessButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);

        uncheckAllButtons();
        // Brightness starts checked to match the initial adjustType of 10.
        brightnessButton.setChecked(true);
    }

    @SuppressLint("NonConstantResourceId")
    private void initListeners() {
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        NestRadioGroup regionGroup = findViewById(R.id.rg_group);
        // With the engine flag off, the region group is hidden and a title is shown instead, so
        // regionMode stays at 1.
        if (!MakeupEngine.enabled) {
            TextView title = findViewById(R.id.actv_name);
            title.setVisibility(View.VISIBLE);
            title.setText(R.string.edit_feature_light);
            regionGroup.setVisibility(View.GONE);
        } else {
            regionGroup.setOnCheckedChangeListener((group, checkedId) -> onRegionChanged(group, checkedId));
        }
    }

    private boolean hasParamChanges() {
        // Checks all 15 adjust and region pairs and returns on the first mismatch; e.g. changing
        // only shadow in background makes pair (14, 3) differ.
        int[] adjustTypes = {10, 11, 12, 14, 13};
        int[] regionModes = {1, 2, 3};
        BlurParams originalParams = ImageHistory.getInstance().current();

        for (int adjust : adjustTypes) {
            for (int region : regionModes) {
                if (params.getAdjustValue(region, adjust) != originalParams.getAdjustValue(region, adjust)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void runMakeup() {
        // The result arrives through makeupCallback, not as a return value.
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, params, makeupCallback);
    }

    private void onRegionChanged(NestRadioGroup group, int checkedId) {
        // An unknown id leaves regionMode unchanged, but the seek bar is still reloaded for the
        // current pair.
        switch (checkedId) {
            case R.id.rb_background:
                regionMode = 3;
                break;
            case R.id.rb_subject:
                regionMode = 2;
                break;
            case R.id.rb_all:
                regionMode = 1;
                break;
            default:
                break;
        }
        seekBarLayout.setProgress(params.getAdjustValue(regionMode, adjustType));
    }

    private void onMakeupResult(EffectPipeline.Result result) {
        // The message carries only the result image; handleMessage runs on the main looper.
        Message message = handler.obtainMessage();
        message.obj = result.image;
        message.what = CMD_LIGHTS_DONE;
        handler.sendMessage(message);
    }

    private void uncheckAllButtons() {
        brightnessButton.setChecked(false);
        exposureButton.setChecked(false);
        contrastButton.setChecked(false);
        shadowButton.setChecked(false);
        highlightButton.setChecked(false);
    }

    private void release() {
        // Once applied, image and params are no longer freed here.
        if (!applied) {
            if (isImageUnused(image)) {
                image.destroyData();
            }

            if (params != null) {
                params.release();
            }
        }
    }

    // -------------------------------------------------------------------------
    //  SeekBarLayoutListener
    // -------------------------------------------------------------------------

    @Override
    public void onProgressChanged(int id, int current, int max, int trackingType) {
        // Cancels any running animation on the text, such as the fade started on release, so the
        // value stays visible while dragging.
        valueText.clearAnimation();
        valueText.setVisibility(View.VISIBLE);
        valueText.setText(String.valueOf(current));
        // Every change is stored at once, but the image is only re-rendered when onStateChanged
        // sees state 1.
        params.setAdjustValue(regionMode, adjustType, current);
    }

    @Override
    public void onStateChanged(int id, int state) {
        // Only state 1 fades the value and starts rendering; other states are ignored.
        if (state == 1) {
            fadeOutText(valueText);
            startProcessing();
        }
    }

    // -------------------------------------------------------------------------
    //  Handler
    // -------------------------------------------------------------------------

    static class LightsHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity in memory.
         */
        private final WeakReference<LightsActivity> activityRef;

        public LightsHandler(LightsActivity activity) {
            // Bound to the main looper, so handleMessage touches views on the UI thread whatever
            // thread sent the message.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LightsActivity activity = activityRef.get();
            // When the activity is finishing, the result is handed to freeUnshownResult instead of
            // being displayed.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == CMD_LIGHTS_DONE) {
                    activity.freeUnshownResult(msg.obj, activity.image);
                }
                return;
            }

            if (msg.what == CMD_LIGHTS_DONE) {
                // The dialog is dismissed even when the result is null, so a failed render does
                // not leave it showing.
                activity.loadingDialog.dismiss();
                RawImage result = (RawImage) msg.obj;
                if (result == null) {
                    return;
                }
                // The old image is destroyed only if it differs from the new one, so the image
                // being shown is never freed.
                if (activity.isImageUnused(activity.image) && activity.image != result) {
                    activity.image.destroyData();
                }
                activity.image = result;
                activity.editView.updateForeTexture(result, 0);
            }
        }
    }
}
