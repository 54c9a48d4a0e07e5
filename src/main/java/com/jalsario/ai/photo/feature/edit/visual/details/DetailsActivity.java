/*
 * Lets the user adjust sharpen, fade and vignette values per region, plus three grain values in
 * region 1, on a working BlurParams, and preview each render on a GL view. Sharpen uses
 * intensitySeekBar while fade and vignette share fadeVignetteSeekBar; both store on every move
 * through onProgressChanged and render when the slider reports state 1. The grain sliders sit in a
 * separate panel that replaces the tool row; they store a value only when a drag stops and the
 * user is subscribed, then save through MakeupSaver and render at once, while starting a drag
 * without a subscription opens the subscribe page, once until its result returns. Renders run on a
 * worker thread and come back as message 261 to ResultHandler; confirm pushes the params when any
 * of the six types differs from the history entry in any region, and finish always calls release.
 */
package com.jalsario.ai.photo.feature.edit.visual.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleVerticalSeekBarLayout;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;

import app.analytics.AnalyticsTracker;
import common.ResultCallback;

import app.permission.SubscriptionManager;

import app.base.GLImageActivity;
import app.config.MakeupEngine;
import app.loading.SimpleLoadingDialog;
import listener.SeekBarLayoutListener;
import params.BlurParams;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.photo.effect.MakeupSaver;

import java.lang.ref.WeakReference;

/**
 * 细节
 */
@Route(path = "/feature/photo/details")
public class DetailsActivity extends GLImageActivity implements HintSeekBar.OnProgressChangeListener, SeekBarLayoutListener {

    private BlurParams makeupParams;//美颜参数

    private GLImageView editTouchView;

    /**
     * Latest rendered preview shown in editTouchView; swapped by ResultHandler and destroyed by
     * release unless confirm applied the edit.
     */
    private RawImage resultImage;
    /**
     * True from opening the subscribe page until onActivityResult sees request 12, so further
     * grain drags do not open it again in the meantime.
     */
    private boolean subscribePending = false;
    /**
     * 19 for sharpen, 20 for fade, 21 for vignette; the grain types 22 to 24 are written directly
     * with region 1 and never stored here.
     */
    private int adjustType = 19;//当前调整类型
    /**
     * 1, 2 or 3 from the all, subject and background radio buttons; grain values ignore it and
     * always use region 1.
     */
    private int adjustRegion = 1;//当前调整模式
    private SimpleLoadingDialog loadingDialog;
    private ResultHandler resultHandler;
    /**
     * Once true, release keeps resultImage and makeupParams as they are.
     */
    private boolean applied = false;

    private TemplateButton btnSharpen, btnFade, btnVignette;

    /**
     * The normal tool row and confirm bar, both hidden while the grain panel is open.
     */
    private ViewGroup detailsToolsLayout, confirmLayout;

    private ViewGroup grainToolsLayout, grainToggleLayout;
    private ViewGroup grainSizeLayout, grainRoughnessLayout;
    /**
     * Slider for sharpen, type 19.
     */
    private SimpleVerticalSeekBarLayout intensitySeekBar;
    /**
     * Shared slider for fade (20) and vignette (21); which one it edits depends on adjustType at
     * the time of the move.
     */
    private VerticalSeekBarExLayout fadeVignetteSeekBar;
    /**
     * Grain amount, size and roughness, all in region 1; size and roughness are disabled while
     * amount is 0.
     */
    private HintSeekBar grainAmountSeekBar, grainSizeSeekBar, grainRoughnessSeekBar;

