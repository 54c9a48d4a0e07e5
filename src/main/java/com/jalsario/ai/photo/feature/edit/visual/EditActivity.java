/*
 * Runs the main photo editing screen. It loads a picked file into a shared MakeupEngine, draws the
 * rendered result in a GL view with an original-image overlay for comparison, and opens child
 * editing screens whose results come back through onActivityResult. Background work does not touch
 * views; it reports through ActivityHandler messages on the main looper, and these messages chain,
 * as in 2 → 265 → 277 after an image loads. Most editing state is reached statically and shared
 * with other screens (MakeupEngine.faceSession, the matting masks, EditState flags, ImageHistory),
 * so each image swap calls resetEditorState before initEditor, and finish releases all of it.
 * Saving either writes the current session image or renders the source file again at full size,
 * then opens the share screen.
 */
package com.jalsario.ai.photo.feature.edit.visual;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;

import toast.ToastUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.subscribe.ExtraFeaturesInitialization;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.request.TrackEventBody;

import app.permission.SubscriptionManager;
import app.base.GLImageActivity;
import ui.editor.EditToolbarController;
import app.config.MakeupEngine;
import app.config.ImageViewHelper;
import app.state.AppPaths;
import state.EditState;
import app.state.ImageFormat;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.image.PointMath;
import app.imageutil.ImageCrop;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.loading.SimpleLoadingDialog;
import app.makeup.bridge.MakeupModel;
import app.relight.RelightHelper;
import photo.background.BackgroundModel;
import style2.StyleModel;
import params.BlurParams;
import executor.TaskExecutor;
import app.analytics.AnalyticsTracker;
import common.ResultCallback;
import ai.apicalls.RewardedAdLoader;
import ai.apicalls.Version;
import app.router.Navigator;
import openapi.OpenApi;
import effect.EffectProcessor;
import app.filter.FilterModel;
import blur.BlurTemplateManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/feature/photo/edit")
public class EditActivity extends GLImageActivity {

    /**
     * Shows MakeupEngine.previewBitmap behind the GL view. resizeOverlayLayout and
     * updateOverlayTransform keep it aligned with glView, and attachTouchToggle binds it to the
     * compare button.
     */
    private ImageView originalView;
    private EditToolbarController menuController;
    /**
     * Created in initFromIntent before initEditor, because initEditor hands it to
     * MakeupEngine.loadImage.
     */
    private EditActivity.ActivityHandler handler;
    private SimpleLoadingDialog loadingDialog;
    /**
     * Created in initFromIntent. It is driven by message 2 and onResampled whenever an image has
     * more than one face.
     */
    private com.jalsario.ai.photo.feature.edit.visual.selectface.FaceController faceSelector;

    private String filePath;
    private String templateId;
    private String groupId;
    /**
     * Set when a child editor opened with request code 14 returns a new file. Message 2 reads it
     * to pick the face that was being edited, then clears it.
     */
    private boolean returnedFromEditor;
    /**
     * Copy of MakeupEngine.currentFaceRect, taken before the editor state is reset, so that
     * findFaceIndex can match the same face in the reloaded image.
     */
    private Rect touchRect;
    /**
     * Face chosen through applySelection, or -1 for none. onResampled sets it back to -1 when a
     * newly picked image has several faces, so message 2 opens the picker instead of reusing an
     * old index.
     */
    private int selectedFaceIndex = -1;
    private GLImageView glView;

    private ImageView selectFaceView;

    private RewardedAdLoader rewardHelper;

    private ViewGroup savingPopup;

    /**
     * Created lazily by detectMask and dropped in release through clearMattingProcessor.
     */
    private APLMattingProcessor mattingProcessor;

    // Makeup runs asked for and not yet taken. The pipeline and message 262 share the relight and
    // crop images, so a run starts only once the one before it has been taken.
    private int makeupRuns;

