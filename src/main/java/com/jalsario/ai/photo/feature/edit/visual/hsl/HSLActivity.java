/*
 * Lets the user adjust hue, saturation and lightness for eight color ranges of the current image,
 * in one of three modes. The color items choose which ColorsBean of makeupData the three sliders
 * write into, and the mode radio group reloads those beans for the new colorMode. When a slider
 * reports action 1 to onStateChanged, startMakeupThread runs EffectPipeline on a worker thread.
 * The result comes back through makeupCallback to ActivityHandler on the main thread, which swaps
 * rawImage into glView, and onMakeupTaken then starts any render asked for in the meantime. Slider
 * edits, color picks and renders are gated on SubscriptionManager, and confirm pushes makeupData
 * to ImageHistory only when hasChanges finds a difference.
 */
package com.jalsario.ai.photo.feature.edit.visual.hsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.DensityUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.hsl.ColorsBean;
import com.jalsario.ai.photo.widgets.MaskImageView;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleHorizontalSeekBarLayout;

import app.base.GLImageActivity;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.loading.SimpleLoadingDialog;
import app.permission.SubscriptionManager;
import app.router.Navigator;

import common.ResultCallback;

import params.BlurParams;

import listener.SeekBarLayoutListener;

import java.lang.ref.WeakReference;

/**
 * As a SeekBarLayoutListener, the activity receives each slider's progress in onProgressChanged
 * and its state changes in onStateChanged.
 */
@Route(path = "/feature/photo/hsl")
public class HSLActivity extends GLImageActivity implements SeekBarLayoutListener {

    /**
     * The handler is static and holds the activity through a WeakReference, so queued messages do
     * not keep a closed activity reachable. It is built on the main looper, so handleMessage runs
     * on the UI thread, where glView and the dialog may be touched.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<HSLActivity> activityRef;

        public ActivityHandler(HSLActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected.
            HSLActivity activity = activityRef.get();
            // Messages can still arrive after the activity is gone or closing, so they are dropped
            // once the activity is collected or finishing. A closing activity frees the image they
            // carry unless it is the shown one or otherwise in use.
            if (activity == null || activity.isFinishing()) {
                if (activity != null) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }

            // Only what 261 has a case; a message with any other what does nothing here.
            switch (msg.what) {
                // the rendered image is ready
                case 261: {
                    // The dialog is dismissed before the null check, so a render that yields no
                    // image still closes it. If another render is pending, onMakeupTaken shows the
                    // dialog again.
                    activity.loadingDialog.dismiss();

                    RawImage img = (RawImage) msg.obj;
                    if (img == null) break;


                    // The old image is destroyed only when isImageUnused reports it and it is a
                    // different object from the new one. Destroying the same object would free the
                    // data that glView is about to be given.
                    if (activity.isImageUnused(activity.rawImage)
                            && activity.rawImage != img) {
                        activity.rawImage.destroyData();
                    }

                    // rawImage is set before the texture update, so release and the next result
                    // compare against the image actually on screen.
                    activity.rawImage = img;
                    activity.glView.updateForeTexture(img, 0);
                    break;
                }
            }
        }
    }

    /**
     * Shows the rendered image; it is bound together with the original-image view in initViews.
     */
    private GLImageView glView;
    /**
     * Selects which set of beans makeupData hands out: 1 for all, 2 for the subject and 3 for the
     * background, as mapped in onModeChanged. It stays 1 when MakeupEngine.enabled is false,
     * because the mode group is hidden then.
     */
    private int colorMode = 1;

    private SimpleHorizontalSeekBarLayout hueSeekBar, saturationSeekBar, lightnessSeekBar;

    private MaskImageView blueItemView, redItemView, orangeItemView, purpleItemView, yellowItemView, greenItemView, aquaItemView, magentaItemView;

    /**
     * Holds 0..7 in the order red, orange, yellow, green, aqua, blue, purple, magenta; both
     * refreshColorSelection and onProgressChanged switch on this value.
     */
    private int selectedIndex;

