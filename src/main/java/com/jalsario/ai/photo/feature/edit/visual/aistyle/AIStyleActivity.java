/*
 * Lets the user apply AI styles to the current face-session image and returns the chosen result to
 * the caller. initData writes the session image to a temporary JPEG, and initViews passes that
 * path to a style fragment and observes a shared view model. Each styled file that arrives is
 * recorded, decoded into a native RawImage, and handed through a main-looper handler to the GL
 * view. A null result, or one that echoes the original path, sends a message that shows the
 * session image again. On confirm, the other generations can be exported to the save directory on
 * a worker thread, and the shown result is exported to a temp file and returned. Every finish
 * releases the native image, the temp copy and the cached images.
 */
package com.jalsario.ai.photo.feature.edit.visual.aistyle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.jalsario.ai.R;
import com.jalsario.soreal.AiImageFragments;
import com.jalsario.soreal.avatar.AiStyleImage;
import com.jalsario.soreal.avatar.viewmodels.AiStyleViewModel;
import com.jalsario.soreal.tools.StyledDialogsKt;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import kotlin.Pair;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.state.AppPaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@Route(path = "/feature/photo/aistyle")
public class AIStyleActivity extends GLImageActivity {
    /**
     * Created in initData. It carries the delayed help overlay and messages 261 (show a styled
     * image) and 291 (show the session image).
     */
    private AIStyleActivity.ActivityHandler messageHandler;

    private GLImageView touchView;

    private ImageView originalView;
    private TextView reportView;

    /**
     * Native image currently on the GL view; the handler replaces it and release destroys it.
     */
    private RawImage resultImage;
    /**
     * Temp JPEG of the session image. It is passed to the fragment and compared with results, so
     * the original echoed back counts as no result.
     */
    private String originalPath;
    /**
     * True while a styled file is shown; finishWithResult exports and returns a result only when
     * it is set.
     */
    private boolean hasResult = false;
    /**
     * Each distinct styled file received, in arrival order.
     */
    private ArrayList<File> savedFiles;
    /**
     * Path of the shown styled file: empty after a result is cleared, null before the first one.
     */
    private String currentPath;
    private SimpleLoadingDialog saveProgressDialog;
    private AiStyleImage styleImage;
    private ViewGroup helpLayout;

