/*
 * Previews and applies a background blur template with an adjustable intensity. The working
 * BlurParams are built from the current ImageHistory entry. Picking a template, or a status-1
 * report from the intensity bar, updates them and runs the effect pipeline on a new thread. The
 * pipeline's result goes as a message to PreviewHandler on the main looper, which swaps it in as
 * the displayed image. Confirm pushes the params into ImageHistory only when they differ from the
 * current entry, and finish frees the preview image and params unless they were applied.
 */
package com.jalsario.ai.photo.feature.edit.visual.blur;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import resources.ViewIds;
import com.jalsario.ai.photo.feature.edit.bean.blur.BlurTemplateBean;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.base.GLImageActivity;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.loading.SimpleLoadingDialog;
import app.router.Navigator;
import app.image.ImageUtils;

import blur.BlurTemplateManager;

import common.ResultCallback;

import params.BlurParams;

import template.TemplateAdapter;

import listener.SeekBarLayoutListener;

import java.lang.ref.WeakReference;
import java.util.Objects;

@Route(path = "/feature/photo/blur")
public class BlurActivity extends GLImageActivity implements SeekBarLayoutListener {

    /**
     * The pipeline hands each result here, and it is forwarded to previewHandler so the view
     * update happens on the main looper.
     */
    private final ResultCallback<EffectPipeline.Result> resultCallback = result ->
            onPipelineResult(result);

    private SimpleLoadingDialog loadingDialog;
    private PreviewHandler previewHandler;

    protected GLImageView touchView;
    private VerticalSeekBarExLayout intensityBar;
    private TextView intensityValueView;


    private BlurParams params;
    private BlurTemplateBean currentTemplate;
    private BlurTemplateManager templateManager;

    /**
     * Image shown in touchView; it is replaced by each result and freed on exit unless applied.
     */
    private RawImage rawImage;

    /**
     * Set by confirm so that release leaves rawImage and params alone.
     */
    private boolean applied = false;