    /**
     * Holds the activity only weakly, so delayed messages (up to one second here) do not keep a
     * finished activity alive. Any message that arrives after the activity is gone or finishing is
     * dropped.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<EditActivity> activityRef;

        public ActivityHandler(EditActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EditActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Message codes: 1 shows a toast; 2 sets up face selection from the face count; 261,
            // 262 and 263 redraw the GL view from the session images; 264 and 277 apply a template
            // or group id from the intent; 265 builds the background mask; 281 starts a full-size
            // render for saving. This class sends none of 1, 2 or 261 itself; the handler goes to
            // MakeupEngine.loadImage in initEditor.
            switch (msg.what) {
                case 1:
                    ToastUtils.show(R.string.no_image_title);
                    break;
                case 2:
                    // With several faces one must be chosen. After returning from an editor,
                    // findFaceIndex matches the face that was edited. Otherwise a face already
                    // chosen through applySelection is reused. Failing both, the picker opens.
                    if (MakeupEngine.getFaceCount() > 1) {
                        activity.faceSelector.showFaces();
                        activity.selectFaceView.setVisibility(View.VISIBLE);

                        if (activity.returnedFromEditor) {
                            int idx = activity.findFaceIndex();
                            activity.faceSelector.onFaceOperated(idx);
                        } else if (activity.selectedFaceIndex >= 0) {
                            activity.faceSelector.onFaceOperated(activity.selectedFaceIndex);
                        } else {
                            activity.faceSelector.show(false);
                        }
                    } else {
                        // With zero or one face, index 0 is used. Face info is refreshed only for
                        // a single face that isFaceLargeEnough. An empty history entry is pushed,
                        // and resetPreview posts 265 to finish setup.
                        activity.faceSelector.hide();
                        MakeupEngine.currentFaceIndex = 0;

                        if (MakeupEngine.getFaceCount() == 1) {
                            AIApplication.shared.setCurrentFace(0);
                            if (MakeupEngine.isFaceLargeEnough()) {
                                MakeupEngine.updateCurrentFaceInfo();
                            }
                        }

                        ImageHistory.getInstance().pushEmpty();
                        activity.selectFaceView.setVisibility(View.GONE);

                        activity.resetPreview();
                    }
                    // Cleared on every path, so a later reload that did not come from an editor
                    // does not reuse touchRect.
                    activity.returnedFromEditor = false;
                    break;
                case 261:
                    activity.dismissLoading();
                    // Puts the input image back in the view and texture, with both calls given the
                    // same image so size and pixels match. The output image is left as it is.
                    ImageViewHelper.setImage(
                            activity.glView,
                            MakeupEngine.faceSession.getInputImage()
                    );
                    activity.glView.updateForeTexture(MakeupEngine.faceSession.getInputImage(), 0);
                    activity.menuController.updateUndoRedoEnabled();
                    break;
                case 262:
                    activity.dismissLoading();
                    // obj is the RawImage set in onMakeupResult. A null image only leaves the
                    // dialog dismissed and keeps the current output.
                    RawImage newOutput = (RawImage) msg.obj;
                    if (newOutput == null) {
                        return;
                    }

                    // Compares the old and new output dimensions. For example, a 1200x1600 output
                    // replaced by a 1200x1200 one sets sizeChanged, so the view and overlay are
                    // laid out again instead of only swapping the texture.
                    boolean sizeChanged = false;
                    if (MakeupEngine.faceSession.getOutputImage() != null) {
                        sizeChanged =
                                MakeupEngine.faceSession.getOutputImage().imageWidth()  != newOutput.imageWidth()
                                        || MakeupEngine.faceSession.getOutputImage().imageHeight() != newOutput.imageHeight();

                        // The previous output is destroyed only when isImageUnused reports it
                        // free. Otherwise its pixels stay valid for whatever still refers to them.
                        if (activity.isImageUnused(MakeupEngine.faceSession.getOutputImage())) {
                            MakeupEngine.faceSession.getOutputImage().destroyData();
                        }
                    }

                    MakeupEngine.faceSession.setOutputImage(newOutput);

                    if (sizeChanged) {
                        ImageViewHelper.setImage(
                                activity.glView,
                                MakeupEngine.faceSession.getOutputImage()
                        );
                        activity.glView.updateForeTexture(MakeupEngine.faceSession.getOutputImage(), 0);
                        activity.resizeOverlayLayout(activity.glView, activity.originalView);
                    } else {
                        activity.glView.updateForeTexture(MakeupEngine.faceSession.getOutputImage(), 0);
                    }

                    activity.menuController.updateUndoRedoEnabled();
                    // The pipeline is released once its result is installed. onMakeupTaken is
                    // queued after this message, so the next makeup run cannot start before this
                    // point.
                    EffectPipeline.getInstance().release();
                    break;
                case 263:
                    // Sent 100 ms after a child screen returns RESULT_OK without a mask change. It
                    // redraws the current output and realigns the overlay without running the
                    // pipeline.
                    activity.dismissLoading();
                    if (MakeupEngine.faceSession.getOutputImage() != null) {
                        ImageViewHelper.setImage(
                                activity.glView,
                                MakeupEngine.faceSession.getOutputImage()
                        );
                        activity.glView.updateForeTexture(MakeupEngine.faceSession.getOutputImage(), 0);
                        activity.resizeOverlayLayout(activity.glView, activity.originalView);
                    }
                    activity.menuController.updateUndoRedoEnabled();
                    break;
                case 264:
                    activity.handlePendingIntent();
                    break;
                case 265:
                    // detectMask must come first because it sets MakeupEngine.enabled, which
                    // applyLayout receives.
                    activity.detectMask();
                    activity.menuController.applyLayout(
                            MakeupEngine.getFaceCount(),
                            MakeupEngine.enabled
                    );
                    // A second later, 277 hides the toolbar loading state and only then applies
                    // any pending template or group id.
                    sendEmptyMessageDelayed(277, 1000L);
                    break;
                case 277:
                    activity.menuController.setLoadingVisible(false);
                    if (!TextUtils.isEmpty(activity.templateId) ||
                            !TextUtils.isEmpty(activity.groupId)) {
                        activity.handlePendingIntent();
                    }
                    break;
                case 281:
                    // Re-render the source file with the current edits before saving
                    EffectPipeline.getInstance().loadAndProcess(
                            activity.filePath,
                            ImageHistory.getInstance().current(),
                            result -> postMakeupResult(activity, result)
                    );
                    break;
            }
        }

        /**
         * The pipeline callback thread is not known here, so the save is moved onto the UI thread.
         */
        private static void postMakeupResult(EditActivity activity, EffectPipeline.Result result) {
            activity.runOnUiThread(() -> handleMakeupResult(result, activity));
        }

