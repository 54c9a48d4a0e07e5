/*
 * Shows an AI-processed photo, downloads the result and its source into a cache folder when they
 * are missing, and lets the user hold a button to compare the two. onCreate runs readIntentExtras
 * and then initViews, which either starts a download whose callback carries on the work or calls
 * processOriginalImage directly. The build methods decode the images, pack the result into a
 * RawImage and post it as message 261 to ResultHandler on the main looper. The handler puts it
 * into the GL view, sizes the original overlay, and counts faces to lay out the edit tiles.
 * resultBitmap holds the decoded original, is shared by the build step and the handler, and is
 * released in finish along with the RawImage.
 */
package com.jalsario.ai.photo.feature.ai.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import app.analytics.AnalyticsTracker;

import ai.apicalls.ApiCallsKt;

import app.base.BaseActivity;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.ScreenUtils;
import com.jalsario.ai.R;
import com.jalsario.soreal.tools.StyledDialogsKt;

import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.config.Md5Utils;

import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;

import app.loading.SimpleLoadingDialog;

import app.router.Navigator;

import app.state.AppPaths;

import toast.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.Unit;

public class AIPhotoViewActivity extends BaseActivity {
    /**
     * Cached path of the original, built in readIntentExtras from the MD5 of originalUrl.
     */
    private String originalPath;

    private String resultPath;

    private String originalUrl;

    private String resultUrl;

    /**
     * Content Uri taken from the intent data. When it is non-null it is decoded instead of
     * originalPath, and it counts as a local original even if no cached file exists.
     */
    private Uri originalUri;

    /**
     * Set to -1 when the intent lacks it, and passed as is to the rating dialog.
     */
    private long orderId;

    /**
     * Defaults to 6 when absent. A value of 6 picks the colorize event name and any other value
     * picks the upscale one.
     */
    private int aiType;

    private String eventName;

    private ResultHandler resultHandler;

    /**
     * RawImage now on screen. It is destroyed when the handler replaces it and again in finish.
     */
    private RawImage rawImage;

    private ImageView originalImageView;

    private GLImageView editTouchView;

    private SimpleLoadingDialog loadingDialog;

    /**
     * Holds the decoded original photo, possibly rescaled to the result's size, which
     * originalImageView shows while the compare button is held.
     */
    private Bitmap resultBitmap;

    private TextView reportView;

    private ViewGroup toolContainer;

    protected void readIntentExtras() {
        originalUrl = getIntent().getStringExtra("extra_ai_original");
        resultUrl = getIntent().getStringExtra("extra_ai_result");
        orderId = getIntent().getLongExtra("extra_order_id", -1);
        originalUri = getIntent().getData();

        // finish does not stop onCreate, so the fields below stay unset and initViews repeats this
        // check to bail out.
        if (TextUtils.isEmpty(originalUrl) || TextUtils.isEmpty(resultUrl)) {
            finish();
            return;
        }

        aiType = getIntent().getIntExtra("extra_ai_type", 6);
        eventName = getString(aiType == 6 ? R.string.event_colorize : R.string.event_photo_upscale);
        resultHandler = new ResultHandler(this);
        loadingDialog = new SimpleLoadingDialog(context);

        // Local cache files are named after the MD5 of their remote URL
        originalPath = AppPaths.DOWNLOAD_DIR + Md5Utils.md5HexOfText(originalUrl) + ".jpg";
        resultPath = AppPaths.DOWNLOAD_DIR + Md5Utils.md5HexOfText(resultUrl) + ".jpg";
    }

    protected void initViews() {
        if (TextUtils.isEmpty(originalUrl) || TextUtils.isEmpty(resultUrl)) {
            return;
        }

        toolContainer = findViewById(R.id.edit_tool_container_rl);
        editTouchView = findViewById(R.id.edit_touchView);
        originalImageView = findViewById(R.id.iv_original);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_save_photos).setOnClickListener(this);
        findViewById(R.id.iv_share_photos).setOnClickListener(this);

        findViewById(R.id.rlyt_3d_lighting).setOnClickListener(this);
        findViewById(R.id.rlyt_background).setOnClickListener(this);
        findViewById(R.id.rlyt_details).setOnClickListener(this);
        findViewById(R.id.rlyt_colors).setOnClickListener(this);
        findViewById(R.id.rlyt_looks).setOnClickListener(this);

