/*
 * Runs the eyelashes edit screen: a tapped template sets the eyelash params, and each change
 * re-renders the photo through the effect pipeline. Edits go into a BlurParams built from the
 * current ImageHistory entry; its eyelash params hold the template id as level and the intensity
 * as order. Results reach the main-looper handler, which swaps the shown texture and destroys the
 * image it replaces. Templates whose style files are not yet local are downloaded first, and the
 * EventBus event re-runs the render. Confirm pushes the editor to history, while any other exit
 * releases the unsaved editor and image in release().
 */
package com.jalsario.ai.photo.feature.edit.visual.makeuptool;

import com.jalsario.ai.app.AIApplication;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupStyleBean;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.makeup.adapter.MakeupTemplateAdapter;
import app.base.GLImageActivity;
import common.ResultCallback;
import app.config.MakeupEngine;
import app.loading.SimpleLoadingDialog;
import style2.StyleModel;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import params.BlurParams;
import app.makeup.Placeholder;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.router.Navigator;
import listener.SeekBarLayoutListener;
import app.makeup.bridge.MakeupModel;
import app.makeup.bridge.MakeupStyleUtil;
import app.permission.SubscriptionManager;
import toast.ToastUtils;
import app.image.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Edit page for the "Eyelashes" feature (/feature/photo/eyelashes). Applies an eyelash template through the
 * makeup pipeline; templates with an intensity use the seek bar, and premium templates need a subscription.
 */