    private TextView intensityValueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initData();
        initViews();
    }

    /**
     * Finishes at once without an active MakeupEngine.faceSession, leaving makeupParams,
     * loadingDialog and resultHandler null; initViews repeats the check so it never touches them
     * in that case.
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

        // Must run before initToolButtons, whose call to resetToolButtons hides both intensity
        // sliders and would find these fields still null.
        initIntensitySeekBars();
        initToolButtons();
        initRadioGroup();
        initGrainTools();

        //初始化对比按钮
        View maskView = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, originImageView, maskView);
    }


    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * 应用当前效果到图片，并返回
     */
    private void confirm() {
        // Compares six types in three regions, eighteen values; with no difference the screen just
        // closes without RESULT_OK.
        if (hasChanges()) {
            applied = true;//标记已应用，防止在release释放资源
            // applied is set before finish so release does not reset the params just pushed.
            ImageHistory.getInstance().push(makeupParams);
            releaseImage(resultImage);
            // 释放所有能释放的数据
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();//这里会调用到release
    }

    /**
     * 开始应用美颜
     */
    private void startMakeupTask() {
        loadingDialog.show();
        startMakeupThread();
    }

    /**
     * 启动美颜线程
     */
    private void startMakeupThread() {
        // Used directly by grain drags and through startMakeupTask by the vertical sliders; each
        // call starts a new worker running doMakeup.
        loadingDialog.show();
        new Thread(this::doMakeup).start();
    }


    /**
     * Marks a subscribe request pending and opens the subscribe route with request code 12, which
     * onActivityResult matches.
     */
    private void openSubscribePage() {
        subscribePending = true;
        new app.router.Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 29)
                .withRequestCode(12)
                .build()
                .navigateFrom(this);
    }


    @Override
    public void onStateChanged(int id, int state) {
        // Only state 1 starts a render; onProgressChanged already stored the value while the
        // slider moved.
        if (state == 1) {
            fadeOutText(intensityValueView);
            startMakeupTask();
        }
    }

    /**
     * Fires when any grain slider drag starts: an unsubscribed user is sent to the subscribe page
     * unless a request is already pending.
     */
    @Override
    public void onTrackingStarted(HintSeekBar seekBar, int i) {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context) && !subscribePending) {
            openSubscribePage();
        }
    }

    @Override
    public void onTrackingStopped(HintSeekBar seekBar, int i) {
        // Unsubscribed drags store nothing and render nothing; onActivityResult later moves the
        // amount slider back to 0.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            return;
        }
        // Anything other than amount or size is taken as roughness, and all three write region 1
        // whatever adjustRegion is; for example, releasing the size slider at 30 stores (1, 23) =
        // 30.
        if (grainAmountSeekBar == seekBar) {
            makeupParams.setValue(1, 22, i);
            // An amount change may move to or from 0, so size and roughness enablement is
            // refreshed here.
            updateGrainLayoutsEnabled();
        } else if (grainSizeSeekBar == seekBar) {
            makeupParams.setValue(1, 23, i);
        } else {
            makeupParams.setValue(1, 24, i);
        }
        // Grain edits render as soon as the drag stops, unlike the main sliders, which render
        // through onStateChanged.
        MakeupSaver.save(MakeupEngine.faceSession.getFaceCount(),
                MakeupEngine.faceSession.getResContentProvider(),
                makeupParams);
        // Renders right after the save, without waiting for a state change.
        startMakeupThread();
    }

    /**
     * Shared by both vertical sliders: the value goes to the current region and adjustType, so
     * fade at 25 in region 3 stores (3, 20) = 25.
     */
    @Override
    public void onProgressChanged(int id, int progress, int max, int offset) {
        intensityValueView.clearAnimation();
        intensityValueView.setVisibility(View.VISIBLE);
        intensityValueView.setText(String.valueOf(progress));
        makeupParams.setValue(adjustRegion, adjustType, progress);
    }

    @Override
    public String formatProgress(HintSeekBar hintSeekBar, int i) {
        return null;
    }

    /**
     * Main-looper handler holding the activity weakly, so a render that ends after the activity is
     * gone does not keep it alive.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<DetailsActivity> activityRef;

        public ResultHandler(DetailsActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity = activityRef.get();
            // A finishing activity does not display the image; it hands it, with the current
            // preview, to freeUnshownResult.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.resultImage);
                }
                return;
            }
            if (msg.what == 261) {
                activity.loadingDialog.dismiss();
                RawImage image = (RawImage) msg.obj;
                // A null result leaves the old preview shown; the dialog has already been
                // dismissed.
                if (image == null) {
                    return;
                }
                RawImage preImage = activity.resultImage;
                // Destroys the previous preview only when isImageUnused accepts it and it differs
                // from the new one, so receiving the same image again keeps it.
                if (activity.isImageUnused(preImage) && preImage != image) {
                    preImage.destroyData();//释放之前的效果图片
                }
                activity.resultImage = image;
                activity.editTouchView.updateForeTexture(image, 0);
            }
        }
    }

    /**
     * Field-held callback, so every runStep call gets the same instance forwarding to
     * onMakeupResult.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = this::onMakeupResult;//美颜回调

    /**
     * 美颜处理
     */
    private void doMakeup() {
        // Runs on the worker thread with null as the second argument and the live makeupParams.
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, makeupParams, makeupCallback);
    }

    /**
     * 将处理结果交给主线程
     */
    private void onMakeupResult(EffectPipeline.Result result) {
        // Posts the image to the main thread as message 261, the only what value ResultHandler
        // handles.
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
        // With MakeupEngine.enabled false the region group is replaced by a title and no listener
        // is set, so adjustRegion stays 1 and vignette and the grain toggle stay visible.
        if (!MakeupEngine.enabled) {
            TextView tvName = findViewById(R.id.actv_name);
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(R.string.edit_feature_details);
            radioGroup.setVisibility(View.GONE);
            return;
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Vignette and the grain toggle are offered only in region 1; choosing subject or
            // background hides them and, if vignette was selected, falls back to sharpen.
            switch (checkedId) {
                case R.id.rb_all:
                    setRegionVisibility(true);
                    adjustRegion = 1;
                    break;
                case R.id.rb_subject:
                    setRegionVisibility(false);
                    resetVignetteSelection();
                    adjustRegion = 2;
                    break;
                case R.id.rb_background:
                    setRegionVisibility(false);
                    resetVignetteSelection();
                    adjustRegion = 3;
                    break;
                default:
                    break;
            }
            // Reloads the active slider for the new region: sharpen uses intensitySeekBar, fade
            // and vignette use the shared slider.
            if (adjustType == 19) {
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
            } else {
                fadeVignetteSeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
            }
        });
    }

    /**
     * 初始化底部工具栏相关按钮
     */
    private void initToolButtons() {
        detailsToolsLayout = findViewById(R.id.llyt_details_tools);
        confirmLayout = findViewById(R.id.clyt_feature_confirm);
        grainToggleLayout = findViewById(R.id.rlyt_grain);

        btnSharpen = findViewById(R.id.tb_sharpen);
        btnFade = findViewById(R.id.tb_fade);
        btnVignette = findViewById(R.id.tb_vignette);
        TemplateButton btnGrain = findViewById(R.id.tb_grain);

        btnSharpen.setOnClickListener(this);
        btnFade.setOnClickListener(this);
        btnVignette.setOnClickListener(this);
        btnGrain.setOnClickListener(this);

        // resetToolButtons hides both sliders, so the sharpen slider, checked first, is shown
        // again here.
        resetToolButtons();
        btnSharpen.setChecked(true);
        intensitySeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * The grain sliders start from region 1 values of types 22, 23 and 24 and report to this
     * activity's tracking callbacks.
     */
    private void initGrainTools() {
        grainToolsLayout = findViewById(R.id.llyt_grain_tools);
        grainAmountSeekBar = findViewById(R.id.sbly_amount_intensity);
        grainAmountSeekBar.setProgress(makeupParams.getValue(1, 22));
        grainAmountSeekBar.setOnProgressChangeListener(this);
        grainSizeSeekBar = findViewById(R.id.sbly_size_intensity);
        grainSizeSeekBar.setProgress(makeupParams.getValue(1, 23));
        grainSizeSeekBar.setOnProgressChangeListener(this);
        grainRoughnessSeekBar = findViewById(R.id.sbly_roughness_intensity);
        grainRoughnessSeekBar.setProgress(makeupParams.getValue(1, 24));
        grainRoughnessSeekBar.setOnProgressChangeListener(this);
        grainSizeLayout = findViewById(R.id.llyt_size);
        grainRoughnessLayout = findViewById(R.id.llyt_roughness);
        // The close icon inside the grain panel is handled in onClick, which restores the tool
        // row.
        grainToolsLayout.findViewById(R.id.iv_close_grain).setOnClickListener(this);
        //初始化下粗糙度、尺寸的seekbar是否可用
        updateGrainLayoutsEnabled();
    }

    /**
     * 重置底部工具栏按钮选中效果
     */
    private void resetToolButtons() {
        // Unchecks the three slider tools and hides both sliders; the grain button is left as it
        // is.
        btnSharpen.setChecked(false);
        btnFade.setChecked(false);
        btnVignette.setChecked(false);
        fadeVignetteSeekBar.setVisibility(View.GONE);
        intensitySeekBar.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the vignette button and the grain toggle together.
     */
    private void setRegionVisibility(boolean visible) {
        btnVignette.setVisibility(visible ? View.VISIBLE : View.GONE);
        grainToggleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Amount 0 disables size and roughness and dims their rows to 40% opacity; any other amount
     * enables them at full opacity.
     */
    private void updateGrainLayoutsEnabled() {
        if (makeupParams.getValue(1, 22) == 0) {
            grainRoughnessSeekBar.setEnable(false);
            grainSizeSeekBar.setEnable(false);
            grainSizeLayout.setAlpha(0.4f);
            grainRoughnessLayout.setAlpha(0.4f);
        } else {
            grainSizeSeekBar.setEnable(true);
            grainRoughnessSeekBar.setEnable(true);
            grainSizeLayout.setAlpha(1f);
            grainRoughnessLayout.setAlpha(1f);
        }
    }

    /**
     * Acts only when vignette was checked: it unchecks it and switches to sharpen (19). Callers
     * set adjustRegion after this call, so the slider first loads the previous region's value and
     * the radio listener then reloads it for the new region.
     */
    private void resetVignetteSelection() {
        boolean vignetteWasChecked = btnVignette.isChecked();
        if (vignetteWasChecked) {
            btnVignette.setChecked(false);
        }
        if (vignetteWasChecked) {
            fadeVignetteSeekBar.setVisibility(View.GONE);
            btnSharpen.setChecked(true);
            adjustType = 19;
            intensitySeekBar.setVisibility(View.VISIBLE);
            intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
        }
    }


    /**
     * 调整强度seekbar
     */
    private void initIntensitySeekBars() {
        // Sharpen starts with the stored value for region 1, type 19; both sliders start hidden,
        // and fadeVignetteSeekBar gets a value only when fade or vignette is picked.
        intensitySeekBar = findViewById(R.id.sbly_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
        intensitySeekBar.setVisibility(View.GONE);

        fadeVignetteSeekBar = findViewById(R.id.vhsb_intensity);
        fadeVignetteSeekBar.setSeekBarLayoutListener(this);
        fadeVignetteSeekBar.setVisibility(View.GONE);

        intensityValueView = findViewById(R.id.tv_intensity_value);
    }


    /**
     * 判断是否有改变过效果
     *
     * @return true=有改变
     */
    private boolean hasChanges() {
        // Includes the grain types 22 to 24 in all three regions, although the grain sliders write
        // only region 1.
        int[] types = new int[]{19, 20, 21, 22, 23, 24};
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
        // Without confirm, the preview is destroyed when isImageUnused allows it, and makeupParams
        // is reset.
        if (!applied) {
            if (isImageUnused(resultImage)) {
                resultImage.destroyData();//释放效果图片
            }
            if (null != makeupParams) {
                makeupParams.reset();
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Only sharpen, fade and vignette set toolName, so cancel, confirm, grain and the close
        // icon log nothing.
        String toolName = null;
        switch (v.getId()) {
            case R.id.aciv_cancel: {
                finish();
                break;
            }
            case R.id.aciv_confirm: {
                confirm();
                break;
            }
            // Closes the grain panel and shows the tool row and confirm bar again; no slider tool
            // is checked until the user picks one.
            case R.id.iv_close_grain: {
                grainToolsLayout.setVisibility(View.GONE);
                detailsToolsLayout.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tb_vignette: {
                resetToolButtons();
                btnVignette.setChecked(true);
                adjustType = 21;
                fadeVignetteSeekBar.setVisibility(View.VISIBLE);
                fadeVignetteSeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
                toolName = context.getString(R.string.value_adjust_vignette);
                break;
            }
            case R.id.tb_sharpen: {
                resetToolButtons();
                btnSharpen.setChecked(true);
                adjustType = 19;
                intensitySeekBar.setVisibility(View.VISIBLE);
                intensitySeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
                toolName = context.getString(R.string.value_adjust_sharpen);
                break;
            }
            // Grain unchecks every slider tool but leaves adjustType unchanged; its panel takes
            // over the bottom area and hides confirm until closed.
            case R.id.tb_grain: {
                resetToolButtons();
                //切换到颗粒调整的UI
                fadeVignetteSeekBar.setVisibility(View.GONE);
                intensitySeekBar.setVisibility(View.GONE);
                grainToolsLayout.setVisibility(View.VISIBLE);
                detailsToolsLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.tb_fade: {
                resetToolButtons();
                btnFade.setChecked(true);
                adjustType = 20;
                fadeVignetteSeekBar.setVisibility(View.VISIBLE);
                fadeVignetteSeekBar.setProgress(makeupParams.getValue(adjustRegion, adjustType));
                toolName = context.getString(R.string.value_adjust_fade);
                break;
            }
        }
        if (null != toolName) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_adjust_subtool_click),
                    getString(R.string.param_name), toolName);
        }

    }

    /**
     * Request 12 is the subscribe page: the pending flag clears whatever the result code, and the
     * amount slider returns to 0 without changing makeupParams.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (12 == requestCode) {
            subscribePending = false;
            grainAmountSeekBar.setProgress(0);
        }
    }
}