    private SimpleLoadingDialog loadingDialog;
    /**
     * The image currently on glView. Each render result replaces it, and it is freed in release or
     * handed to releaseImage in onConfirm.
     */
    private RawImage rawImage;
    /**
     * Edited in place through the beans from loadColorBeans and passed to every render. hasChanges
     * compares it with the current history entry.
     */
    private BlurParams makeupData;
    private ActivityHandler handler;
    /**
     * These point into makeupData for the current colorMode, so they must be reloaded whenever
     * colorMode changes.
     */
    private ColorsBean redBean, orangeBean, yellowBean, greenBean, aquaBean, blueBean, purpleBean, magentaBean;
    /**
     * Held in one field so that every render passes the same callback instance.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = r -> onMakeupResult(r);
    /**
     * Set by onConfirm once makeupData has gone to ImageHistory. After that, release, which runs
     * from finish, leaves makeupData and rawImage alone.
     */
    private boolean saved = false;
    /**
     * Renders asked for and not yet taken. They share the pipeline's images and makeupData, so a
     * render starts only once the one before it has been taken.
     */
    private int makeupRuns;

    /* ── Business flow ── */

    private void onConfirm() {
        // With no difference from the history entry, nothing is pushed and no result is set.
        // finish then runs release with saved still false, which frees makeupData and the image if
        // it is unused.
        if (hasChanges()) {
            saved = true;
            // The image and pipeline are released before finish runs, and saved is set first so
            // that release does not free makeupData a second time.
            ImageHistory.getInstance().push(makeupData);
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Reached from onStateChanged on action 1, but only for a subscriber.
     */
    private void onUnlockSuccess() {
        loadingDialog.show();
        startMakeupThread();
    }

    /**
     * The render runs off the main thread. Its result returns through makeupCallback, which
     * re-posts to the handler; once that is handled, onMakeupTaken starts the next render asked
     * for.
     */
    private void startMakeupThread() {
        loadingDialog.show();
        // The post-increment means a thread starts only when no render is outstanding. Example
        // with three requests during one render: makeupRuns goes 0→1 (the thread starts), then 1→2
        // and 2→3. onMakeupTaken then goes 3→2 and 2→1, each starting one more render, and 1→0
        // stops. Every request gets its own render, one at a time.
        if (makeupRuns++ == 0) {
            new Thread(() -> doMakeup()).start();
        }
    }

    /**
     * Runs on the main thread, queued behind the message that delivered the previous result.
     */
    private void onMakeupTaken() {
        // Once the activity is finishing no new render starts, since finish has already run
        // release on the working data.
        if (--makeupRuns > 0 && !isFinishing()) {
            loadingDialog.show();
            new Thread(() -> doMakeup()).start();
        }
    }

    /**
     * Opens the subscribe page with request code 12, which onActivityResult checks when the page
     * returns.
     */
    private void openSubscribePage() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 5)
                .withRequestCode(12)
                .build()
                .navigateFrom(this);
    }

    /* ── Private methods ── */

    @SuppressLint("NonConstantResourceId")
    private void initClickListeners() {
        // Confirm and cancel are both routed through onClick.
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        NestRadioGroup rgGroup = findViewById(R.id.rg_group);
        // Without MakeupEngine.enabled the mode group is hidden and a title is shown in its place,
        // so colorMode never leaves 1.
        if (!MakeupEngine.enabled) {
            TextView actvName = findViewById(R.id.actv_name);
            actvName.setVisibility(View.VISIBLE);
            actvName.setText(R.string.edit_feature_hsl);
            rgGroup.setVisibility(View.GONE);
        } else {
            rgGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
        }
    }

