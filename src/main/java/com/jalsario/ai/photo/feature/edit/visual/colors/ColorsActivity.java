/*
 * Lets the user adjust four colour values of the current history image, stored per region in a
 * working BlurParams, and preview the rendered result on a GL view. Each slider move writes the
 * value for the selected type and region into makeupParams without rendering; when the slider
 * reports state 1, a worker thread runs the pipeline's doMakeup step. Its callback posts the image
 * as message 261 to ResultHandler, which swaps it onto editTouchView on the main thread. Confirm
 * pushes makeupParams onto ImageHistory only if some type and region value differs from the
 * current history entry, and finish always calls release, which discards the preview and resets
 * the params unless applied was set first.
 */
package com.jalsario.ai.photo.feature.edit.visual.colors;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleVerticalSeekBarLayout;

import app.analytics.AnalyticsTracker;
import common.ResultCallback;

import app.base.GLImageActivity;
import app.config.MakeupEngine;
import app.loading.SimpleLoadingDialog;
import listener.SeekBarLayoutListener;
import params.BlurParams;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;

import java.lang.ref.WeakReference;

/**
 * 调色
 */
@Route(path = "/feature/photo/colors")
public class ColorsActivity extends GLImageActivity implements SeekBarLayoutListener {

    /**
     * Built from the current history entry in initData; holds one value per region and adjust
     * type, and is the object confirm pushes onto ImageHistory.
     */
    private BlurParams makeupParams;//美颜参数

    protected GLImageView editTouchView;


    /**
     * Latest rendered preview shown in editTouchView; replaced by ResultHandler on each render and
     * destroyed by release when the edit was not applied.
     */
    private RawImage resultImage;

    /**
     * Adjust type the slider edits: 15, 16, 17 or 18, set by the saturation, vibrancy, temperature
     * and tint buttons in that order.
     */
    private int adjustType = 15;//当前调整类型
    /**
     * Region the slider edits: 1, 2 or 3 from the all, subject and background radio buttons; stays
     * 1 while the region group is hidden.
     */
    private int adjustRegion = 1;//当前调整模式
    private SimpleLoadingDialog loadingDialog;
    private ResultHandler resultHandler;
    /**
     * Once true, release skips destroying resultImage and resetting makeupParams.
     */
    private boolean applied = false;

    private TemplateButton btnSaturation, btnVibrancy, btnTemperature, btnTint;

    private SimpleVerticalSeekBarLayout intensitySeekBar;

