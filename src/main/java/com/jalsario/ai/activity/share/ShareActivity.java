/*
 * Shows a just-saved photo from a file path extra and lets the user share it, go back or home, or
 * unlock a high-resolution save by watching a rewarded video. When extra_high_resolution is false,
 * initData creates the loading dialog, the handler and the ad loader, and observes the loader's
 * load and show states. A finished video, reported by the loader or by VideoUnlockActivity through
 * onActivityResult, leads to processImage. That method saves the session image directly, or for
 * sources over 2000 pixels on either side routes decoding through a background task, the
 * main-thread handler, EffectPipeline and runOnUiThread before saving.
 */
package com.jalsario.ai.activity.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import arcsoft.aisg.dataprovider.RawImage;

import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;

import ai.apicalls.RewardedAdLoader;
import ai.apicalls.Version;
import app.base.BaseActivity;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.router.Navigator;
import app.state.AppPaths;
import image.loader.ImageLoader;
import app.analytics.AnalyticsTracker;
import options.DisplayImageOptions;
import executor.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Post-processing share and save screen for edited photos.
 */
@Route(path = "/feature/photo/share")
public class ShareActivity extends BaseActivity {

    /**
     * Set on the first high-resolution tap so further taps are ignored; it is reset in every
     * onResume.
     */
    private boolean isSaving = false;
    private SimpleLoadingDialog loadingDialog;
    private String fileName;
    /**
     * Stays null when the high-resolution flag is true, which is why onClick checks it before use.
     * loadingDialog and handler are likewise only created in that case.
     */
    private RewardedAdLoader rewardedAdLoader;
    private ShareHandler handler;
    private boolean highResolution;

    /**
     * Uses transparent placeholders while loading and on failure, caches in memory and on disk,
     * and applies EXIF orientation to the preview.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showOnLoading(R.color.transparent)
            .showOnFail(R.color.transparent)
            .cacheInMemory()
            .cacheOnDisk()
            .considerExif()
            .build();

    /**
     * Runs on the executor thread, but only queues a message; the handler is bound to the main
     * looper, so the decode itself starts on the main thread.
     */
    private void sendDecodeMessage() {
        handler.obtainMessage(ShareHandler.MSG_DECODE_IMAGE).sendToTarget();
    }

