/*
 * Removes a double chin by uploading the face photo with a detected chin mask, then letting the
 * user pick between two returned results. Setup takes the working image from the shared face
 * session and starts face detection, whose points and mask bitmap are stored for the remove
 * button. The view model's result list triggers a download of the first image. Each downloaded
 * file is decoded into a RawImage and sent to a main-looper handler as message 261, which swaps it
 * into the GL view and switches the panel from remove mode to result mode. Confirm copies the
 * selected download into the cache and returns its path, and finish frees the held native image
 * and bitmaps.
 */
package com.jalsario.ai.photo.feature.edit.visual.makeuptool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.soreal.avatar.AiImage;
import com.jalsario.soreal.tools.StyledDialogsKt;

import ai.apicalls.ApiCallsKt;

import app.garretec.DoubleChinViewModel;
import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.config.MaskData;
import app.image.ImageUtils;
import app.loading.LoadingDialog;
import app.state.AppPaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

@Route(path = "/feature/photo/doublechin")
public class DoubleChinActivity extends GLImageActivity {
    private TextView removeAction;
    private TextView reportView;
    private TextView option1View;
    private TextView option2View;
    private GLImageView touchView;
    private ImageView originalImageView;
    private ViewGroup removeLayout;
    private ViewGroup resultLayout;
    /**
     * Bound to the main looper, so showResult's decoded images reach the GL view on the main
     * thread.
     */
    private DoubleChinHandler handler;

    private DoubleChinViewModel viewModel;

    /**
     * Result list from the view model; indexes 0 and 1 map to the two option tabs and to
     * option1Path and option2Path.
     */
    private List<AiImage> images;
    private LoadingDialog progressDialog;

    /**
     * Image currently shown in touchView; the handler destroys the previous one when it swaps in a
     * new result, and release destroys the last.
     */
    private RawImage rawImage;

    private Bitmap sourceBitmap;
    private Bitmap maskBitmap;
    private Bitmap resultBitmap;

    /**
     * Local paths of downloaded results, null until each is fetched; option 2 is fetched only on
     * its first tap.
     */
    private String option1Path;
    private String option2Path;

    /**
     * Stays -1 until a result is shown; saveResult and showReport do nothing while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Null until onMaskLoaded runs, so the remove button does nothing before detection reports.
     */
    private float[] maskPoints;

    /**
     * Uploads only when detection has delivered a non-empty point list and a mask bitmap; the
     * points are packed into bytes and sent with both bitmaps.
     */
    private void applyRemoval() {
        if (maskPoints != null && maskPoints.length != 0 && maskBitmap != null) {
            final byte[] maskData = ImageUtils.pointsToBytes(maskPoints);
            viewModel.startUpload(this,
                    sourceBitmap,
                    maskBitmap,
                    maskData);
        }
    }

    /**
     * Without a selected, unrecycled result nothing is set, so the caller gets the default
     * cancelled result; otherwise the chosen download is copied to a fixed cache name and that
     * path is returned under extra_file_name.
     */
    private void saveResult() {
        if (selectedIndex != -1 && resultBitmap != null && !resultBitmap.isRecycled()) {
            String outFilePath = AppPaths.CACHE_DIR + "result.jpg";
            // Index 0 picks option1Path; any other index picks option2Path.
            String srcPath = selectedIndex == 0 ? option1Path : option2Path;
            FileToolkit.copyFile(srcPath, outFilePath);
            Intent i = new Intent();
            i.putExtra("extra_file_name", outFilePath);
            setResult(RESULT_OK, i);
        }
        // Runs in both cases; finish also calls release, which recycles the bitmaps.
        finish();
    }

    /**
     * Opens the report dialog for the shown result's image string, guarded against a missing list,
     * an out-of-range index and an empty string.
     */
    private void showReport() {
        if (images != null && !images.isEmpty()) {
            if (selectedIndex >= 0 && selectedIndex < images.size()) {
                if (!TextUtils.isEmpty(images.get(selectedIndex).getImage())) {
                    StyledDialogsKt.showContentReportDialog(
                            context, images.get(selectedIndex).getImage(),  null, true, null, null);
                }
            }
        }
    }

    /**
     * Downloads the result at index into the cache dir under a timestamp name; the callback stores
     * the path and shows it, and the handler later closes the timed dialog.
     */
    private void downloadImage(final int index) {
        progressDialog.showWithTimer();
        ApiCallsKt.downloadImage(
                this,
                images.get(index).getImage(),
                new File(AppPaths.CACHE_DIR),
                ImageUtils.currentTimestamp() + ".jpg",
                saved -> onImageDownloaded(index, saved));
    }

    private void onImageDownloaded(int index, File saved) {
        if (index == 0) {
            option1Path = saved.getAbsolutePath();
        } else {
            option2Path = saved.getAbsolutePath();
        }
        showResult(index);
    }

    private void onMaskLoaded(MaskData data) {
        maskPoints = data.getPoints();
        maskBitmap = data.getBitmap();
    }

    /**
     * Marks index selected, recycles the previous result bitmap, decodes the stored path and
     * copies it into a RawImage of the same size. That image goes to the handler as message 261,
     * so the path must already be set by onImageDownloaded.
     */
    private void showResult(int index) {
        selectedIndex = index;

        ImageUtils.recycleBitmap(resultBitmap);
        String path = index == 0 ? option1Path : option2Path;
        resultBitmap = BitmapUtils.loadBitmap(path);
        RawImage image = RawImage.createBy(
                resultBitmap.getWidth(), resultBitmap.getHeight()
                , 5);
        image.copyBitmap(resultBitmap);


        Message msg = handler.obtainMessage(261, image);
        handler.sendMessage(msg);
    }