        /**
         * Saves at original resolution only when the render finished with an image. The loading
         * dialog is dismissed either way, so a failed render ends the spinner without opening the
         * share screen.
         */
        private static void handleMakeupResult(EffectPipeline.Result result, EditActivity activity) {
            if (result.done && result.image != null) {
                activity.saveImage(result.image, true);
            }
            activity.dismissLoading();
        }
    }
    /**
     * Shared by runMakeup and runSaveTask. It turns every pipeline result into message 262, so the
     * output image is only swapped on the main thread.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback =
            this::onMakeupResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // The extra-features observer is added only when no purchase token is stored;
        // TextUtils.isEmpty treats null and an empty token alike.
        if (TextUtils.isEmpty(AppPrefs.getPurchaseToken())) {
            getLifecycle().addObserver(
                    new ExtraFeaturesInitialization(getApplication())
            );
        }

        // initFromIntent may call finish for a missing or unreadable file. initViews then stops
        // early only when filePath is empty.
        initFromIntent();
        initViews();
    }

    /**
     * Set when a child screen is opened and cleared in onResume, so an intent delivered while a
     * child screen is in front is ignored.
     */
    private boolean navigating = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (navigating) return;

        // Only the template and group extras are taken from the new intent; the loaded image stays
        // as it is.
        templateId = intent.getStringExtra("tid");
        groupId = intent.getStringExtra("gid");
        setIntent(intent);

        // Applied 500 ms later through message 264. handlePendingIntent clears both ids once they
        // are used.
        handler.sendEmptyMessageDelayed(264, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigating = false;

        setupAdView();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aiv_share:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_save_click),
                        "",
                        ""
                );
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_click_save_btn_on_edit),
                        "",
                        ""
                );
                onSaveClicked();
                break;

            case R.id.aiv_title_back:
                finish();
                break;

            case R.id.aiv_title_album:
                openGallery();
                break;

            case R.id.aiv_select_face:
                faceSelector.show(true);
                break;

            case R.id.llyt_save_free:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_save_image_popup_click),
                        getString(R.string.param_click),
                        getString(R.string.value_video_unlock)
                );
                // Only starts loading a rewarded video. The outcome arrives through
                // onRewardStateChanged and onRewardResult.
                rewardHelper.loadVideo(this);
                break;

            case R.id.llyt_save_high:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_save_image_popup_click),
                        getString(R.string.param_click),
                        getString(R.string.value_subscription)
                );
                savingPopup.setVisibility(View.GONE);
                openSubscribePage(14);
                break;

            case R.id.llyt_save_standard:
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_save_image_popup_click),
                        getString(R.string.param_click),
                        getString(R.string.value_save_low_res)
                );
                // When no video can be shown, the low-resolution save runs at once. Otherwise
                // onRewardResult saves after the video reports back.
                if (!rewardHelper.showVideo(this)) {
                    saveAndShare(false);
                }
                break;

            case R.id.llyt_saving_popup:
                savingPopup.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Without image permissions, the dialog's button only calls openAppSettings. Subscribers save
     * at original resolution at once. Everyone else gets the saving popup to choose a tier.
     */
    private void onSaveClicked() {
        if (!hasImagePermissions()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.app_no_permission)
                    .setPositiveButton(
                            R.string.confirm,
                            (d, w) -> onPermissionConfirmed(d, w)
                    )
                    .show();
        } else if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
            saveAndShare(true);
        } else {
            savingPopup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openSubscribePage(int fromWhere) {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", fromWhere)
                .build()
                .navigateFrom(this);
    }

    public void openEffects() {
        openRoute("/feature/photo/effects");
    }

    /**
     * Uses request code 14, so the file the eraser returns replaces the session image in
     * onActivityResult.
     */
    public void openEraser() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/eraser")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openGallery() {
        new Navigator.NavigationBuilder("/feature/photo/gallery")
                .withInt("extra_from_where", 3)
                .withRequestCode(4)
                .build()
                .navigateFrom(this);
    }

    /**
     * For the time-machine route, the shown image's width-to-height ratio must lie between 0.5 and
     * 2.0. For example, 4000x1800 gives 2.22 and 1000x2100 gives 0.48, and both show the warning
     * instead of routing.
     */
    public void checkFaceAndRoute(boolean isTimeMachine) {
        if (isTimeMachine) {
            RawImage image = MakeupEngine.faceSession.getOutputImage() == null
                    ? MakeupEngine.faceSession.getInputImage()
                    : MakeupEngine.faceSession.getOutputImage();
            float aspectRatio =
                    (image.imageWidth() * 1.0f) / image.imageHeight();
            if (aspectRatio > 2.0f || aspectRatio < 0.5f) {
                showTimeMachineWarning();
                return;
            }
        }

        // When there is an edited output, checkLargeFace gets a fresh copy of it and answers
        // asynchronously through onLimitChecked. Without an output, isFaceLargeEnough decides at
        // once.
        if (MakeupEngine.faceSession.getOutputImage() != null) {
            RawImage resultImage = RawImage.createBy(
                    MakeupEngine.faceSession.getOutputImage().imageWidth(),
                    MakeupEngine.faceSession.getOutputImage().imageHeight(),
                    ImageFormat.defaultFormat
            );
            resultImage.copyDataFrom(MakeupEngine.faceSession.getOutputImage());
            AIApplication.shared.checkLargeFace(
                    resultImage,
                    ok -> onLimitChecked(isTimeMachine, ok)
            );
        } else if (!MakeupEngine.isFaceLargeEnough()) {
            showTimeMachineWarning();
        } else if (isTimeMachine) {
            openTimeMachine();
        } else {
            openGalbeRio();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request codes come from openGallery (4),
        // openRoute/openLooks (1), openUnlock (11), the share screen (13) and the AI routes and
        // the eraser (14).
        if (resultCode == RESULT_OK) {
            if (requestCode == 4 && data != null) {
                loadPickedImage(
                        data.getStringExtra("extra_file_name")
                );
            } else if (requestCode == 1) {
                // A child that changed the mask starts a new makeup run with the loading dialog.
                // Otherwise only the view is refreshed through 263.
                if (data != null &&
                        data.getBooleanExtra("extra_mask_change", false)) {
                    runMakeupAsync(true);
                } else {
                    handler.sendEmptyMessageDelayed(263, 100);
                }
            } else if (requestCode == 11) {
                // Returning RESULT_OK from the unlock screen saves at original resolution.
                saveAndShare(true);
            } else if (requestCode == 13) {
                // Leaving the share screen with RESULT_OK closes the editor as well.
                finish();
            } else if (requestCode == 14 && data != null) {
                // Child editors hand back a new file. touchRect is copied before resetEditorState
                // discards the current face data.
                filePath = data.getStringExtra("extra_file_name");
                returnedFromEditor = true;
                touchRect = new Rect(MakeupEngine.currentFaceRect);

                resetEditorState();
                // resetOptions is false, so earlier EditState flags survive and the prefix check
                // below adds this editor's flag. For example, AI style followed by generative fill
                // leaves both true, and trackSaveEvent reports both.
                initEditor(filePath, false);

                if (filePath.startsWith(AppPaths.aiStylesPath)) {
                    EditState.aiStyles = true;
                } else if (filePath.startsWith(AppPaths.generativeFillPath)) {
                    EditState.generativeFill = true;
                } else if (filePath.startsWith(AppPaths.aiBackgroundPath)) {
                    EditState.aiBackground = true;
                } else if (filePath.startsWith(AppPaths.doubleChinPath)) {
                    EditState.doubleChin = true;
                }
                // The toolbar shows loading until message 277 hides it at the end of the reload
                // chain.
                menuController.setLoadingVisible(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first lets the face picker consume it, then closes the saving popup, and only then
        // leaves, which runs finish and release.
        if (faceSelector.onBack()) {
            return;
        }
        if (savingPopup.isShown()) {
            savingPopup.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // release runs on every finish, including the early ones in initFromIntent, before most
        // fields are set.
        release();
        super.finish();
    }

    /**
     * Frees the shared engine, both matting masks, the history and the model and template caches.
     * It then deletes the AI styles, generative fill and AI background folders.
     */
    private void release() {
        MakeupEngine engine = AIApplication.shared;
        if (engine != null) {
            engine.release();
            AIApplication.shared.reset();
        }
        if (MakeupEngine.mattingMask != null) {
            MakeupEngine.mattingMask.destroyMaskData();
        }
        if (MakeupEngine.lastMattingMask != null) {
            MakeupEngine.lastMattingMask.destroyMaskData();
        }
        clearMattingProcessor();
        ImageHistory.getInstance().clear();
        BackgroundModel.clearAllAlbums();
        EffectProcessor.release();
        FilterModel.clearItems();
        ImageCrop.releaseImages();
        StyleModel.clearAll();
        BlurTemplateManager.clearTemplates();
        RelightHelper.release();
        MakeupModel.clearTemplates();
        FileToolkit.delete(AppPaths.aiStylesPath);
        FileToolkit.delete(AppPaths.generativeFillPath);
        FileToolkit.delete(AppPaths.aiBackgroundPath);
    }

    /**
     * Ends the activity when the extra is empty, the file is missing, or readImageSize gives a
     * non-positive side; for example, sizes of {0, 768} fail.
     */
    protected void initFromIntent() {
        filePath = getIntent().getStringExtra("extra_file_name");
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            finish();
            return;
        }

        int[] imageSizes = BitmapUtil.readImageSize(filePath);
        if (imageSizes[0] <= 0 || imageSizes[1] <= 0) {
            finish();
            return;
        }

        AnalyticsTracker.getInstance().logEvent(
                getString(R.string.event_start_photo_edit),
                "",
                ""
        );

        // handler and faceSelector must exist before initEditor, which passes the handler to
        // loadImage and can lead to message 2 using faceSelector.
        handler = new EditActivity.ActivityHandler(this);
        faceSelector = new com.jalsario.ai.photo.feature.edit.visual.selectface.FaceController(this);

        initEditor(filePath, true);

        templateId = getIntent().getStringExtra("tid");
        groupId = getIntent().getStringExtra("gid");

        // Effects, looks, makeup templates and the reward helper are set up after the image load
        // has been started.
        loadingDialog = new SimpleLoadingDialog(context);

        EffectProcessor.init(context);
        EffectProcessor.preload();

        StyleModel.loadAiLooks(context);
        StyleModel.loadLooks(context);
        MakeupModel.loadEyelashTemplates(context);
        MakeupModel.loadBlushTemplates(context);
        MakeupModel.loadEyebrowTemplates(context);

        initRewardHelper();
    }

    protected void initViews() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        menuController = new EditToolbarController(this);

        originalView = findViewById(R.id.iv_original);
        glView = findViewById(R.id.edit_touchView);
        // The GL view has no size until it is laid out, so the target region and first image are
        // set from a one-shot pre-draw listener.
        glView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (glView.getWidth() > 0 &&
                                glView.getHeight() > 0 &&
                                !isFinishing() &&
                                MakeupEngine.faceSession
                                        != null) {
                            Rect region = new Rect(
                                    0,
                                    0,
                                    glView.getWidth(),
                                    glView.getHeight()
                            );
                            glView.setTargetRegion(region, false);
                            glView.getViewTreeObserver().removeOnPreDrawListener(this);
                            ImageViewHelper.setImage(
                                    glView,
                                    MakeupEngine.faceSession.getInputImage()
                            );
                            menuController.measureTabWidths();
                            // Returning false skips this one frame so that the next draw uses the
                            // new region. Until the view has a size and faceSession exists, the
                            // listener returns true and stays registered.
                            return false;
                        }
                        return true;
                    }
                }
        );
        // Keeps the original overlay following every change of the GL view's show matrix.
        glView.addShowMatrixChangedListener(this::onMatrixChanged);

        menuController.initViews();
        initSavingPopup();
        initTitleBar();

        attachTouchToggle(
                R.id.aciv_compare,
                originalView,
                findViewById(R.id.v_mask)
        );
    }

    public void refreshToolbar() {
        menuController.refreshIntensity();
    }

    /**
     * The pipeline work runs on a new thread. Its result comes back through makeupCallback as
     * message 262, which also dismisses the loading dialog.
     */
    public void startSaveFlow() {
        showLoading();
        RelightHelper.clearResult();
        ImageCrop.releaseImages();
        new Thread(this::runSaveTask).start();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Ends the single-face path of message 2: the overlay gets the new preview bitmap and size,
     * then 265 builds the mask.
     */
    public void resetPreview() {
        faceSelector.markNotFirst();
        originalView.setImageBitmap(MakeupEngine.previewBitmap);
        resizeOverlayLayout(glView, originalView);
        handler.sendEmptyMessage(265);
    }

    /**
     * Counts requests instead of starting a thread for each one. At 0 a thread starts; two more
     * calls during that run raise the count to 3. onMakeupTaken then starts one run at 2 and
     * another at 1, so every request gets its own later run.
     */
    public void runMakeupAsync(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        if (makeupRuns++ == 0) {
            new Thread(this::runMakeup).start();
        }
    }

    /**
     * Replaces the shared engine with a new one and starts the load. Clearing the history keeps
     * undo from reaching the previous image. Flags are cleared only when resetOptions is true.
     */
    protected void initEditor(String imagePath, boolean resetOptions) {
        filePath = imagePath;
        AIApplication.shared = new MakeupEngine();
        AIApplication.shared.loadImage(handler, imagePath);

        ImageHistory.getInstance().clear();

        if (resetOptions) {
            EditState.aiStyles = false;
            EditState.generativeFill = false;
            EditState.aiBackground = false;
            EditState.doubleChin = false;
        }
    }

    /**
     * A file that cannot be read is ignored without notice. Face detection runs on an ARGB_8888
     * copy, and postResampled brings the result to the UI thread.
     */
    protected void loadPickedImage(String imagePath) {
        RawImage rawImage = new RawImage();
        if (!rawImage.readGeneralFile(imagePath, 5, 2000, 2000)) {
            return;
        }
        Bitmap bitmap = rawImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        MakeupEngine.detectFaceRects(
                bitmap,
                faceRects -> postResampled(rawImage, bitmap, imagePath, faceRects)
        );
    }

    public void openBlush() {
        openRoute("/feature/photo/blush");
    }

    public void openBlur() {
        openRoute("/feature/photo/blur");
    }

    public void openBackground() {
        openRoute("/feature/photo/background");
    }

    public void openAiBackground() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/aibackground")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openGenerativeFill() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/generativefill")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openDetails() {
        openRoute("/feature/photo/details");
    }

    public void openDoubleChin() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/doublechin")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openGalbeRio() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/galberio")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openAiStyle() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/aistyle")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openTimeMachine() {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/timemachine")
                .withRequestCode(14)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openAiClothing() {
        openRoute("/feature/photo/aiclothing");
    }

    public void openFilter() {
        openRoute("/feature/photo/filter");
    }

    public void openFoundation() {
        openRoute("/feature/photo/foundation");
    }

    public void openColors() {
        openRoute("/feature/photo/colors");
    }

    public void openEyebrows() {
        openRoute("/feature/photo/eyebrows");
    }

    public void openEyelashes() {
        openRoute("/feature/photo/eyelashes");
    }

    public void openHsl() {
        openRoute("/feature/photo/hsl");
    }

    public void openLights() {
        openRoute("/feature/photo/lights");
    }

    public void openLipstick() {
        openRoute("/feature/photo/lipstick");
    }

    /**
     * Uses request code 1 like openRoute, but also passes where it was opened from; dispatchAction
     * passes 2 or 1.
     */
    public void openLooks(int fromWhere) {
        navigating = true;
        new Navigator.NavigationBuilder("/feature/photo/looks")
                .withRequestCode(1)
                .withInt("extra_from_where", fromWhere)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    public void openRotateCrop() {
        openRoute("/feature/photo/rotatecrop");
    }

    public void openThreeDLighting() {
        openRoute("/feature/photo/threedlighting");
    }

    /**
     * Request code 11: a RESULT_OK return saves at original resolution.
     */
    public void openUnlock() {
        new Navigator.NavigationBuilder("/feature/photo/unlock")
                .withRequestCode(11)
                .build()
                .navigateFrom(this);
    }

    /**
     * Records the chosen face before reloading, so message 2 after the reload reuses it instead of
     * opening the picker again.
     */
    public void applySelection(String imagePath, int faceIdx) {
        selectedFaceIndex = faceIdx;
        loadImagePath(imagePath);
    }

    /**
     * Sends one "save_photo" event, stamped with the current time, whose param list holds the
     * current history entry's tags plus one tag for each EditState flag set. The upload outcome is
     * only logged.
     */
    private void trackSaveEvent() {
        final BlurParams params = ImageHistory.getInstance().current();
        final List<TrackEventBody.Event> eventList = new ArrayList<>();
        final List<String> paramList = EditState.toTagList(params);

        if (EditState.aiStyles) {
            paramList.add("ai_styles");
        }
        if (EditState.generativeFill) {
            paramList.add("generative_fill");
        }
        if (EditState.aiBackground) {
            paramList.add("ai_background");
        }
        if (EditState.doubleChin) {
            paramList.add("double_chin");
        }

        final TrackEventBody.Event.Param eParam =
                new TrackEventBody.Event.Param("", paramList);
        eventList.add(
                new TrackEventBody.Event(
                        "save_photo",
                        System.currentTimeMillis(),
                        eParam
                )
        );

        OpenApi.INSTANCE.getBasicService().uploadEvents(
                eventList,
                (code, msg, processCount) -> logUploadResult(code, msg, processCount)
        );
    }

    private static kotlin.Unit logUploadResult(Integer code, String msg, Integer processCount) {
        Logger.logInfo(
                "uploadEvent",
                "code=" + code + ";msg=" + msg + ";processCount=" + processCount
        );
        return null;
    }

    /**
     * A full switch to a new image: resetOptions is true, so every EditState flag clears, and the
     * toolbar loading state stays until message 277.
     */
    private void loadImagePath(String imagePath) {
        filePath = imagePath;
        resetEditorState();
        initEditor(filePath, true);
        menuController.setLoadingVisible(true);
    }

    /**
     * A template id takes precedence over a group id. Group ids only switch tabs, and the beauty,
     * makeup and background tabs open only with a detected face or MakeupEngine.enabled. Unknown
     * ids do nothing.
     */
    private void handlePendingIntent() {
        if (!TextUtils.isEmpty(templateId)) {
            dispatchAction();
        } else if (!TextUtils.isEmpty(groupId)) {
            switch (groupId) {
                case "001":
                    menuController.showEffectsTab();
                    break;
                case "006":
                    if (MakeupEngine.hasFaceDetected()) {
                        menuController.showBeautyTab();
                    }
                    break;
                case "008":
                    if (MakeupEngine.hasFaceDetected()) {
                        menuController.showMakeupTab();
                    }
                    break;
                case "004":
                    if (MakeupEngine.enabled) {
                        menuController.showBackgroundTab();
                    }
                    break;
                case "005":
                    Logger.logInfo("jdoe", "LinkCon.GID_eraser");
                    break;
                case "003":
                    menuController.showAdjustTab();
                    break;
            }
        }

        // Both ids are cleared here, so a pending id is acted on only once even though 264 and 277
        // can both call this method.
        templateId = null;
        groupId = null;
    }

    /**
     * Each template id selects a toolbar tab and then opens one editor. It uses the same face or
     * mask conditions as the tabs; 8012 needs exactly one face, and 4004 also needs
     * LocaleUtils.getLanguageId() == 1.
     */
    private void dispatchAction() {
        switch (templateId) {
            case "3001":
                menuController.showAdjustTab();
                openFilter();
                break;
            case "3002":
                menuController.showAdjustTab();
                openHsl();
                break;
            case "3003":
                menuController.showAdjustTab();
                openColors();
                break;
            case "3004":
                menuController.showAdjustTab();
                openDetails();
                break;
            case "3005":
                menuController.showAdjustTab();
                openLights();
                break;
            case "3006":
                menuController.showAdjustTab();
                openRotateCrop();
                break;
            case "3007":
                menuController.showAdjustTab();
                openThreeDLighting();
                break;
            case "6001":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showBeautyTab();
                    openLooks(2);
                }
                break;
            case "6002":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showBeautyTab();
                    openLooks(1);
                }
                break;
            case "8001":
            case "8002":
            case "8004":
            case "8005":
            case "8006":
            case "8007":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    menuController.selectButtonById(templateId);
                }
                break;
            case "8012":
                if (MakeupEngine.getFaceCount() == 1) {
                    menuController.showMakeupTab();
                    openDoubleChin();
                }
                break;
            case "8009":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    openFoundation();
                }
                break;
            case "8008":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    openEyelashes();
                }
                break;
            case "8011":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    openEyebrows();
                }
                break;
            case "8003":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    openLipstick();
                }
                break;
            case "8010":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showMakeupTab();
                    openBlush();
                }
                break;
            case "4004":
                if (MakeupEngine.enabled &&
                        LocaleUtils.getLanguageId() == 1) {
                    menuController.showBackgroundTab();
                    openAiBackground();
                }
                break;
            case "4003":
                if (MakeupEngine.enabled) {
                    menuController.showBackgroundTab();
                    openBlur();
                }
                break;
            case "4002":
                if (MakeupEngine.enabled) {
                    menuController.showBackgroundTab();
                    openBackground();
                }
                break;
            case "1001":
                if (MakeupEngine.hasFaceDetected()) {
                    menuController.showEffectsTab();
                    openAiStyle();
                }
                break;
            case "1002":
                menuController.showEffectsTab();
                openEffects();
                break;
            case "1003":
                menuController.showEffectsTab();
                // checkFaceAndRoute may show the warning dialog instead of opening a screen.
                checkFaceAndRoute(true);
                break;
            case "1004":
                menuController.showEffectsTab();
                checkFaceAndRoute(false);
                break;
            case "fff":
                openSubscribePage(16);
                break;
        }
    }

    /**
     * Builds the background mask from the input image. It frees both previous masks and keeps the
     * raw ALPHA_8 matting result as lastMattingMask.
     */
    private void detectMask() {
        if (mattingProcessor == null) {
            createMattingProcessor();
        }

        if (MakeupEngine.mattingMask != null) {
            MakeupEngine.mattingMask.destroyMaskData();
        }
        if (MakeupEngine.lastMattingMask != null) {
            MakeupEngine.lastMattingMask.destroyMaskData();
        }

        MakeupEngine.lastMattingMask =
                mattingProcessor.detctWithRawImage(
                        MakeupEngine.faceSession.getInputImage(),
                        true,
                        Bitmap.Config.ALPHA_8
                );

        int maskW =
                MakeupEngine.lastMattingMask
                        .getMaskImage()
                        .getWidth();
        int maskH =
                MakeupEngine.lastMattingMask
                        .getMaskImage()
                        .getHeight();
        // Rebuilds the mask at the same width and height in ARGB_8888 for mattingMask.
        // isMostlyOpaque on it then sets MakeupEngine.enabled, which gates the background tab and
        // tools.
        MakeupEngine.mattingMask = APLMattingMask.createMattingMaskWith(
                BitmapUtil.scaleBitmap(
                        MakeupEngine.lastMattingMask.getMaskImage(),
                        maskW,
                        maskH,
                        Bitmap.Config.ARGB_8888
                )
        );

        MakeupEngine.enabled =
                BitmapUtil.isMostlyOpaque(
                        MakeupEngine.mattingMask.getMaskImage()
                );
    }

    /**
     * Frees everything tied to the current image before initEditor builds a new engine: the face
     * session, the engine itself (set to null), and the crop, background, effect, style and
     * relight caches. menuController is checked because it may not exist yet.
     */
    private void resetEditorState() {
        if (MakeupEngine.faceSession != null) {
            MakeupEngine.faceSession.release();
        }

        if (AIApplication.shared != null) {
            AIApplication.shared.reset();
            AIApplication.shared = null;
        }

        ImageCrop.releaseImages();

        if (menuController != null)
            menuController.hideIntensityIfUnused();

        BackgroundModel.releaseCachedBitmap();

        EffectProcessor.reset();
        StyleModel.pauseStyles();
        RelightHelper.clearResult();
    }

    /**
     * Every popup option and the backdrop itself go to onClick; tapping the backdrop hides the
     * popup.
     */
    private void initSavingPopup() {
        savingPopup = findViewById(R.id.llyt_saving_popup);
        savingPopup.setOnClickListener(this);
        savingPopup
                .findViewById(R.id.llyt_popup_save)
                .setOnClickListener(this);
        savingPopup
                .findViewById(R.id.llyt_save_high)
                .setOnClickListener(this);
        savingPopup
                .findViewById(R.id.llyt_save_free)
                .setOnClickListener(this);
        savingPopup
                .findViewById(R.id.llyt_save_standard)
                .setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.aiv_title_back)
                .setOnClickListener(this);
        findViewById(R.id.aiv_title_album)
                .setOnClickListener(this);
        findViewById(R.id.aiv_share)
                .setOnClickListener(this);
        selectFaceView = findViewById(R.id.aiv_select_face);
        selectFaceView.setOnClickListener(this);
    }

    private void clearMattingProcessor() {
        mattingProcessor = null;
    }

    /**
     * Original-resolution saves of large sources are rendered again from the file. For example,
     * 3000x2000 has a width over 2000 and goes through message 281, while 2000x2000 saves the
     * in-memory image. Other saves use the output, or the input when there is no output.
     */
    private void saveAndShare(boolean isOriginalRes) {
        savingPopup.setVisibility(View.GONE);

        // Large images are re-rendered from the source file at full size
        if (isOriginalRes
                && (MakeupEngine.faceSession.getOriginalHeight() > 2000
                || MakeupEngine.faceSession.getOriginalWidth() > 2000)) {
            showLoading();
            // The executor only posts 281; the render itself is started from the handler on the
            // main looper.
            TaskExecutor.getInstance().execute(
                    () -> sendRefreshMessage()
            );
        } else {
            if (MakeupEngine.faceSession != null) {
                if (MakeupEngine.faceSession.getOutputImage() != null) {
                    saveImage(
                            MakeupEngine.faceSession.getOutputImage(),
                            isOriginalRes
                    );
                } else if (
                        MakeupEngine.faceSession.getInputImage() != null
                ) {
                    saveImage(
                            MakeupEngine.faceSession.getInputImage(),
                            isOriginalRes
                    );
                }
            }
        }
    }

    private void sendRefreshMessage() {
        handler.obtainMessage(281).sendToTarget();
    }

    private void createMattingProcessor() {
        mattingProcessor =
                APLMattingProcessor.createMattingProcessor();
    }

    private void onDialogOkClicked(
            AlertDialog dialog,
            View v
    ) {
        dialog.dismiss();
        openGallery();
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Writes a JPEG named by timestamp into AppPaths.outputDir and recycles the bitmap right
     * after. On success it counts the save, scans the file into the media store, logs analytics
     * and opens the share screen with request code 13. A failed write does nothing further.
     */
    private void saveImage(
            RawImage rawImage,
            boolean isOriginalRes
    ) {
        Bitmap outputBitmap =
                rawImage.resample2JavaBmp(
                        Bitmap.Config.ARGB_8888
                );
        final String fileName =
                ImageUtils.currentTimestamp() + ".jpg";
        final String outFilePath =
                AppPaths.outputDir + fileName;
        boolean success = BitmapUtil.saveAsJpeg(
                outputBitmap,
                AppPaths.outputDir,
                fileName
        );
        ImageUtils.recycleBitmap(outputBitmap);

        if (success) {
            AppPrefs.incrementSaveCount();
            ImageUtils.scanMediaFile(
                    this,
                    outFilePath
            );
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.event_save_succeeded),
                    "",
                    ""
            );
            trackSaveEvent();
            new Navigator.NavigationBuilder("/feature/photo/share")
                    .withString("extra_file_name", outFilePath)
                    .withBoolean(
                            "extra_high_resolution",
                            isOriginalRes
                    )
                    .withRequestCode(13)
                    .build()
                    .navigateFrom(this);
        }
    }

    /**
     * Marks navigating so that onNewIntent ignores intents while the child screen is up. Request
     * code 1 sends its result to the mask or 263 branch of onActivityResult.
     */
    private void openRoute(String route) {
        navigating = true;
        new Navigator.NavigationBuilder(route)
                .withRequestCode(1)
                .build()
                .navigateFrom(this);
        overridePendingTransition(0, 0);
    }

    // Prefers the face under the previously edited face's centre, else the largest face
    private int findFaceIndex() {
        // Only applies when there are several faces and touchRect has a width. Otherwise face 0 is
        // used.
        if (MakeupEngine.getFaceCount() > 1 &&
                touchRect != null &&
                touchRect.width() != 0
        ) {
            for (int i = 0; i < MakeupEngine.getFaceCount(); i++) {
                if (MakeupEngine.faceSession
                        .getFaceSession(i)
                        .getFaceRect()
                        .contains(
                                touchRect.centerX(),
                                touchRect.centerY()
                        )) {
                    return i;
                }
            }
            float maxDist = -1.0f;
            int maxIndex = -1;
            for (int i = 0; i < MakeupEngine.getFaceCount(); i++) {
                Rect rect =
                        MakeupEngine.faceSession
                                .getFaceSession(i)
                                .getFaceRect();
                // Sizes are compared by PointMath.distance between each rect's top-left and
                // bottom-right corners.
                float dist = PointMath.distance(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                );
                if (dist > maxDist) {
                    maxDist = dist;
                    maxIndex = i;
                }
            }
            return maxIndex;
        }
        return 0;
    }

    /**
     * Preloads a video and observes its load and show states for the activity's lifetime.
     */
    private void initRewardHelper() {
        rewardHelper = new RewardedAdLoader(this);
        rewardHelper.preloadVideo(context);
        rewardHelper
                .getLoadState()
                .observe(this, this::onRewardStateChanged);
        rewardHelper
                .getShowState()
                .observe(this, this::onRewardResult);
    }

    /**
     * Cancel only closes the dialog. OK closes it and opens the gallery so another photo can be
     * picked.
     */
    private void showTimeMachineWarning() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_warning_time_machine,
                null
        );
        AlertDialog dlg =
                builder.setView(view).create();
        view.findViewById(R.id.tv_cancel)
                .setOnClickListener(
                        v -> dlg.dismiss()
                );
        view.findViewById(R.id.tv_ok)
                .setOnClickListener(
                        v -> onDialogOkClicked(dlg, v)
                );
        dlg.show();
    }

    /**
     * The RawImage data is freed once detection is done. With more than one face, the bitmap is
     * kept for the picker and any earlier selection is cleared; otherwise the bitmap is recycled
     * and the image loads directly.
     */
    private void onResampled(
            RawImage rawImage,
            List faceRects,
            Bitmap bitmap,
            String imagePath
    ) {
        rawImage.destroyData();

        if (faceRects != null &&
                faceRects.size() > 1) {
            selectedFaceIndex = -1;
            faceSelector.showCapturedFaces(
                    imagePath,
                    bitmap,
                    faceRects
            );
            faceSelector.show(false);
        } else {
            ImageUtils.recycleBitmap(bitmap);
            loadImagePath(imagePath);
        }
    }

    private void postResampled(
            RawImage rawImage,
            Bitmap bitmap,
            String imagePath,
            List faceRects
    ) {
        runOnUiThread(
                () -> onResampled(
                        rawImage,
                        faceRects,
                        bitmap,
                        imagePath
                )
        );
    }

    private void onLimitChecked(
            boolean isTimeMachine,
            Boolean allowed
    ) {
        // The size check's callback thread is not known here, so routing is posted to the UI
        // thread.
        runOnUiThread(
                () -> routeAfterCheck(allowed, isTimeMachine)
        );
    }

    private void routeAfterCheck(
            Boolean allowed,
            boolean isTimeMachine
    ) {
        // A passed check opens the requested screen; a failed one shows the same warning as a bad
        // aspect ratio.
        if (allowed) {
            if (isTimeMachine) {
                openTimeMachine();
            } else {
                openGalbeRio();
            }
        } else {
            showTimeMachineWarning();
        }
    }

    /**
     * With major 2, minor 2 saves at original resolution and cancels the video load, and minor 3
     * only cancels it. With any other major, minor 2 records the interstitial and saves at low
     * resolution, and another video is always prefetched.
     */
    private void onRewardResult(Version code) {
        if (code.major == 2) {
            if (2 == code.minor) {
                saveAndShare(true);
                rewardHelper.cancelVideoLoad(this);
            } else if (3 == code.minor) {
                rewardHelper.cancelVideoLoad(this);
            }
        } else {
            if (2 == code.minor) {
                AppPrefs.markInterstitialShown();
                saveAndShare(false);
            }
            rewardHelper.prefetchVideo(context);
        }
    }

    /**
     * Minor 1 shows the loading dialog. Any other state hides it and the saving popup and logs a
     * click event. Then, with major 2, minor 2 shows the ad and any other minor opens the unlock
     * screen.
     */
    private void onRewardStateChanged(Version code) {
        if (1 == code.minor) {
            loadingDialog.show();
        } else {
            loadingDialog.hide();
            AnalyticsTracker.getInstance().logEvent(
                    getString(
                            R.string.event_reward_video_click
                    ),
                    getString(R.string.param_name),
                    getString(
                            R.string.value_watch_rewarded_video
                    )
            );
            savingPopup.setVisibility(View.GONE);
            if (code.major == 2) {
                if (2 == code.minor) {
                    rewardHelper.showVideoAd(this);
                } else {
                    openUnlock();
                }
            }
        }
    }

    /**
     * Runs off the UI thread. The result goes through makeupCallback to message 262; once that is
     * handled, onMakeupTaken starts the next run asked for.
     */
    private void runMakeup() {
        EffectPipeline.getInstance().runStep(
                EffectPipeline.Step.doMakeup,
                null,
                ImageHistory.getInstance().current(),
                result -> {
                    makeupCallback.accept(result);
                    handler.post(this::onMakeupTaken);
                }
        );
    }

    /**
     * Runs on the main looper after message 262, because makeupCallback queues that message on the
     * same handler before this is posted. Each call uses up one request.
     */
    private void onMakeupTaken() {
        if (--makeupRuns > 0) {
            new Thread(this::runMakeup).start();
        }
    }

    /**
     * Only the result's image is forwarded; message 262 ignores a null image.
     */
    private void onMakeupResult(EffectPipeline.Result result) {
        Message msg = handler.obtainMessage();
        msg.obj = result.image;
        msg.what = 262;
        handler.sendMessage(msg);
    }

    private void onPermissionConfirmed(
            DialogInterface dialog,
            int which
    ) {
        ImageUtils.openAppSettings(context);
    }

    private void onMatrixChanged() {
        updateOverlayTransform(
                glView,
                originalView
        );
    }

    /**
     * Runs on the thread made in startSaveFlow. Its result goes through makeupCallback like a
     * makeup run but does not touch makeupRuns.
     */
    private void runSaveTask() {
        EffectPipeline.getInstance().processIndex(
                ImageHistory.getInstance().current(),
                0,
                makeupCallback
        );
    }
}