    /**
     * Branches on the loader's state codes: minor 1 shows the dialog. Any other state dismisses
     * it, and with major 2 logs the click event and then either shows the loaded ad (minor 2) or
     * opens the unlock screen (other minor). For example, (2,2) calls showVideoAd, (2,3) calls
     * openUnlockVideo, and (0,1) only shows the dialog.
     */
    private void handleUnlockState(Version state) {
        if (1 == state.minor) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
            if (state.major == 2) {
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_reward_video_click),
                        getString(R.string.param_name),
                        getString(R.string.value_watch_rewarded_video));
                if (2 == state.minor) {
                    rewardedAdLoader.showVideoAd(this);
                } else {
                    openUnlockVideo();
                }
            }
        }
    }

    /**
     * Only major 2 matters: minor 2 saves the image and then cancels the video load, minor 3 only
     * cancels it, and any other state is ignored.
     */
    private void handleSaveState(Version state) {
        if (state.major == 2) {
            if (2 == state.minor) {
                processImage();
                rewardedAdLoader.cancelVideoLoad(this);
            } else if (3 == state.minor) {
                rewardedAdLoader.cancelVideoLoad(this);
            }
        }
    }

    /**
     * Converts the engine image to an ARGB_8888 bitmap and writes it as "<timestamp>.jpg" into the
     * save directory. The count is incremented and the media scan run only when writing succeeds.
     * The bitmap is recycled and the tip and button visibility switched in every case.
     */
    private void saveImage(RawImage cache) {
        Bitmap bitmap = cache.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        String preview = ImageUtils.currentTimestamp() + ".jpg";
        String base = AppPaths.saveDir;
        boolean success = BitmapUtil.saveAsJpeg(bitmap, base, preview);
        if (success) {
            AppPrefs.incrementSaveCount();
            ImageUtils.scanMediaFile(this, base + preview);
        }
        ImageUtils.recycleBitmap(bitmap);
        findViewById(R.id.tv_tip_2).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_save_high_resolution).setVisibility(View.INVISIBLE);
    }

    /**
     * The authority string must match the FileProvider declared for the app, and fileName must lie
     * in a path that provider exposes. Any failure, including a null fileName, is only logged.
     */
    private void shareImage() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(
                    context,
                    "com.jalsario.ai.fileprovider",
                    new File(fileName));

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
        } catch (Exception e) {
            Logger.logError("ShareActivity", "share e=" + e.getMessage());
        }
    }

    /**
     * For example, a 3000x1500 source goes to the background decode with the dialog shown, while
     * 1920x1080 is saved at once. The direct path prefers the edited image over the original and
     * saves nothing if both are null.
     */
    private void processImage() {
        if (MakeupEngine.faceSession.getOriginalWidth() > 2000
                || MakeupEngine.faceSession.getOriginalHeight() > 2000)  {
            loadingDialog.show();
            TaskExecutor.getInstance().execute(this::sendDecodeMessage);
        } else {
            if (MakeupEngine.faceSession.getEditedImage() != null) {
                saveImage(MakeupEngine.faceSession.getEditedImage());
            } else if (MakeupEngine.faceSession.getOriginalImage() != null) {
                saveImage(MakeupEngine.faceSession.getOriginalImage());
            }
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle, so state changes are delivered only
     * while it is active.
     */
    private void observeViewModel() {
        rewardedAdLoader = new RewardedAdLoader(this);
        rewardedAdLoader.getLoadState().observe(this, this::handleUnlockState);
        rewardedAdLoader.getShowState().observe(this, this::handleSaveState);
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a closed
     * activity alive; messages that arrive after it is gone or finishing are dropped.
     */
    static class ShareHandler extends Handler {
        /**
         * The only message code this handler acts on.
         */
        static final int MSG_DECODE_IMAGE = 281;

        private final WeakReference<ShareActivity> activityRef;

        public ShareHandler(ShareActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_DECODE_IMAGE) {
                // Processes the session's image data with the current history entry. The result
                // comes back through a callback, which postDecodedImage moves onto the UI thread.
                EffectPipeline.getInstance().loadAndProcess(
                        MakeupEngine.faceSession.getImageData(),
                        ImageHistory.getInstance().current(),
                        result -> postDecodedImage(activity, result));
            }
        }

        /**
         * The dialog is dismissed whether or not decoding produced an image; saving only happens
         * when the result is done and has an image.
         */
        private static void applyDecodedImage(EffectPipeline.Result out, ShareActivity activity) {
            if (out.done && out.image != null) {
                activity.saveImage(out.image);
            }
            activity.loadingDialog.dismiss();
        }
        private static void postDecodedImage(ShareActivity activity, EffectPipeline.Result out) {
            activity.runOnUiThread(() -> applyDecodedImage(out, activity));
        }
    }

    /**
     * Without the high-resolution flag set, the ad loader, handler and dialog are created; with
     * it, they stay null and the screen only offers share, back and home.
     */
    protected void initData() {
        fileName = getIntent().getStringExtra("extra_file_name");
        highResolution = getIntent().getBooleanExtra("extra_high_resolution", false);
        if (!highResolution) {
            loadingDialog = new SimpleLoadingDialog(context);
            handler = new ShareHandler(this);
            observeViewModel();
        }
    }

    protected void initViews() {
        RoundedImageView ivSavedImage = findViewById(R.id.iv_saved_image);
        ImageLoader.getInstance().loadFile(context, fileName, ivSavedImage, displayOptions);
        // Registers the activity itself as the listener; clicks arrive in the onClick override
        // below.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_home).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        // A high-resolution image was already saved, so the save button is hidden and the tip
        // shown. Otherwise the button is shown and wired.
        if (highResolution) {
            findViewById(R.id.tv_tip_2).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_save_high_resolution).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.tv_tip_2).setVisibility(View.GONE);
            findViewById(R.id.tv_save_high_resolution).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_save_high_resolution).setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request with RESULT_OK triggers processImage; the request code is not checked,
        // although the unlock screen is opened with 11.
        if (resultCode == RESULT_OK) {
            processImage();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_home:
                // Home returns RESULT_OK to the caller, while back finishes with no result set.
                this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_save_high_resolution:
                // Does nothing on a high-resolution screen, where no loader exists; otherwise only
                // the first tap until the next onResume starts loading the video.
                if (rewardedAdLoader != null) {
                    if (isSaving) {
                        return;
                    }
                    isSaving = true;
                    rewardedAdLoader.loadVideo(context);
                }
                break;
            case R.id.tv_share:
                shareImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        setContentView(R.layout.activity_share);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the save button whenever the screen returns, for example after the unlock
        // video closes.
        isSaving = false;
        setupAdView();
    }

    /**
     * Request code 11 makes the unlock screen's result arrive in onActivityResult.
     */
    public void openUnlockVideo() {
        new Navigator.NavigationBuilder("/feature/photo/unlock")
                .withRequestCode(11)
                .build().
                navigateFrom(this);
    }
}