    /**
     * Ignores null or empty lists; otherwise keeps the list and fetches only the first result.
     */
    private void onImagesLoaded(List<AiImage> data) {
        if (data != null && !data.isEmpty()) {
            this.images = data;
            downloadImage(0);
        }
    }

    /**
     * Destroys the native image once and nulls it so a later call skips it, then recycles all
     * three bitmaps.
     */
    private void release() {
        if (rawImage != null && !rawImage.isDestroyNativeData()) {
            rawImage.destroyData();
            rawImage = null;
        }
        ImageUtils.recycleBitmap(sourceBitmap);
        ImageUtils.recycleBitmap(resultBitmap);
        ImageUtils.recycleBitmap(maskBitmap);
    }

    /**
     * Leaves at once without a face session; initViews repeats the check because onCreate still
     * calls it after finish.
     */
    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        progressDialog = new LoadingDialog(this);
        handler = new DoubleChinHandler(this);

        // Prefers the session's current, already edited image and falls back to the original,
        // converting either to an ARGB_8888 bitmap.
        if (MakeupEngine.faceSession.getCurrentImage() == null) {
            this.sourceBitmap = MakeupEngine.faceSession.getOriginalImage().resample2JavaBmp(
                    Bitmap.Config.ARGB_8888);
        } else {
            this.sourceBitmap = MakeupEngine.faceSession.getCurrentImage().resample2JavaBmp(
                    Bitmap.Config.ARGB_8888);
        }
        // Detection reports through onMaskLoaded, which fills maskPoints and maskBitmap.
        MakeupEngine.detectFaceInfo(sourceBitmap, this::onMaskLoaded);

        viewModel = new ViewModelProvider(this).get(DoubleChinViewModel.class);
        viewModel.bindActivity(this);

        // Each result list the view model posts goes to onImagesLoaded while this activity is
        // started.
        viewModel.getResults().observe(this, this::onImagesLoaded);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }

        findViewById(R.id.aciv_confirm).setOnClickListener(this);  // 完成按钮
        findViewById(R.id.aciv_cancel).setOnClickListener(this);  // 返回按钮

        TextView titleView = findViewById(R.id.actv_name);
        titleView.setText(R.string.edit_makeup_double_chine);

        removeLayout = findViewById(R.id.rlyt_remove);
        removeAction = findViewById(R.id.tv_remove_action);
        removeAction.setOnClickListener(this);
        reportView = findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);

        resultLayout = findViewById(R.id.llyt_result);
        option1View = findViewById(R.id.tv_option_1);
        option2View = findViewById(R.id.tv_option_2);
        // Option 1 starts selected, so tapping it does nothing until option 2 has been chosen.
        option1View.setSelected(true);

        option1View.setOnClickListener(this);
        option2View.setOnClickListener(this);

        originalImageView = findViewById(R.id.iv_original);

        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, originalImageView);
        attachTouchToggle(R.id.aciv_compare, originalImageView, findViewById(R.id.v_mask));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                saveResult();
                break;
            case R.id.tv_option_1:
                // Acts only when switching tabs; option 1 is shown from its stored path without
                // downloading.
                if (!option1View.isSelected()) {
                    option1View.setSelected(true);
                    option2View.setSelected(false);
                    showResult(0);
                }
                break;
            case R.id.tv_option_2:
                if (!option2View.isSelected()) {
                    option1View.setSelected(false);
                    option2View.setSelected(true);
                    // The second result is downloaded on first use; later switches reuse the saved
                    // file.
                    if (option2Path == null) {
                        downloadImage(1);
                    } else {
                        showResult(1);
                    }
                }
                break;
            case R.id.tv_remove_action:
                applyRemoval();
                break;
            case R.id.tv_report:
                showReport();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_chin);
        initData();
        initViews();
    }

    /**
     * Every exit, cancel or confirm, passes through here, so native data is freed before the
     * activity closes.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * Static with a weak reference so a pending message does not keep a finished activity alive.
     */
    static class DoubleChinHandler extends Handler {
        private final WeakReference<DoubleChinActivity> activityRef;

        public DoubleChinHandler(DoubleChinActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DoubleChinActivity activity = activityRef.get();
            // A result arriving after finish is handed to freeUnshownResult with the current image
            // instead of being displayed.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }
            if (msg.what == 261) {
                RawImage outimage = (RawImage) msg.obj;
                // A null image only closes the progress dialog and leaves the remove panel as it
                // was.
                if (outimage == null) {
                    activity.progressDialog.dismiss();
                    return;
                }
                // The old image is destroyed only when isImageUnused allows it and it is not the
                // incoming object, which is then kept as rawImage.
                if (activity.isImageUnused(activity.rawImage) && activity.rawImage != outimage) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = outimage;

                ImageViewHelper.setImage( activity.touchView, outimage);
                activity.touchView.updateForeTexture(outimage, 0);

                // Resizes the original-image overlay to the new result, then switches to result
                // mode with reporting shown and removal disabled.
                activity.resizeOverlayLayout( activity.touchView,
                        activity.originalImageView);
                activity.removeAction.setEnabled(false);
                activity.resultLayout.setVisibility(View.VISIBLE);
                activity.removeLayout.setVisibility(View.GONE);
                activity.progressDialog.dismiss();
                activity.reportView.setVisibility(View.VISIBLE);
            }
        }
    }
}