@Route(path = "/feature/photo/eyelashes")
public class EyelashesActivity extends GLImageActivity
        implements SeekBarLayoutListener, MakeupTemplateAdapter.MakeupSelectListener {

    /**
     * GL view that shows each rendered result through updateForeTexture; bindImageView pairs it
     * with the original-image view used for comparing.
     */
    protected GLImageView touchView;

    private VerticalSeekBarExLayout intensitySeekBar;
    private TextView intensityValueText;
    /**
     * Working params built from the current history entry; every render reads it, and confirm()
     * pushes it to history.
     */
    private BlurParams makeupEditor;
    /**
     * Eyelash sub-params of makeupEditor: level is the selected template id and order is the
     * intensity shown on the slider.
     */
    private MakeupStyleBean makeupParams;
    private SimpleLoadingDialog loadingDialog;
    /**
     * Latest rendered image on screen; the handler replaces it, and release() destroys it unless
     * the edit was committed.
     */
    private RawImage resultImage;
    /**
     * Set by confirm() so release() leaves alone the editor and image now owned by history.
     */
    private boolean committed = false;
    /**
     * Main-looper handler that receives pipeline results, so the texture update and dialog
     * dismissal run on the UI thread.
     */
    private EyelashesHandler resultHandler;
    /** The template the user tapped; kept so {@link #isTemplateDownloaded()} can re-parse its file manifest. */
    private MakeupTemplateBean selectedTemplate;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.aciv_confirm) {
            confirm();
        } else if (vId == R.id.aciv_cancel) {
            finish();
        }
    }

    /** Persists the current eyelashes style edit and returns with RESULT_OK, otherwise just closes. */
    private void confirm() {
        // Commits only when level or order differs from history and isTemplateDownloaded() is
        // false, so an edit whose style files can't be fetched offline is not saved. In every case
        // the screen closes.
        if (hasChanges() && !isTemplateDownloaded()) {
            committed = true;
            makeupEditor.setStatus(-999);
            // From here the history stack owns makeupEditor; committed keeps release() from
            // freeing it.
            ImageHistory.getInstance().push(makeupEditor);
            releaseImage(resultImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        // finish() is overridden, so release() runs here too, and with committed set it skips
        // freeing the editor and image.
        finish();
    }

    /** Re-applies the eyelashes effect for the currently selected template and intensity, asynchronously. */
    private void runMakeup() {
        // The dialog stays up until the handler receives a result, which dismisses it even when
        // the image is null.
        loadingDialog.show();
        // The style is saved against the current history entry's base style, and its name has to
        // be on the editor before the pipeline step reads it.
        String styleName = MakeupStyleUtil.saveStyle(ImageHistory.getInstance().current().getBaseStyle(), makeupEditor);
        makeupEditor.setStyleName(styleName);
        // Runs on the calling thread here; the callback forwards the result to resultHandler
        // rather than touching views itself.
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, makeupEditor, resultCallback);
    }

    /** Hands pipeline results to the main-thread handler for rendering. */
    private final ResultCallback<EffectPipeline.Result> resultCallback = result -> postResult(result);

    /**
     * The callback's thread isn't fixed, so the image goes to the main-looper handler; what 261 is
     * the only code the handler acts on.
     */
    private void postResult(EffectPipeline.Result result) {
        Message message = resultHandler.obtainMessage();
        message.obj = result.image;
        message.what = 261;
        resultHandler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyelashes);
        // Must run before initViews(), since the views read makeupParams and loadingDialog, which
        // initEditor() creates.
        initEditor();
        initViews();
    }

    /**
     * Loads the current style from history and prepares the loading dialog and result handler.
     *
     * <p>Finishes immediately if the engine is not initialized or no face was detected. Also registers
     * this activity on the event bus so {@link #applyDownloadStyleEvent} can re-apply once a downloaded
     * eyelashes style file is ready.
     */
    protected void initEditor() {
        // On finish() here makeupEditor stays null; initViews() repeats this check because
        // onCreate still calls it afterwards.
        if (AIApplication.shared == null || !MakeupEngine.hasFaceDetected()) {
            finish();
            return;
        }
        makeupEditor = new BlurParams(ImageHistory.getInstance().current());
        makeupParams = makeupEditor.getEyelashParams();
        loadingDialog = new SimpleLoadingDialog(context);
        resultHandler = new EyelashesHandler(this);
        // Unregistered in release() or onDestroy(), whichever comes first.
        EventBus.getDefault().register(this);
    }

    /**
     * Static, with a weak reference to the activity, so messages still queued do not keep a closed
     * activity alive.
     */
    static class EyelashesHandler extends Handler {
        private final WeakReference<EyelashesActivity> activityRef;

        public EyelashesHandler(EyelashesActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EyelashesActivity activity = activityRef.get();
            // Results arriving after the user has left are dropped without touching views.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 261:
                    activity.loadingDialog.dismiss();
                    RawImage newImage = (RawImage) msg.obj;
                    if (newImage == null) {
                        return;
                    }
                    // Frees the previous result only when a different image arrives and the base
                    // class reports the old one unused; the same object arriving again is kept.
                    if (activity.isImageUnused(activity.resultImage) && activity.resultImage != newImage) {
                        activity.resultImage.destroyData();
                    }
                    activity.resultImage = newImage;
                    activity.touchView.updateForeTexture(newImage, 0);
                    break;
                default:
                    break;
            }
        }
    }

    protected void initViews() {
        // Same guard as initEditor(); without it the views would be wired to a null editor on an
        // activity that is already finishing.
        if (AIApplication.shared == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }
        ImageView originView = findViewById(R.id.iv_original);
        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, originView);
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_eyelashes);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        initFeatureList();
        initIntensitySeekBar();
        // Wires the compare control so holding it shows the original view over the rendered one.
        attachTouchToggle(R.id.aciv_compare, originView, findViewById(R.id.v_mask));
    }

    private void initFeatureList() {
        SmoothRecyclerView recyclerView = findViewById(R.id.feature_items_rv);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Throws if the list has no item animator, since the cast that follows needs one; change
        // animations are off so reselecting an item does not flash it.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        MakeupTemplateAdapter adapter = new MakeupTemplateAdapter(recyclerView);
        // Highlight the saved eyelash id.
        adapter.setSelectedId(makeupParams.getLevel());
        adapter.setOnMakeupListener(this);
        adapter.setItems(MakeupModel.getEyelashTemplates());
        // Scrolls so the saved template is visible when the screen opens.
        recyclerView.smoothScrollToPosition(MakeupModel.indexOfEyelashId(makeupParams.getLevel()));
        ImageUtils.applyDefaultSpacing(recyclerView);
    }

    /** Binds the intensity slider and shows it only when a real style is applied. */
    private void initIntensitySeekBar() {
        intensitySeekBar = findViewById(R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        // The slider starts at the intensity stored in order.
        intensitySeekBar.setProgress(makeupParams.getOrder());
        intensityValueText = findViewById(R.id.tv_intensity_value);
        // The reserved levels -1 and -999 have no adjustable strength.
        if (makeupParams.getLevel() == -1
                || makeupParams.getLevel() == -999) {
            intensitySeekBar.setVisibility(View.GONE);
        } else {
            intensitySeekBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTemplateSelected(MakeupTemplateBean item, int position) {
        // Stored first so applyDownloadStyleEvent and isTemplateDownloaded() can see the template
        // even if the code below returns early.
        selectedTemplate = item;
        makeupParams.setLevel(item.getId());
        MakeupModel.applyEyelashTemplate(makeupParams, item);
        if (item.getId() == -1) {
            intensitySeekBar.setVisibility(View.GONE);
        } else {
            intensitySeekBar.setVisibility(View.VISIBLE);
            // Each new template resets the intensity to that template's maximum, so the earlier
            // slider value is lost; the slider is then moved to match.
            makeupParams.setOrder(MakeupModel.getEyelashMaxIntensity(item));
            intensitySeekBar.setProgress(makeupParams.getOrder());
        }
        // A null result means the template can't be applied and the params stay changed without a
        // render. An empty map means every file is local, and a non-empty map lists files still to
        // fetch.
        HashMap<String, File> styleFiles = StyleModel.parseStyleFile(item.getFileUrl());
        if (styleFiles == null) {
            return;
        }
        if (styleFiles.isEmpty()) {
            runMakeup();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            // Style files still have to be downloaded, but there is no network.
            ToastUtils.show(R.string.network_is_unavailable);
        } else {
            loadingDialog.show();
            // The dialog stays up through the download. For id 7 the tag is "eyelash_7", and the
            // bus event that follows calls runMakeup().
            StyleModel.downloadFiles(styleFiles, "eyelash_" + item.getId());
        }
    }

    @Override
    public void onProItemClicked() {
        // Sent without a request code, so onActivityResult sees nothing from this path.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 21)
                .build().navigateFrom(this);
    }

    @Override
    public void finish() {
        // Releases before the activity finishes, so back, cancel and confirm all free resources in
        // one place.
        release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers a destroy that didn't go through finish(); the check skips unregistering twice
        // after release().
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void applyDownloadStyleEvent(Placeholder event) {
        // Events that arrive before any template was tapped are ignored.
        if (selectedTemplate == null) {
            return;
        }
        runMakeup();
    }

    @Override
    public void onStateChanged(int index, int state) {
        // State 1 renders at the new intensity, but for a non-subscriber on a pro template it
        // renders nothing.
        if (state == 1) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context) && MakeupModel.isEyelashPro(makeupParams.getLevel())) {
                return;
            }
            fadeOutText(intensityValueText);
            runMakeup();
        } else if (state == 0) {
            // State 0 on a pro template without a subscription opens the subscribe page with
            // request code 12.
            if (!SubscriptionManager.INSTANCE.isSubscribing(context) && MakeupModel.isEyelashPro(makeupParams.getLevel())) {
                showSubscribePage();
            }
        }
    }

    @Override
    public void onProgressChanged(int index, int progress, int min, int max) {
        // Non-subscribers on pro templates can move the slider, but order is not updated, so the
        // stored intensity stays as it was.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context) && MakeupModel.isEyelashPro(makeupParams.getLevel())) {
            return;
        }
        intensityValueText.clearAnimation();
        intensityValueText.setVisibility(View.VISIBLE);
        intensityValueText.setText(String.valueOf(progress));
        makeupParams.setOrder(progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code in showSubscribePage(). If the user is still not subscribed,
        // the slider snaps back to the stored order: stored 60, dragged to 90, it returns to 60.
        if (requestCode == 12) {
            boolean isVip = SubscriptionManager.INSTANCE.isSubscribing(context);
            if (!isVip) {
                intensitySeekBar.setProgress(makeupParams.getOrder());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a render or download dialog is showing.
        if (loadingDialog.isShowing()) {
            return;
        }
        finish();
    }

    public void showSubscribePage() {
        // Uses request code 12 so onActivityResult can restore the slider afterwards.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withRequestCode(12)
                .withInt("extra_from_where", 21)
                .build().navigateFrom(this);
    }

    private void release() {
        // Without a commit, the rendered image and the editor belong only to this screen and are
        // freed here.
        if (!committed) {
            if (isImageUnused(resultImage)) {
                resultImage.destroyData();
            }
            if (makeupEditor != null) {
                makeupEditor.release();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** True when the selected eyelashes template or intensity differs from what was loaded from history. */
    private boolean hasChanges() {
        // Compares against the live history entry. With level 3 and order 50 loaded, picking
        // template 7 or dragging to 40 makes this true.
        MakeupStyleBean style = ImageHistory.getInstance().current().getEyelashParams();
        return style.getLevel() != makeupParams.getLevel() || style.getOrder() != makeupParams.getOrder();
    }

    /**
     * True when there is no network and the selected template still has style files to download, so the
     * edit cannot be committed.
     */
    private boolean isTemplateDownloaded() {
        // Online, or with no template tapped, this is false. Offline with two files still listed
        // it is true, and confirm() then skips the commit.
        if (NetworkUtils.isNetworkAvailable(context) || selectedTemplate == null) {
            return false;
        }
        HashMap<String, File> styleFiles = StyleModel.parseStyleFile(selectedTemplate.getFileUrl());
        return styleFiles != null && !styleFiles.isEmpty();
    }
}