        reportView = findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);

        // Records whether a download callback will continue the work, so processOriginalImage is
        // not also started here.
        boolean needsDownload = false;

        // If the result is missing it is downloaded first, and its callback goes on to the
        // original. If the result exists but no original does, only the original is fetched.
        // Either way the loading dialog stays up until the handler gets message 261.
        if (!new File(resultPath).exists()) {
            loadingDialog.show();
            needsDownload = true;
            ApiCallsKt.downloadImage(this, resultUrl, new File(AppPaths.DOWNLOAD_DIR), Md5Utils.md5HexOfText(resultUrl) + ".jpg", file -> onResultFileReady(file));
        } else if (!hasLocalOriginal()) {
            loadingDialog.show();
            needsDownload = true;
            ApiCallsKt.downloadImage(this, originalUrl, new File(AppPaths.DOWNLOAD_DIR), Md5Utils.md5HexOfText(originalUrl) + ".jpg", file -> onOriginalFetched(file));
        }

        bindCompareTouch(R.id.aciv_compare, originalImageView, findViewById(R.id.v_mask));
        // The compare button stays hidden until the handler has both a RawImage and a decoded
        // original.
        findViewById(R.id.aciv_compare).setVisibility(View.INVISIBLE);

        if (!needsDownload) {
            // Both images are already local, so the build runs right away inside onCreate.
            processOriginalImage();
        }
    }

    private void onResultFileReady(File resultFile) {
        // Checks the file on disk rather than the callback argument. If it is still missing, the
        // empty message reaches the handler with a null obj, which only dismisses the dialog.
        if (!new File(resultPath).exists()) {
            // A message without an image only ends the loading state.
            resultHandler.sendEmptyMessage(261);
            return;
        }
        processOriginalImage();
    }

    private void onOriginalFetched(File originalFile) {
        // Needs the result file on disk. With a usable original file it builds the compare pair,
        // and otherwise it shows the result alone.
        if (!new File(resultPath).exists()) {
            return;
        }
        if (originalFile != null && originalFile.exists()) {
            buildResultFromOriginal();
        } else {
            buildResultFromResult();
        }
    }

    private void processOriginalImage() {
        // Runs only once the result is cached. It downloads the original only when neither a
        // cached file nor a Uri is present.
        if (!new File(resultPath).exists()) {
            return;
        }
        if (!hasLocalOriginal()) {
            ApiCallsKt.downloadImage(this, originalUrl, new File(AppPaths.DOWNLOAD_DIR), Md5Utils.md5HexOfText(originalUrl) + ".jpg", file -> onOriginalFetched(file));
        } else {
            buildResultFromOriginal();
        }
    }

    private boolean hasLocalOriginal() {
        return new File(originalPath).exists() || originalUri != null;
    }

    /**
     * Decodes both images, gives each even dimensions, and scales the original to the result's
     * size. It sends the result as a RawImage and schedules the rating dialog.
     */
    private void buildResultFromOriginal() {
        Bitmap resultFile = BitmapUtil.decodeOrientedFile(resultPath);
        // Releases any earlier original before decoding a new one into the same field.
        ImageUtils.recycleBitmap(resultBitmap);
        if (originalUri == null) {
            resultBitmap = BitmapUtil.decodeOrientedFile(originalPath);
        } else {
            resultBitmap = BitmapUtil.decodeUri(context, originalUri);
        }
        Bitmap normalizedOriginal = BitmapUtil.makeEvenSize(resultBitmap);
        // makeEvenSize may return its input or a new bitmap, so the old one is recycled only when
        // a new one came back.
        if (normalizedOriginal != resultBitmap) {
            ImageUtils.recycleBitmap(resultBitmap);
            resultBitmap = normalizedOriginal;
        }
        Bitmap normalizedResult = BitmapUtil.makeEvenSize(resultFile);
        // The original must match the result's size so both overlay exactly when comparing
        if (resultBitmap.getWidth() != normalizedResult.getWidth() || resultBitmap.getHeight() != normalizedResult.getHeight()) {
            // For example, a 1000x750 original against a 2000x1500 result is scaled to 2000x1500.
            resultBitmap = BitmapUtil.resizeExact(resultBitmap, normalizedResult.getWidth(), normalizedResult.getHeight());
        }
        // The RawImage takes the even-sized result's dimensions and is handed to the handler as
        // msg.obj, which then keeps it in rawImage.
        RawImage raw = RawImage.createBy(normalizedResult.getWidth(), normalizedResult.getHeight(), 5);
        raw.copyBitmap(normalizedResult);
        Message msg = resultHandler.obtainMessage(261, raw);
        resultHandler.sendMessage(msg);

        // The even-sized copy is recycled on its own only when it is a separate bitmap, so
        // resultFile is not recycled twice.
        if (normalizedResult != resultFile) {
            ImageUtils.recycleBitmap(normalizedResult);
        }
        ImageUtils.recycleBitmap(resultFile);
        AnalyticsTracker.getInstance().logEvent(eventName, getString(R.string.param_step), getString(R.string.value_view_result_images));
        // Posted on the main-looper handler with a 3000 ms delay, so the dialog opens on the UI
        // thread after the result is shown.
        resultHandler.postDelayed(() -> showResultRating(), 3000L);
    }

    /**
     * Fallback when no original file arrived. The result is sent unresized and resultBitmap is
     * left untouched, so the compare button appears only if an original was decoded before.
     */
    private void buildResultFromResult() {
        Bitmap resultFile = BitmapUtil.decodeOrientedFile(resultPath);
        RawImage raw = RawImage.createBy(resultFile.getWidth(), resultFile.getHeight(), 5);
        raw.copyBitmap(resultFile);
        Message msg = resultHandler.obtainMessage(261, raw);
        resultHandler.sendMessage(msg);
        ImageUtils.recycleBitmap(resultFile);
        AnalyticsTracker.getInstance().logEvent(eventName, getString(R.string.param_step), getString(R.string.value_view_result_images));
        resultHandler.postDelayed(() -> showResultRatingAfterLoad(), 3000L);
    }

    private void showResultRating() {
        if (!isFinishing()) {
            StyledDialogsKt.showActionDialogById(this, aiType, orderId, null);
        }
    }

    private void showResultRatingAfterLoad() {
        if (!isFinishing()) {
            StyledDialogsKt.showActionDialogById(this, aiType, orderId, null);
        }
    }

    protected void sizeImageViewToRaw(GLImageView glimageview, ImageView imageview) {
        // Gives the overlay the RawImage's pixel size, so the scale and translation from
        // applyCompareTransform line it up pixel for pixel. The overlay's layout params must be
        // ConstraintLayout ones or the cast throws.
        if (glimageview == null || glimageview.RawImageObj() == null) {
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageview.getLayoutParams();
        layoutParams.width = glimageview.RawImageObj().imageWidth();
        layoutParams.height = glimageview.RawImageObj().imageHeight();
        imageview.setLayoutParams(layoutParams);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindCompareTouch(int id, final View prev, final View mask) {
        findViewById(id).setOnTouchListener((v, event) -> onCompareTouch(prev, mask, v, event));
    }

    // Shows the original while the compare button is held down, hides it on release or cancel
    private static boolean onCompareTouch(View prev, View mask, View v, MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this listener.
        switch (event.getAction()) {
            // Down and move both show the overlay, so it stays visible while the finger slides
            // over the button. mask is optional.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                prev.setVisibility(View.VISIBLE);
                if (mask != null) {
                    mask.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                prev.setVisibility(View.GONE);
                if (mask != null) {
                    mask.setVisibility(View.GONE);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Static bridge that the handler's matrix listener calls to re-sync the overlay.
     */
    private static void refreshCompareMatrix(final AIPhotoViewActivity activity) {
        activity.applyCompareTransform(activity.editTouchView, activity.originalImageView);
    }

    // Mirrors the GL view's zoom and pan onto the overlay view
    protected void applyCompareTransform(GLImageView glimageView, View prev) {
        if (glimageView == null || glimageView.RawImageObj() == null) {
            return;
        }
        // Scale comes from entries 0 and 4 of the world matrix, and translation from entries 2 and
        // 5 of the image-to-view matrix, in Matrix's row-major 3x3 layout. For example, a world
        // scale of 2 with a translation of (40, -10) draws the overlay at double size, shifted 40
        // px right and 10 px up.
        Matrix backgroundMatrix = glimageView.makeImg2ViewMatrix(null);
        Matrix glImageMatrix = glimageView.getWorldMatrix();

        float[] backgroundValues = new float[9];
        glImageMatrix.getValues(backgroundValues);
        float[] matrixValues = new float[9];
        backgroundMatrix.getValues(matrixValues);

        // A zero scale is skipped and the previous one kept. The pivot at 0,0 makes scaling grow
        // from the top-left, the same origin the translation uses.
        if (backgroundValues[0] != 0.0f && backgroundValues[4] != 0.0f) {
            prev.setPivotX(0.0f);
            prev.setPivotY(0.0f);
            prev.setScaleX(backgroundValues[0]);
            prev.setScaleY(backgroundValues[4]);
        }
        prev.setTranslationX(matrixValues[2]);
        prev.setTranslationY(matrixValues[5]);
    }

    @Override
    public void finish() {
        // The isDestroyNativeData check avoids freeing native data twice. After the early finish
        // in readIntentExtras both fields are still null.
        if (rawImage != null && !rawImage.isDestroyNativeData()) {
            rawImage.destroyData();
            rawImage = null;
        }
        ImageUtils.recycleBitmap(resultBitmap);
        super.finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // The five edit tiles route to openEditor with a tid string, and share sends the cached
        // result file.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_report:
                showReportDialog();
                break;
            case R.id.iv_save_photos:
                saveToGallery();
                break;
            case R.id.iv_share_photos:
                shareImage(resultPath);
                break;
            case R.id.rlyt_3d_lighting:
                openEditor("3007");
                break;
            case R.id.rlyt_background:
                openEditor("4002");
                break;
            case R.id.rlyt_details:
                openEditor("3004");
                break;
            case R.id.rlyt_colors:
                openEditor("3003");
                break;
            case R.id.rlyt_looks:
                openEditor("6002");
                break;
        }
    }

    private void showReportDialog() {
        StyledDialogsKt.showContentReportDialog(context, resultUrl, null, true, null, null);
    }

    /**
     * Logs the edit step, opens the photo home route with the result path and tid, then closes
     * this screen.
     */
    private void openEditor(String tid) {
        AnalyticsTracker.getInstance().logEvent(eventName, getString(R.string.param_step), getString(R.string.value_edit));
        new Navigator.NavigationBuilder("/feature/photo/home").
                withString("extra_file_name", resultPath).
                withString("tid", tid).
                build().navigateFrom(this);
        finish();
    }

    private void saveToGallery() {
        // Copies the cached result under a timestamp name in SAVE_DIR and increments the save
        // count. The media scan lets gallery apps see the new file.
        String savePath = AppPaths.SAVE_DIR + ImageUtils.currentTimestamp() + ".jpg";
        FileToolkit.copyFile(resultPath, savePath);
        AppPrefs.incrementSaveCount();
        ImageUtils.scanMediaFile(this, savePath);
        AnalyticsTracker.getInstance().logEvent(eventName, getString(R.string.param_step), getString(R.string.value_save));
        ToastUtils.show(R.string.share_save_photo);
    }

    private void shareImage(String path) {
        try {
            AnalyticsTracker.getInstance().logEvent(eventName, getString(R.string.param_step), getString(R.string.value_share));
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // getUriForFile throws if the path lies outside the provider's configured roots. Any
            // exception here is only logged.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.jalsario.ai.fileprovider", new File(path)));
            share.setType("image/*");
            startActivity(Intent.createChooser(share, getString(R.string.app_name)));
        } catch (Exception e) {
            Logger.logError("AIPhotoViewActivity", "share e=" + e.getMessage());
        }
    }

    /**
     * Called with personCount > 0. True shows four tiles sharing the width with five 10 dp gaps,
     * and false shows two tiles with three gaps. At 1080 px wide where 10 dp is 30 px, that gives
     * (1080-150)/4 = 232 px or (1080-90)/2 = 495 px.
     */
    private void layoutToolPanels(boolean isVideo) {
        int width;
        if (isVideo) {
            findViewById(R.id.rlyt_3d_lighting).setVisibility(View.VISIBLE);
            findViewById(R.id.rlyt_looks).setVisibility(View.VISIBLE);
            width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 10.0f) * 5) / 4;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.rlyt_3d_lighting).getLayoutParams();
            params.width = width;
            findViewById(R.id.rlyt_3d_lighting).setLayoutParams(params);

            LinearLayout.LayoutParams looksParams = (LinearLayout.LayoutParams) findViewById(R.id.rlyt_looks).getLayoutParams();
            looksParams.width = width;
            findViewById(R.id.rlyt_looks).setLayoutParams(looksParams);
        } else {
            findViewById(R.id.rlyt_3d_lighting).setVisibility(View.GONE);
            findViewById(R.id.rlyt_looks).setVisibility(View.GONE);
            width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 10.0f) * 3) / 2;
        }

        LinearLayout.LayoutParams detailsParams = (LinearLayout.LayoutParams) findViewById(R.id.rlyt_details).getLayoutParams();
        detailsParams.width = width;
        findViewById(R.id.rlyt_details).setLayoutParams(detailsParams);

        LinearLayout.LayoutParams colorsParams = (LinearLayout.LayoutParams) findViewById(R.id.rlyt_colors).getLayoutParams();
        colorsParams.width = width;
        findViewById(R.id.rlyt_colors).setLayoutParams(colorsParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        // The layout must be set before initViews looks up views, and readIntentExtras must run
        // first because it sets the paths and the handler.
        setContentView(R.layout.activity_ai_photo_view);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main looper and keeps only a weak reference. handleMessage drops messages once
     * the activity has been collected or is finishing.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<AIPhotoViewActivity> activityRef;

        public ResultHandler(AIPhotoViewActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        private static void showToolPanels(AIPhotoViewActivity activity, Integer personCount) {
            activity.toolContainer.setVisibility(View.VISIBLE);
            activity.layoutToolPanels(personCount > 0);
        }

        /**
         * Callback from face detection. The layout change goes through runOnUiThread so it runs on
         * the UI thread whatever thread calls back, and the sampled bitmap is recycled here.
         */
        private static Unit onResultRendered(AIPhotoViewActivity activity, Bitmap bitmap, Boolean ok, final Integer personCount) {
            activity.runOnUiThread(() -> showToolPanels(activity, personCount));
            ImageUtils.recycleBitmap(bitmap);
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            AIPhotoViewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 261: a RawImage of the result is ready to be shown
            if (msg.what == 261) {
                RawImage raw = (RawImage) msg.obj;
                // A null obj comes from the failed-download path and only ends the loading state.
                if (raw == null) {
                    activity.loadingDialog.dismiss();
                    return;
                }

                // Frees the previous RawImage's native data before the new one takes its place.
                if (activity.rawImage != null && !activity.rawImage.isDestroyNativeData()) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = raw;

                // Keeps the overlay aligned whenever the GL view's zoom or pan changes.
                activity.editTouchView.addShowMatrixChangedListener(() -> refreshCompareMatrix(activity));

                // The target region is the GL view's current size in pixels.
                Rect target = new Rect(0, 0, activity.editTouchView.getWidth(), activity.editTouchView.getHeight());
                activity.editTouchView.setTargetRegion(target, false);
                ImageViewHelper.setImage(activity.editTouchView, raw);
                activity.editTouchView.updateForeTexture(raw, 0);
                activity.sizeImageViewToRaw(activity.editTouchView, activity.originalImageView);

                // The original overlay and compare button are shown only when an original bitmap
                // was decoded.
                if (activity.hasLocalOriginal() && activity.resultBitmap != null) {
                    activity.originalImageView.setImageBitmap(activity.resultBitmap);
                    activity.findViewById(R.id.aciv_compare).setVisibility(View.VISIBLE);
                }

                // A full ARGB copy of the result for face counting, recycled in onResultRendered.
                Bitmap bitmap = activity.rawImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
                MakeupEngine.detectFaceCount(bitmap, (r, personCount) -> onResultRendered(activity, bitmap, r, personCount));
                // The dialog is dismissed without waiting for face detection, so the tiles may
                // appear slightly later.
                activity.loadingDialog.dismiss();
                activity.reportView.setVisibility(View.VISIBLE);
            }
        }
    }
}