    /**
     * Reads lightnessSeekBar, so initSeekBars must run first. refreshColorSelection at the end
     * shows red's values, so the beans from loadColorBeans must already be set.
     */
    private void initColorItems() {
        redItemView = findViewById(R.id.miv_red_item);
        redItemView.setForeColorEx(getColor(R.color.colors_hsl_red));
        redItemView.setOnClickListener(this);

        orangeItemView = findViewById(R.id.miv_orange_item);
        orangeItemView.setForeColorEx(getColor(R.color.colors_hsl_orange));
        orangeItemView.setOnClickListener(this);

        yellowItemView = findViewById(R.id.miv_yellow_item);
        yellowItemView.setForeColorEx(getColor(R.color.colors_hsl_yellow));
        yellowItemView.setOnClickListener(this);

        greenItemView = findViewById(R.id.miv_green_item);
        greenItemView.setForeColorEx(getColor(R.color.colors_hsl_green));
        greenItemView.setOnClickListener(this);

        aquaItemView = findViewById(R.id.miv_aqua_item);
        aquaItemView.setForeColorEx(getColor(R.color.colors_hsl_aqua));
        aquaItemView.setOnClickListener(this);

        blueItemView = findViewById(R.id.miv_blue_item);
        blueItemView.setForeColorEx(getColor(R.color.colors_hsl_blue));
        blueItemView.setOnClickListener(this);

        purpleItemView = findViewById(R.id.miv_purple_item);
        purpleItemView.setForeColorEx(getColor(R.color.colors_hsl_purple));
        purpleItemView.setOnClickListener(this);

        magentaItemView = findViewById(R.id.miv_magenta_item);
        magentaItemView.setForeColorEx(getColor(R.color.colors_hsl_magenta));
        magentaItemView.setOnClickListener(this);

        // The lightness gradient is the same for every color, so it is set once here. The hue and
        // saturation gradients change per color in the show methods.
        lightnessSeekBar.setDivideGradient(getColor(R.color.colors_hsl_light_start), getColor(R.color.colors_hsl_light_center)
                , getColor(R.color.colors_hsl_light_end));
        lightnessSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_light_center));

        // The screen opens with red selected.
        selectedIndex = 0;
        refreshColorSelection();
    }

    /**
     * Gives each of the three bars the same setup: a transparent progress color, a 4dp divide
     * size, a white point, and this activity as the listener.
     */
    private void initSeekBars() {
        hueSeekBar = findViewById(R.id.sbly_hue_intensity);
        hueSeekBar.setProgressColor(Color.TRANSPARENT);
        hueSeekBar.setDivideSize((int) DensityUtils.dpToPx(4.0F), (int) DensityUtils.dpToPx(4.0F));
        hueSeekBar.setPointColor(Color.WHITE);
        hueSeekBar.setSeekBarLayoutListener(this);

        saturationSeekBar = findViewById(R.id.sbly_saturation_intensity);
        saturationSeekBar.setProgressColor(Color.TRANSPARENT);
        saturationSeekBar.setDivideSize((int) DensityUtils.dpToPx(4.0F), (int) DensityUtils.dpToPx(4.0F));
        saturationSeekBar.setPointColor(Color.WHITE);
        saturationSeekBar.setSeekBarLayoutListener(this);

        lightnessSeekBar = findViewById(R.id.sbly_lightness_intensity);
        lightnessSeekBar.setProgressColor(Color.TRANSPARENT);
        lightnessSeekBar.setDivideSize((int) DensityUtils.dpToPx(4.0F), (int) DensityUtils.dpToPx(4.0F));
        lightnessSeekBar.setPointColor(Color.WHITE);
        lightnessSeekBar.setSeekBarLayoutListener(this);
    }

    // compares every color of every mode with the current history entry
    private boolean hasChanges() {
        // The outer loop runs over HSL_TYPES and the inner loop over modes 1..3, so an edit in any
        // mode counts even while another mode is showing. The method returns on the first
        // difference. An edit moved back to its history value counts as no change.
        int[] hslTypes = BlurParams.HSL_TYPES;
        int[] modes = new int[]{1, 2, 3};
        BlurParams historyData = ImageHistory.getInstance().current();
        for (int type : hslTypes) {
            for (int mode : modes) {
                if (makeupData.getBean(mode, type).getSaturationProgress() != historyData.getBean(mode, type).getSaturationProgress()
                        || makeupData.getBean(mode, type).getHueProgress() != historyData.getBean(mode, type).getHueProgress()
                        || makeupData.getBean(mode, type).getLightnessProgress() != historyData.getBean(mode, type).getLightnessProgress()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void doMakeup() {
        // Runs on the worker thread started by startMakeupThread or onMakeupTaken. The result
        // reaches onMakeupResult through makeupCallback.
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, makeupData, makeupCallback);
    }

    private void onModeChanged(NestRadioGroup group, int checkedId) {
        // An id outside the three cases leaves colorMode unchanged, but the beans are still
        // reloaded.
        switch (checkedId) {
            case R.id.rb_all:
                colorMode = 1;
                break;
            case R.id.rb_background:
                colorMode = 3;
                break;
            case R.id.rb_subject:
                colorMode = 2;
                break;
        }
        // The beans are reloaded before the refresh, so the sliders show the new mode's values for
        // the same selectedIndex.
        loadColorBeans();
        refreshColorSelection();
    }

    private void onMakeupResult(EffectPipeline.Result result) {
        // The message carries result.image as what 261 to ActivityHandler.
        Message msg = handler.obtainMessage();
        msg.obj = result.image;
        msg.what = 261;
        handler.sendMessage(msg);
        // This is posted after the message on the same main-looper queue. onMakeupTaken therefore
        // runs only after the image has been swapped in, and the counter keeps the next render
        // from starting earlier.
        handler.post(() -> onMakeupTaken());
    }

    private void refreshColorSelection() {
        // All eight checks are cleared before one is set, so exactly one item is checked. An index
        // outside 0..7 leaves none checked and the sliders unchanged.
        clearColorSelection();
        switch (selectedIndex) {
            case 0:
                redItemView.setChecked(true);
                showRedAdjust();
                break;
            case 1:
                orangeItemView.setChecked(true);
                showOrangeAdjust();
                break;
            case 2:
                yellowItemView.setChecked(true);
                showYellowAdjust();
                break;
            case 3:
                greenItemView.setChecked(true);
                showGreenAdjust();
                break;
            case 4:
                aquaItemView.setChecked(true);
                showAquaAdjust();
                break;
            case 5:
                blueItemView.setChecked(true);
                showBlueAdjust();
                break;
            case 6:
                purpleItemView.setChecked(true);
                showPurpleAdjust();
                break;
            case 7:
                magentaItemView.setChecked(true);
                showMagentaAdjust();
                break;
        }
    }

    private void clearColorSelection() {
        redItemView.setChecked(false);
        orangeItemView.setChecked(false);
        yellowItemView.setChecked(false);
        greenItemView.setChecked(false);
        aquaItemView.setChecked(false);
        blueItemView.setChecked(false);
        purpleItemView.setChecked(false);
        magentaItemView.setChecked(false);
    }

    /**
     * The hue gradient runs from the previous color to the next in the ring red, orange, yellow,
     * green, aqua, blue, purple, magenta, so aqua gets green to blue. The saturation gradient runs
     * from a shared start, through a per-color center, to the color itself. The three sliders then
     * take aquaBean's stored values.
     */
    private void showAquaAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_green), getColor(R.color.colors_hsl_aqua), getColor(R.color.colors_hsl_blue));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_aqua));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_aqua), getColor(R.color.colors_hsl_aqua));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_aqua));
        hueSeekBar.setProgress(aquaBean.getHueProgress());
        saturationSeekBar.setProgress(aquaBean.getSaturationProgress());
        lightnessSeekBar.setProgress(aquaBean.getLightnessProgress());
    }

    /**
     * Follows the same pattern as showAquaAdjust: blue's hue runs from aqua to purple.
     */
    private void showBlueAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_aqua), getColor(R.color.colors_hsl_blue), getColor(R.color.colors_hsl_purple));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_blue));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_blue), getColor(R.color.colors_hsl_blue));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_blue));
        hueSeekBar.setProgress(blueBean.getHueProgress());
        saturationSeekBar.setProgress(blueBean.getSaturationProgress());
        lightnessSeekBar.setProgress(blueBean.getLightnessProgress());
    }

    /**
     * Any view id other than hue or saturation is treated as lightness, so a new slider would need
     * its own branch before the else.
     */
    private void setBeanValue(ColorsBean bean, int viewId, int progress) {
        if (viewId == R.id.sbly_hue_intensity) {
            bean.setHueProgress(progress);
        } else if (viewId == R.id.sbly_saturation_intensity) {
            bean.setSaturationProgress(progress);
        } else {
            bean.setLightnessProgress(progress);
        }
    }

    /**
     * Types 30..37 are the ranges HslEffect renders: red, orange, yellow, green, blue, aqua,
     * purple, magenta. The beans are taken from makeupData itself, so slider edits change the
     * params that doMakeup renders.
     */
    private void loadColorBeans() {
        redBean = makeupData.getBean(colorMode, 30);
        orangeBean = makeupData.getBean(colorMode, 31);
        yellowBean = makeupData.getBean(colorMode, 32);
        greenBean = makeupData.getBean(colorMode, 33);
        aquaBean = makeupData.getBean(colorMode, 35);
        blueBean = makeupData.getBean(colorMode, 34);
        purpleBean = makeupData.getBean(colorMode, 36);
        magentaBean = makeupData.getBean(colorMode, 37);
    }

    /**
     * Follows the same pattern as showAquaAdjust: green's hue runs from yellow to aqua.
     */
    private void showGreenAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_yellow), getColor(R.color.colors_hsl_green), getColor(R.color.colors_hsl_aqua));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_green));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_green), getColor(R.color.colors_hsl_green));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_green));
        hueSeekBar.setProgress(greenBean.getHueProgress());
        saturationSeekBar.setProgress(greenBean.getSaturationProgress());
        lightnessSeekBar.setProgress(greenBean.getLightnessProgress());
    }

    /**
     * Magenta's hue runs from purple to red, wrapping round to the start of the ring.
     */
    private void showMagentaAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_purple), getColor(R.color.colors_hsl_magenta), getColor(R.color.colors_hsl_red));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_magenta));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_magenta), getColor(R.color.colors_hsl_magenta));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_magenta));
        hueSeekBar.setProgress(magentaBean.getHueProgress());
        saturationSeekBar.setProgress(magentaBean.getSaturationProgress());
        lightnessSeekBar.setProgress(magentaBean.getLightnessProgress());
    }

    /**
     * Orange's hue runs from red to yellow, with the saturation center taken from the orange
     * resource.
     */
    private void showOrangeAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_red), getColor(R.color.colors_hsl_orange), getColor(R.color.colors_hsl_yellow));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_orange));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_orange), getColor(R.color.colors_hsl_orange));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_orange));
        hueSeekBar.setProgress(orangeBean.getHueProgress());
        saturationSeekBar.setProgress(orangeBean.getSaturationProgress());
        lightnessSeekBar.setProgress(orangeBean.getLightnessProgress());
    }

    /**
     * Purple's hue runs from blue to magenta.
     */
    private void showPurpleAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_blue), getColor(R.color.colors_hsl_purple), getColor(R.color.colors_hsl_magenta));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_purple));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_purple), getColor(R.color.colors_hsl_purple));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_purple));
        hueSeekBar.setProgress(purpleBean.getHueProgress());
        saturationSeekBar.setProgress(purpleBean.getSaturationProgress());
        lightnessSeekBar.setProgress(purpleBean.getLightnessProgress());
    }

    /**
     * Red's hue runs from magenta to orange, wrapping round to the end of the ring.
     */
    private void showRedAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_magenta), getColor(R.color.colors_hsl_red), getColor(R.color.colors_hsl_orange));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_red));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_red), getColor(R.color.colors_hsl_red));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_red));
        hueSeekBar.setProgress(redBean.getHueProgress());
        saturationSeekBar.setProgress(redBean.getSaturationProgress());
        lightnessSeekBar.setProgress(redBean.getLightnessProgress());
    }

    /**
     * Yellow's hue runs from orange to green.
     */
    private void showYellowAdjust() {
        hueSeekBar.setDivideGradient(getColor(R.color.colors_hsl_orange), getColor(R.color.colors_hsl_yellow), getColor(R.color.colors_hsl_green));
        hueSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_yellow));
        saturationSeekBar.setDivideGradient(getColor(R.color.colors_hsl_sat_start), getColor(R.color.colors_hsl_sat_center_yellow), getColor(R.color.colors_hsl_yellow));
        saturationSeekBar.setDivideDrawableColor(getColor(R.color.colors_hsl_sat_center_yellow));
        hueSeekBar.setProgress(yellowBean.getHueProgress());
        saturationSeekBar.setProgress(yellowBean.getSaturationProgress());
        lightnessSeekBar.setProgress(yellowBean.getLightnessProgress());
    }

    private void release() {
        // Only an unsaved session frees anything here. After onConfirm has pushed makeupData,
        // saved keeps both makeupData and rawImage intact.
        if (!saved) {
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }

            // makeupData is null when initData finished early for a missing face session.
            if (null != makeupData) {
                makeupData.release();
            }
        }
    }

    @Override
    public void onProgressChanged(int viewId, int progress, int max, int minProgress) {
        // A non-subscriber's slider moves never reach the beans, so nothing is rendered from them.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            return;
        }

        // The value goes to whichever color is selected in the current colorMode. No render starts
        // here; that happens in onStateChanged.
        switch (selectedIndex) {
            case 0: {
                setBeanValue(redBean, viewId, progress);
                break;
            }
            case 1: {
                setBeanValue(orangeBean, viewId, progress);
                break;
            }
            case 2: {
                setBeanValue(yellowBean, viewId, progress);
                break;
            }
            case 3: {
                setBeanValue(greenBean, viewId, progress);
                break;
            }
            case 4: {
                setBeanValue(aquaBean, viewId, progress);
                break;
            }
            case 5: {
                setBeanValue(blueBean, viewId, progress);
                break;
            }
            case 6: {
                setBeanValue(purpleBean, viewId, progress);
                break;
            }
            case 7: {
                setBeanValue(magentaBean, viewId, progress);
                break;
            }
        }
    }

    protected void initData() {
        // Without a face session the activity finishes at once. initViews checks the same
        // condition and then binds no views.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        // Built from the current history entry, which is the same entry hasChanges compares
        // against.
        makeupData = new BlurParams(ImageHistory.getInstance().current());
        // Created before any render can start, because onMakeupResult posts to it.
        handler = new ActivityHandler(this);
        loadingDialog = new SimpleLoadingDialog(context);
        // Kept up until the render is taken, so confirm and cancel cannot release makeupData or
        // the pipeline's images while a render still uses them.
        loadingDialog.setCancelable(false);
        // The beans are loaded here so that initViews can show red's values.
        loadColorBeans();
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }
        ImageView iv_original = findViewById(R.id.iv_original);
        glView = findViewById(R.id.edit_touchView);
        bindImageView(glView, iv_original);

        // The order matters: initColorItems reads lightnessSeekBar and the beans, and
        // initClickListeners may hide the mode group.
        initSeekBars();
        initColorItems();
        initClickListeners();
        attachTouchToggle(R.id.aciv_compare, iv_original, findViewById(R.id.v_mask));
    }

    @Override
    public void finish() {
        // release runs before super.finish, so every finish call frees unsaved data. This includes
        // the call from onConfirm, where saved stops it.
        release();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * reset
         */
        if (12 == requestCode) {
            clearColorSelection();
            redItemView.setChecked(true);
            hueSeekBar.setProgress(0);
            saturationSeekBar.setProgress(0);
            lightnessSeekBar.setProgress(0);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // super.onClick runs first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aciv_confirm:
                onConfirm();
                break;
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.miv_red_item:
                // For a non-subscriber, the tapped item is checked visually and the subscribe page
                // opens. selectedIndex stays as it was, so the sliders keep showing the previous
                // color's values.
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    redItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 0;
                refreshColorSelection();
                break;
            case R.id.miv_orange_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    orangeItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 1;
                refreshColorSelection();
                break;
            case R.id.miv_yellow_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    yellowItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 2;
                refreshColorSelection();
                break;
            case R.id.miv_green_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    greenItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 3;
                refreshColorSelection();
                break;
            case R.id.miv_aqua_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    aquaItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 4;
                refreshColorSelection();
                break;
            case R.id.miv_blue_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    blueItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 5;
                refreshColorSelection();
                break;
            case R.id.miv_purple_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    purpleItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 6;
                refreshColorSelection();
                break;
            case R.id.miv_magenta_item:
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    clearColorSelection();
                    magentaItemView.setChecked(true);
                    openSubscribePage();
                    return;
                }
                selectedIndex = 7;
                refreshColorSelection();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData and initViews, because initViews looks up its views in
        // it.
        setContentView(R.layout.activity_hsl);
        // initData must come before initViews: the color items read the beans and the handler, and
        // initData may already have called finish.
        initData();
        initViews();
    }

    @Override
    public void onStateChanged(int id, int action) {
        // Action 0 from a non-subscriber opens the subscribe page. Action 1 from a subscriber
        // queues a render of makeupData as it now stands. Renders start only here, so moving a
        // slider edits the beans without rendering each step.
        if (action == 0) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                openSubscribePage();
                return;
            }
        } else if (action == 1) {
            if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
                onUnlockSuccess();
            }
        }
    }
}