    static class PreviewHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         */
        private final WeakReference<BlurActivity> activityRef;
        public PreviewHandler(BlurActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BlurActivity activity = activityRef.get();
            // A result that arrives after the activity is finishing goes to freeUnshownResult;
            // once the activity has been collected, nothing is freed here.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }

            if (msg.what == 261) {
                activity.loadingDialog.dismiss();
                RawImage result = (RawImage) msg.obj;
                if (result == null) return;
                // The old image is destroyed only if it is unused and is not the same object as
                // the new result, so a reused image is never destroyed just before it is shown.
                if (activity.isImageUnused(activity.rawImage) && activity.rawImage != result) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = result;
                activity.touchView.updateForeTexture(result, 0);
            }
        }
    }

    private void confirm() {
        // Unchanged params close the screen without pushing anything or setting a result.
        if(hasParamsChanged()) {
            // Set before the push so that release in finish skips destroying what confirm handles.
            applied = true;
            ImageHistory.getInstance().push(params);
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showLoadingAndRun() {
        loadingDialog.show();
        startMakeupThread();
    }
    private void startMakeupThread() {
        loadingDialog.show();
        // The pipeline runs off the main thread, and its result returns through resultCallback.
        new Thread(this::runMakeupPipeline).start();
    }

    private void openSubscribe() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 20)
                .build()
                .navigateFrom(this);
    }


    private void setupTemplateList() {
        ViewGroup viewGroup = findViewById(ViewIds.clyt_feature_template);
        SmoothRecyclerView rv = viewGroup.findViewById(ViewIds.feature_items_rv);
        // Disable change animations
        SimpleItemAnimator animator = (SimpleItemAnimator) rv.getItemAnimator();
        Objects.requireNonNull(animator).setSupportsChangeAnimations(false);

        TemplateAdapter adapter = new TemplateAdapter(rv);
        adapter.setOnTemplateActionListener(new TemplateAdapter.OnTemplateActionListener() {

            @Override
            public void onItemSelected(BlurTemplateBean template, int position) {
                // Reselecting the current template returns early and runs no pipeline.
                if (currentTemplate.getId().equals(template.getId())) return;
                // Update current template
                currentTemplate = template;
                params.setTemplateId(template.getId());
                // The "none" template hides the bar and uses intensity 0; any other template
                // restores the intensity that templateManager remembers for it.
                if (currentTemplate.getId().equals("none")) {
                    intensityBar.setVisibility(View.GONE);
                    params.setIntensity(0);
                } else {
                    intensityBar.setVisibility(View.VISIBLE);
                    intensityBar.setProgress(templateManager.getIntensity(currentTemplate));
                    params.setIntensity(templateManager.getIntensity(currentTemplate));
                }
                showLoadingAndRun();
            }

            @Override
            public void onLockedTemplateClick(BlurTemplateBean template) {
                openSubscribe();
            }
        });
        adapter.setSelectedId(params.getTemplateId());
        adapter.setData(BlurTemplateManager.getTemplates());
        ImageUtils.applyDefaultSpacing(rv);
        // The starting bar visibility follows the same rule, using the params' own intensity.
        if (params.getTemplateId().equals("none")){
            intensityBar.setVisibility(View.GONE);
        } else {
            intensityBar.setVisibility(View.VISIBLE);
            intensityBar.setProgress(params.getIntensity());
        }
    }

    private boolean hasParamsChanged() {
        BlurParams current = ImageHistory.getInstance().current();
        // Example: current ("none", 0) against params ("none", 0) gives false, so confirm only
        // finishes.
        return !(params.getTemplateId().equals(current.getTemplateId()) && params.getIntensity() == current.getIntensity());
    }

    private void runMakeupPipeline() {
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, params, resultCallback);
    }

    private void onPipelineResult(EffectPipeline.Result result) {
        Message msg = previewHandler.obtainMessage();
        msg.obj = result.image;
        // 261 is the code that handleMessage acts on.
        msg.what = 261;
        previewHandler.sendMessage(msg);
    }

    private void release() {
        if(!applied) {
            // Without a confirm, the last preview image and the params are discarded.
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }
            if(params != null) {
                params.release();
            }
        }
        // Remembered per-template intensities are cleared on every exit.
        if(templateManager != null) {
            templateManager.clearIntensities();
        }
    }

    @Override
    public void onProgressChanged(int i, int progress, int min, int max) {
        // Update the TextView with the new progress value
        intensityValueView.clearAnimation();
        intensityValueView.setVisibility(View.VISIBLE);
        intensityValueView.setText(String.valueOf(progress));

        // Dragging only updates the text and stores the value; rendering waits for onStateChanged.
        templateManager.setIntensity(currentTemplate, progress);
    }

    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            // Without a face session the screen closes at once, and initViews returns early as
            // well.
            finish();
            return;
        }
        params = new BlurParams(ImageHistory.getInstance().current());
        loadingDialog = new SimpleLoadingDialog(context);
        previewHandler = new PreviewHandler(this);
        templateManager = new BlurTemplateManager();
        BlurTemplateManager.loadTemplates(context);
        currentTemplate = BlurTemplateManager.findTemplate(params.getTemplateId());
    }

    protected void initViews() {
        if(MakeupEngine.faceSession == null)return;
        ImageView originalView = findViewById(ViewIds.iv_original);
        touchView = findViewById(ViewIds.edit_touchView);
        bindImageView(touchView, originalView);

        intensityBar = findViewById(ViewIds.vhsb_intensity);
        intensityBar.setSeekBarLayoutListener(this);
        intensityValueView = findViewById(ViewIds.tv_intensity_value);

        findViewById(ViewIds.aciv_confirm).setOnClickListener(this);
        findViewById(ViewIds.aciv_cancel).setOnClickListener(this);

        TextView nameView = findViewById(ViewIds.actv_name);
        nameView.setText(R.string.edit_feature_back_blur);

        setupTemplateList();

        attachTouchToggle(ViewIds.aciv_compare, originalView, findViewById(ViewIds.v_mask));
    }

    @Override
    public void finish(){
        release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog shows a pipeline run.
        if (loadingDialog.isShowing()) return;
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case ViewIds.aciv_cancel:
                finish();
                break;
            case ViewIds.aciv_confirm:
                confirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_blur);
        // initData must come first, because setupTemplateList reads params and currentTemplate.
        initData();
        initViews();
    }

    @Override
    public void onStateChanged(int i, int status) {
        // Status 1 copies the stored value into params and runs the pipeline; for example, a drag
        // to 60 renders only once status 1 arrives.
        if(status == 1){
            fadeOutText(intensityValueView);
            params.setIntensity(templateManager.getIntensity(currentTemplate));
            showLoadingAndRun();
        }
    }
}