    /**
     * True when there is a file to export besides the shown one. With [a, b] and b shown, size 2
     * gives true and only a is exported. With [a] and a shown it is false, so confirm returns
     * directly. With [a] after a clear, currentPath is empty, so it is true.
     */
    private boolean canSaveGenerations() {
        return savedFiles.size() > 1 || (savedFiles.size() == 1 && TextUtils.isEmpty(currentPath));
    }
    private void onSaveConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        startSaveInBackground();
    }
    private void onDiscardConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        finishWithResult();
    }

    /**
     * The overlay appears once: the flag is checked here and set in showHelpOverlay. The delayed
     * post needs messageHandler, so initData must run first.
     */
    private void setupHelpOverlay() {
        helpLayout = findViewById(R.id.rlyt_help_layout);
        if (!AppPrefs.isHelpFlagSet("ai_styles")){
            findViewById(R.id.tv_ok).setOnClickListener(this);
            messageHandler.postDelayed(this::showHelpOverlay, 500);
        }
    }

    private void setupStyleFragment() {
        // The fragment receives originalPath, which initData writes.
        getSupportFragmentManager().beginTransaction().add(R.id.flyt_ai_style_container, AiImageFragments.create(originalPath), "aiStyle").commit();

        AiStyleViewModel viewModel =
                new ViewModelProvider(this).get(AiStyleViewModel.class);

        // Tied to this activity's lifecycle; each emission goes to onStyleResult.
        viewModel.getImageLiveData().observe(this, this::onStyleResult);
    }

    protected void initData() {
        // Without a face session there is nothing to style. finish runs release, which tolerates a
        // null savedFiles and an empty originalPath.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }

        savedFiles = new ArrayList<>();
        AiStyleViewModel.cleanCacheImages();

        messageHandler = new ActivityHandler(this);
        saveProgressDialog = new SimpleLoadingDialog(context);
        // The edited image is preferred over the source, matching message 291.
        Bitmap originalBitmap = MakeupEngine.faceSession.getEditedImage() == null ?
                MakeupEngine.faceSession.getSourceImage().resample2JavaBmp(Bitmap.Config.ARGB_8888) :
                MakeupEngine.faceSession.getEditedImage().resample2JavaBmp(Bitmap.Config.ARGB_8888);
        String fileName = ImageUtils.currentTimestamp() + ".jpg";
        String dirPath = AppPaths.tempDir;
        BitmapUtil.saveAsJpeg(originalBitmap, dirPath, fileName);
        originalPath = dirPath + fileName;
        // Once written, the bitmap is recycled; from then on only the file is kept.
        ImageUtils.recycleBitmap(originalBitmap);
    }

    private void showHelpOverlay() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) helpLayout.getLayoutParams();
        // The help panel is lifted 50 dp while the ad layout is visible, otherwise 0.
        boolean adShown = findViewById(R.id.layout_ad) != null && findViewById(R.id.layout_ad).isShown();
        lp.bottomMargin = DensityUtils.dpToPx(context, adShown ? 50f : 0f);
        helpLayout.setLayoutParams(lp);
        helpLayout.setVisibility(View.VISIBLE);
        AppPrefs.setHelpFlag("ai_styles", true);
    }

    protected void initViews() {
        // initData has already called finish here, but onCreate still calls this method, so it
        // returns before touching views.
        if (MakeupEngine.faceSession == null) {
            return;
        }

        TextView tvMakeupItemName = findViewById(R.id.actv_name);
        tvMakeupItemName.setText(R.string.edit_feature_ai_style_beta);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        reportView = findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);

        originalView = findViewById(R.id.iv_original);
        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, originalView);

        View maskView = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, originalView, maskView);

        setupStyleFragment();
        setupHelpOverlay();
    }

    @Override
    public void finish() {
        // Cleanup comes first, so every exit through finish frees resources: cancel,
        // finishWithResult and a missing session.
        release();
        super.finish();
    }

    private void release() {
        // Skips already-destroyed native data; the field is nulled afterwards.
        if (resultImage != null && !resultImage.isDestroyNativeData()) {
            resultImage.destroyData();
            resultImage = null;
        }

        if (!TextUtils.isEmpty(originalPath))
            FileToolkit.deleteFile(originalPath);

        AiStyleViewModel.cleanCacheImages();
        if (savedFiles != null)
            savedFiles.clear();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // The base class handles the click first; then only these four ids are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aciv_confirm:
                if (canSaveGenerations()) {
                    showSaveDialog();
                } else {
                    finishWithResult();
                }
                break;
            case R.id.aciv_cancel:
                // Cancel sets no result, so the caller gets the default result code.
                finish();
                break;
            case R.id.tv_ok:
                helpLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_report:
                showBigImage();
                break;
        }
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_save_generations, null);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message_content);
        tvMessage.setText(R.string.save_generations_ai_anime);
        AlertDialog dialog = builder.setView(dialogView).create();

        // Discard still returns the shown result through finishWithResult; only the export of the
        // other generations is skipped.
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> onDiscardConfirmed(dialog, v));
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(v -> onSaveConfirmed(dialog, v));
        dialog.show();
    }

    private void startSaveInBackground() {
        // The progress dialog is shown on the UI thread before the worker starts.
        saveProgressDialog.show();
        // Copying savedFiles lets the worker loop over its own list while release may clear the
        // original.
        ArrayList<File> filesToExport = new ArrayList<>(savedFiles);
        new Thread(() -> saveAllGenerations(filesToExport)).start();
    }

    private void saveAllGenerations(ArrayList<File> filesToExport) {
        String fileNamePrefix;
        for (File file : filesToExport) {
            // The shown file is not saved here; finishWithResult exports it as the returned
            // result.
            if (file.getAbsolutePath().equals(currentPath)) continue;
            // Full path of the exported copy, used for the media scan; a file named abc becomes
            // saveDir + "abc.jpg".
            fileNamePrefix = AppPaths.saveDir + file.getName() + ".jpg";
            exportBitmap(file.getAbsolutePath(), AppPaths.saveDir, file.getName() + ".jpg");

            ImageUtils.scanMediaFile(context, fileNamePrefix);
        }
        // Dismissing the dialog and finishing must run on the UI thread.
        runOnUiThread(this::onSaveFinished);
    }

    private void onSaveFinished() {
        saveProgressDialog.dismiss();
        finishWithResult();
    }

    private void onStyleResult(Pair result) {
        // The first element is cast to File and the second to AiStyleImage. A null file, or the
        // original path, counts as no styled result.
        if (result != null && result.getFirst() != null && !((File) result.getFirst()).getAbsolutePath().equals(originalPath)) {
            styleImage = (AiStyleImage) result.getSecond();
            loadOriginalImage((File) result.getFirst());
        } else {
            hasResult = false;
            // An empty currentPath makes canSaveGenerations count every saved file.
            currentPath = "";
            messageHandler.sendEmptyMessage(291);
        }
    }

    private void loadOriginalImage(File file) {
        hasResult = true;
        // contains uses File equality, so a file chosen again keeps its first place in the list.
        if (!savedFiles.contains(file)) {
            savedFiles.add(file);
        }
        currentPath = file.getAbsolutePath();

        Bitmap styledBitmap = BitmapUtils.decodeFile(currentPath);
        // The RawImage is sized to the decoded bitmap and filled from it, after which the bitmap
        // is recycled; the handler takes ownership of the image.
        RawImage image = RawImage.createBy(styledBitmap.getWidth(), styledBitmap.getHeight(), 5);
        image.copyBitmap(styledBitmap);
        ImageUtils.recycleBitmap(styledBitmap);
        Message message = messageHandler.obtainMessage(261, image);
        messageHandler.sendMessage(message);
    }

    private void exportBitmap(String sourcePath, String targetDir, String targetName) {
        // The target size is the session size, swapped when needsDimensionSwap is true for the
        // session key; 3000×4000 becomes 4000×3000.
        int origW = MakeupEngine.faceSession.getWidth();
        int origH = MakeupEngine.faceSession.getHeight();
        boolean swap = ImageUtils.needsDimensionSwap(MakeupEngine.faceSession.getKey());
        int realW = swap ? origH : origW;
        int realH = swap ? origW : origH;

        // Chooses between the two decoders depending on whether the file's aspect matches the
        // target.
        Bitmap bitmap = ImageUtils.isAspectMatching(sourcePath, realW, realH)
                ? BitmapUtil.decodeFileScaled(sourcePath, realW, realH)
                : BitmapUtil.decodeFileScaledOriented(sourcePath, realW, realH);
        // If decoding returns null, the file is copied unchanged.
        if (bitmap != null) {
            BitmapUtil.saveAsJpeg(bitmap, targetDir, targetName);
            ImageUtils.recycleBitmap(bitmap);
        } else {
            FileToolkit.copyFile(sourcePath, targetDir + targetName);
        }
    }

    private void finishWithResult() {
        // Without a shown result, the activity finishes with no result set. The export always
        // overwrites the same tempDir result.jpg.
        if (hasResult) {
            String resultPath = AppPaths.tempDir + "result.jpg";
            exportBitmap(currentPath, AppPaths.tempDir, "result.jpg");
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", resultPath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void showBigImage() {
        // The report dialog opens only once a styled result's metadata exists; message 291 hides
        // the report button when a result is cleared.
        if (styleImage != null)
            StyledDialogsKt.showContentReportDialog(context, styleImage.getBigImage(), styleImage.getToken(), true, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must precede initViews, which relies on messageHandler and originalPath.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_style);
        initData();
        initViews();
    }

    /**
     * Static, and holding the activity only weakly, so a pending message does not keep the
     * activity reachable.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<AIStyleActivity> activityRef;

        public ActivityHandler(AIStyleActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AIStyleActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are ignored.
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case 261:
                    // show the styled result
                    RawImage result = (RawImage) msg.obj;
                    if (result == null) return;
                    // release the previous result image
                    if (activity.isImageUnused(activity.resultImage) && activity.resultImage != result)
                        activity.resultImage.destroyData();

                    // The new image becomes current only after the old one has been checked and,
                    // if unused, destroyed.
                    activity.resultImage = result;
                    ImageViewHelper.setImage(activity.touchView, result);

                    // The same image is set on the view and uploaded as its fore texture.
                    activity.touchView.updateForeTexture(result, 0);
                    activity.resizeOverlayLayout(activity.touchView, activity.originalView);
                    // The report button is visible only while a styled result is shown.
                    activity.reportView.setVisibility(View.VISIBLE);
                    break;
                case 291:
                    // The view shows the edited image when one exists, otherwise the source, as in
                    // initData.
                    if (MakeupEngine.faceSession.getEditedImage() == null) {
                        ImageViewHelper.setImage(activity.touchView, MakeupEngine.faceSession.getSourceImage());
                        activity.touchView.updateForeTexture(MakeupEngine.faceSession.getSourceImage(), 0);
                    } else {
                        ImageViewHelper.setImage(activity.touchView, MakeupEngine.faceSession.getEditedImage());
                        activity.touchView.updateForeTexture(MakeupEngine.faceSession.getEditedImage(), 0);
                    }
                    activity.resizeOverlayLayout(activity.touchView, activity.originalView);
                    activity.reportView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