    private TextView intensityValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colors);
        initData();
        initViews();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Stays null for cancel and confirm, so only the four tool buttons log an analytics event.
        String toolName = null;
        switch (v.getId()) {
            case R.id.aciv_cancel: {
                toolName = null;
                finish();
                break;
            }
            case R.id.aciv_confirm: {
                toolName = null;
                confirm();
                break;
            }
            case R.id.tb_saturation: {
                toolName = context.getString(R.string.value_adjust_saturation);
                // Each tool case unchecks all four buttons, checks its own, sets adjustType and
                // moves the slider to that type's stored value in the current region; for example,
                // picking saturation while region 2 is active shows the value stored at (2, 15).
                resetToolButtons();
                btnSaturation.setChecked(true);
                adjustType = 15;
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, 15));
                break;
            }
            case R.id.tb_vibrancy: {
                toolName = context.getString(R.string.value_adjust_vibrancy);
                resetToolButtons();
                btnVibrancy.setChecked(true);
                adjustType = 16;
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, 16));
                break;
            }
            case R.id.tb_temperature: {
                toolName = context.getString(R.string.value_adjust_temperature);
                resetToolButtons();
                btnTemperature.setChecked(true);
                adjustType = 17;
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, 17));
                break;
            }
            case R.id.tb_tint: {
                toolName = context.getString(R.string.value_adjust_tint);
                resetToolButtons();
                btnTint.setChecked(true);
                adjustType = 18;
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, 18));
                break;
            }
        }
        if (null != toolName) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_adjust_subtool_click),
                    getString(R.string.param_name), toolName);
        }
    }

    /**
     * Finishes at once when MakeupEngine.faceSession is null; makeupParams, loadingDialog and
     * resultHandler then stay null, which is why initViews checks the same condition before
     * touching any of them.
     */
    protected void initData() {
        if (null == MakeupEngine.faceSession) {
            finish();
            return;
        }
        makeupParams = new BlurParams(ImageHistory.getInstance().current());
        loadingDialog = new SimpleLoadingDialog(context);
        resultHandler = new ResultHandler(this);
    }

    protected void initViews() {
        if (null == MakeupEngine.faceSession) {
            return;
        }
        ImageView originImageView = findViewById(R.id.iv_original);
        editTouchView = findViewById(R.id.edit_touchView);
        bindImageView(editTouchView, originImageView);
        initToolButtons();
        initIntensitySeekBar();
        initRadioGroup();
        View maskView = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, originImageView, maskView);
    }


    /**
     * Cancel, confirm and the early exit in initData all call finish, so release runs before the
     * activity closes.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * 应用当前效果到图片，并返回
     */
    private void confirm() {
        // Nothing is pushed and RESULT_OK is not set when all twelve type and region values match
        // the history entry; the screen then closes as if cancelled.
        if (hasChanges()) {
            applied = true;//标记已应用，防止在release释放资源
            // Order matters: applied is set before finish so release does not reset the params
            // that were just pushed.
            ImageHistory.getInstance().push(makeupParams);
            releaseImage(resultImage);
            // 释放所有能释放的数据
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();//这里会调用到release
    }

    /**
     * 开始调色
     */
    private void startMakeupTask() {
        // The dialog is shown on the main thread before the worker starts; ResultHandler dismisses
        // it when message 261 arrives.
        loadingDialog.show();
        // Each slider release starts a new thread; its result comes back through makeupCallback.
        new Thread(this::doMakeup).start();
    }

    @Override
    public void onStateChanged(int id, int state) {
        // Only state 1 starts a render; the value was already stored by onProgressChanged while
        // the slider moved.
        if (state == 1) {
            fadeOutText(intensityValueView);
            startMakeupTask();
        }
    }

    /**
     * Runs on each slider move: shows the number and stores it for the current region and type
     * without rendering; for example, dragging to 40 in region 1 on saturation stores (1, 15) =
     * 40.
     */
    @Override
    public void onProgressChanged(int id, int progress, int max, int offset) {
        // Cancels any running animation on the label before showing it again.
        intensityValueView.clearAnimation();
        intensityValueView.setVisibility(View.VISIBLE);
        intensityValueView.setText(String.valueOf(progress));
        makeupParams.setValue(adjustRegion, adjustType, progress);
    }

    /**
     * Delivers render results on the main looper; the weak reference lets the activity be
     * collected while a render is still running.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<ColorsActivity> activityRef;

        public ResultHandler(ColorsActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ColorsActivity activity = activityRef.get();
            // A finishing or collected activity never displays the result; a still reachable one
            // passes it, together with the current preview, to freeUnshownResult.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.resultImage);
                }
                return;
            }
            if (msg.what == 261) {
                activity.loadingDialog.dismiss();
                RawImage preImage = activity.resultImage;
                RawImage image = (RawImage) msg.obj;
                // A null image leaves the current preview in place, though the dialog has already
                // been dismissed.
                if (image == null) {
                    return;
                }
                // The old preview is destroyed only if isImageUnused accepts it and it is not the
                // same object as the new result, so an image returned twice stays alive.
                if (activity.isImageUnused(preImage) && preImage != image) {
                    preImage.destroyData();//释放之前的效果图片
                }
                activity.resultImage = image;
                activity.editTouchView.updateForeTexture(image, 0);
            }
        }
    }

    /**
     * Held in a field so every runStep call receives the same callback instance, which forwards to
     * onMakeupResult.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = this::onMakeupResult;//美颜回调

    /**
     * 调色处理
     */
    private void doMakeup() {
        // Passes null as the second argument and the live makeupParams; the rendered image returns
        // through makeupCallback.
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup,
                null, makeupParams, makeupCallback);
    }

    /**
     * 将处理结果交给主线程
     */
    private void onMakeupResult(EffectPipeline.Result result) {
        // Hands the image to the main thread as message 261, the only what value ResultHandler
        // acts on.
        Message message = resultHandler.obtainMessage();
        message.obj = result.image;
        message.what = 261;
        resultHandler.sendMessage(message);
    }

    @SuppressLint("NonConstantResourceId")
    private void initRadioGroup() {
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        NestRadioGroup radioGroup = findViewById(R.id.rg_group);
        // When MakeupEngine.enabled is false the region group is hidden and a title is shown
        // instead, so adjustRegion keeps its initial 1 for the whole session.
        if (!MakeupEngine.enabled) {
            TextView tvName = findViewById(R.id.actv_name);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(R.string.edit_feature_colors);
            radioGroup.setVisibility(View.GONE);
            return;
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_all:
                    adjustRegion = 1;
                    break;
                case R.id.rb_subject:
                    adjustRegion = 2;
                    break;
                case R.id.rb_background:
                    adjustRegion = 3;
                    break;
                default:
                    break;
            }
            // After a region change the slider shows the stored value of the current type for the
            // new region.
            intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
        });
    }

    /**
     * 初始化底部工具栏相关按钮
     */
    private void initToolButtons() {
        btnSaturation = findViewById(R.id.tb_saturation);
        btnVibrancy = findViewById(R.id.tb_vibrancy);
        btnTemperature = findViewById(R.id.tb_temperature);
        btnTint = findViewById(R.id.tb_tint);

        btnSaturation.setOnClickListener(this);
        btnVibrancy.setOnClickListener(this);
        btnTemperature.setOnClickListener(this);
        btnTint.setOnClickListener(this);
        // Starts with saturation checked, matching the initial adjustType of 15.
        resetToolButtons();
        btnSaturation.setChecked(true);
    }

    /**
     * 重置底部工具栏按钮选中效果
     */
    private void resetToolButtons() {
        btnSaturation.setChecked(false);
        btnVibrancy.setChecked(false);
        btnTemperature.setChecked(false);
        btnTint.setChecked(false);
    }

    /**
     * 调整强度seekbar
     */
    private void initIntensitySeekBar() {
        intensitySeekBar = findViewById(R.id.sbly_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        intensitySeekBar.setVisibility(View.VISIBLE);
        // Reads makeupParams, so initData must run before initViews.
        intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
        intensityValueView = findViewById(R.id.tv_intensity_value);
    }


    /**
     * 判断是否有改变过效果
     *
     * @return true=有改变
     */
    private boolean hasChanges() {
        // Compares every type this screen edits in every region; the first difference returns
        // true.
        int[] types = new int[]{15, 16, 17, 18};
        int[] regions = new int[]{1, 2, 3};
        BlurParams history = ImageHistory.getInstance().current();
        for (int type : types) {
            for (int region : regions) {
                if (makeupParams.getValue(region, type) != history.getValue(region, type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 释放资源
     */
    private void release() {
        // Without confirm, the preview image is destroyed when isImageUnused allows it, and
        // makeupParams is reset.
        if (!applied) {
            if (isImageUnused(resultImage)) {
                resultImage.destroyData();//释放效果图片
            }
            if (null != makeupParams) {
                makeupParams.reset();
            }
        }
    }

}
