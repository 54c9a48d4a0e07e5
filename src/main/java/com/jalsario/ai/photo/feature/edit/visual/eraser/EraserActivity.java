/*
 * Lets the user paint over the photo to mark areas, then produces an erased result and hands it
 * back to the caller. The GL image view renders the photo and handles pan and zoom, while
 * EraserView records brush strokes and reports each finished mask through onMaskReady. Two
 * overlays sized in image pixels, the result layout and the original-photo compare view, are
 * scaled and moved by syncTransform so they follow the GL view. Masks and results are written as
 * files under AppPaths.tempDir and listed in history, with historyIndex marking the shown state.
 * Saving and erasing run in order on one worker thread, and the synchronized methods keep history
 * and historyIndex consistent between that thread and the UI thread.
 */
package com.jalsario.ai.photo.feature.edit.visual.eraser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.state.AppPaths;
import app.bitmap.blend.BitmapOverlay;
import history.HistoryItem;

import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Route(path = "/feature/photo/eraser")
public class EraserActivity extends GLImageActivity implements EraserView.MaskListener {

    private SimpleLoadingDialog loadingDialog;
    private GLImageView glImageView;
    private EraserView eraserView;
    /**
     * Working copy of the preview photo; it is the background while historyIndex is -1 and the
     * base image of every erase.
     */
    private Bitmap originalBitmap;
    /**
     * Last merged mask passed to BitmapOverlay.overlay; each erase recycles it and replaces it.
     */
    private Bitmap maskBitmap;
    /**
     * Bitmap set as showLayout's background after an erase or when a result entry is restored.
     */
    private Bitmap resultBitmap;

    private ImageView showView;
    private RelativeLayout showLayout;
    private ImageView originalView;
    private TextView actionText;

    /**
     * Holds brush entries (isResult false) and erase results (isResult true), and historyIndex
     * points at the shown entry, with -1 meaning the untouched photo. For example, with 3 entries,
     * index 2 disables redo and index -1 disables undo and reset.
     */
    private List<HistoryItem> history;
    private int historyIndex = -1;
    // Runs mask saves and erases one at a time, in the order they were requested.
    private final ExecutorService historyExecutor = Executors.newSingleThreadExecutor();

    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);

        initData();
        initViews();
    }

    protected void initData() {
        // Without a face session there is nothing to edit, so the activity closes at once, and
        // initViews returns early on the same check.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        // release() recycles this bitmap, while the compare view shows MakeupEngine.previewBitmap
        // directly.
        originalBitmap = BitmapUtil.scaleByFactor(MakeupEngine.previewBitmap,1.0f);
        loadingDialog = new SimpleLoadingDialog(context);
        history = new ArrayList<>();
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }
        TextView nameView = findViewById(R.id.actv_name);
        nameView.setText(R.string.eraser);

        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        actionText = findViewById(R.id.tv_eraser_action);
        actionText.setOnClickListener(this);
        actionText.setEnabled(false);

        eraserView = findViewById(R.id.ev_eraser_view);

        showView = findViewById(R.id.iv_show_view);
        showLayout = findViewById(R.id.rlyt_show_layout);
        originalView = findViewById(R.id.iv_original);

        glImageView = findViewById(R.id.edit_touchView);
        // Setup waits until the view has a non-zero size, because the target region and the mask
        // sizes depend on it. Returning false cancels the draw of the setup pass, and removing the
        // listener makes the setup run once.
        glImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (glImageView.getWidth() > 0 && glImageView.getHeight() > 0 && !isFinishing() && MakeupEngine.faceSession != null) {
                    Rect targetRect = new Rect(0, 0, glImageView.getWidth(), glImageView.getHeight());
                    glImageView.setTargetRegion(targetRect, false);//设置显示区域
                    glImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // bindImage and adjustShowLayout size their bitmaps and layouts from
                    // glImageView.RawImageObj() and return early when it is null, so they come
                    // after the image is set.
                    ImageViewHelper.setImage(glImageView, MakeupEngine.faceSession.getRawImage());
                    eraserView.bindImage(glImageView,showView);
                    adjustShowLayout();
                    return false;
                }
                return true;
            }
        });

        // Brush masks come back through onMaskReady.
        eraserView.setListener(this);

        // Runs on every show-matrix change, so the result layout and compare view follow pan and
        // zoom of the GL image.
        glImageView.addShowMatrixChangedListener(this::syncTransform);

        setupUndoRedo();

        View compareMaskView = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, originalView, compareMaskView);

    }

    @Override
    public void finish() {
        release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Queued saves and erases still run after shutdown(), but new ones are refused.
        historyExecutor.shutdown();
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_undo:
                undo();
                break;
            case R.id.iv_redo:
                redo();
                break;
            case R.id.iv_reset:
                resetEdits();
                break;
            case R.id.tv_eraser_action:
                startErase();
                break;
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                confirmEdit();
                break;
        }
    }

    private void setupUndoRedo() {
        undoButton = findViewById(R.id.iv_undo);
        undoButton.setOnClickListener(this);

        redoButton = findViewById(R.id.iv_redo);
        redoButton.setOnClickListener(this);

        resetButton = findViewById(R.id.iv_reset);
        resetButton.setOnClickListener(this);

        View layout = findViewById(R.id.llyt_undo_redo);
        layout.setVisibility(View.VISIBLE);
        updateButtons();
    }

    /**
     * Undo can go down to -1, the original photo, so the first entry can be undone too.
     */
    private boolean canUndo() {
        return historyIndex >= 0;
    }

    /**
     * For example, with 4 entries at index 1, redo moves to 2, and at index 3 nothing is left to
     * redo.
     */
    private boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    /**
     * Shares the instance lock with runErase and saveMaskResult, so historyIndex does not move
     * while the worker is changing history.
     */
    private synchronized void undo() {
        if (!canUndo()) return;
        historyIndex--;
        applyHistoryState();
        updateButtons();
    }

    private synchronized void redo() {
        if (!canRedo()) return;
        historyIndex++;
        applyHistoryState();
        updateButtons();
    }

    /**
     * Jumps straight to the original photo but keeps the entries, so redo can walk through them
     * again.
     */
    private synchronized void resetEdits() {
        if (!canUndo()) return;
        historyIndex = -1;
        applyHistoryState();
        updateButtons();
    }

    /**
     * Brush entries load their mask into the eraser view and leave the background as it was.
     * Result entries swap the background and clear the brush overlay by passing null. Index -1
     * restores the original photo.
     */
    private void applyHistoryState() {
        Bitmap maskBmp = null;
        if (historyIndex >= 0 && historyIndex < history.size()) {
            if (!history.get(historyIndex).isResult()) {
                maskBmp = BitmapUtils.decodeFile(history.get(historyIndex).getMaskPath());
            } else {
                if (!TextUtils.isEmpty(history.get(historyIndex).getResultPath())) {
                    // The previous result is recycled before the new one is decoded and set.
                    ImageUtils.recycleBitmap(resultBitmap);
                    resultBitmap = BitmapUtils.decodeFile(history.get(historyIndex).getResultPath());
                    showLayout.setBackground(new BitmapDrawable(getResources(), resultBitmap));
                }
            }
        } else {
            showLayout.setBackground(new BitmapDrawable(getResources(), originalBitmap));
        }
        eraserView.setMaskBitmap(maskBmp);
    }

    /**
     * Reset is enabled exactly when undo is, and the erase action follows whether the eraser view
     * holds a mask.
     */
    private void updateButtons() {
        undoButton.setEnabled(canUndo());
        redoButton.setEnabled(canRedo());
        resetButton.setEnabled(canUndo());
        updateEraseEnabled();
    }

    /**
     * Sizes the result layout and the compare view to the image's pixel size, and syncTransform
     * then scales and offsets them onto the screen. Both casts need a ConstraintLayout parent.
     */
    private void adjustShowLayout() {
        if (glImageView == null || glImageView.RawImageObj() == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) showLayout.getLayoutParams();
        params.width = glImageView.RawImageObj().imageWidth();
        params.height = glImageView.RawImageObj().imageHeight();
        showLayout.setLayoutParams(params);
        showLayout.setBackground(new BitmapDrawable(getResources(), originalBitmap));

        params = (ConstraintLayout.LayoutParams) originalView.getLayoutParams();
        params.width = glImageView.RawImageObj().imageWidth();
        params.height = glImageView.RawImageObj().imageHeight();
        originalView.setLayoutParams(params);
        originalView.setImageBitmap(MakeupEngine.previewBitmap);
    }

    /**
     * Takes the scale from the world matrix and the offset from the image-to-view matrix, with
     * pivots at the top-left corner. For example, a 1000×800 image with scale 0.5 and translation
     * (40, 120) covers 500×400 pixels starting at (40, 120).
     */
    private void syncTransform() {
        if (glImageView == null || glImageView.RawImageObj() == null) {
            return;
        }
        Matrix src = glImageView.makeImg2ViewMatrix(null);
        Matrix trg = glImageView.getWorldMatrix();

        float tm[] = new float[9];
        trg.getValues(tm);

        float sm[] = new float[9];
        src.getValues(sm);

        // A zero scale would collapse the overlays, so the earlier scale is kept in that case.
        if (tm[Matrix.MSCALE_X] != 0 && tm[Matrix.MSCALE_Y] != 0) {
            showLayout.setPivotX(0);
            showLayout.setPivotY(0);
            showLayout.setScaleX(tm[Matrix.MSCALE_X]);
            showLayout.setScaleY(tm[Matrix.MSCALE_Y]);

            originalView.setPivotX(0);
            originalView.setPivotY(0);
            originalView.setScaleX(tm[Matrix.MSCALE_X]);
            originalView.setScaleY(tm[Matrix.MSCALE_Y]);
        }
        showLayout.setTranslationX(sm[Matrix.MTRANS_X]);
        showLayout.setTranslationY(sm[Matrix.MTRANS_Y]);

        originalView.setTranslationX(sm[Matrix.MTRANS_X]);
        originalView.setTranslationY(sm[Matrix.MTRANS_Y]);
    }

    private void updateEraseEnabled() {
        actionText.setEnabled(eraserView.isMaskApplied());
    }

    /**
     * Needs a current entry to erase from, and the open loading dialog blocks a second request
     * until the first one finishes.
     */
    private void startErase() {
        if (historyIndex < 0 || historyIndex >= history.size()) {
            return;
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
        historyExecutor.execute(this::runErase);
    }

    private synchronized void runErase() {
        // Checked again here because undo, redo or reset may have moved historyIndex after the
        // task was queued.
        if (historyIndex < 0 || historyIndex >= history.size()) {
            runOnUiThread(loadingDialog::dismiss);
            return;
        }
        Bitmap maskBmp = BitmapUtils.decodeFile(history.get(historyIndex).getMaskPath());
        ImageUtils.recycleBitmap(maskBitmap);

        // Merge the new brush mask with the latest erase result mask, if any
        int temIndex = -1;
        // For example, with history [R1, B1, B2] at index 2, the search passes B2 and B1 and stops
        // at R1, whose mask is then merged with B2's.
        for (int i = historyIndex; i >= 0; i--) {
            if (history.get(i).isResult()) {
                temIndex = i;
                break;
            }
        }
        if (temIndex != -1) {
            Bitmap temBmp = BitmapUtils.decodeFile(history.get(temIndex).getMaskPath());
            maskBitmap = BitmapUtil.overlay(temBmp, maskBmp);
            ImageUtils.recycleBitmap(temBmp);
            ImageUtils.recycleBitmap(maskBmp);
        } else {
            maskBitmap = maskBmp;
        }

        // The old result stays on screen until the UI thread sets the new background, and only
        // then is it recycled.
        Bitmap oldResult = resultBitmap;
        resultBitmap = BitmapOverlay.overlay(originalBitmap, maskBitmap);

        // The result is saved as JPEG and the merged mask as PNG, each under tempDir with a
        // timestamped name, and the new entry stores the full paths.
        String resultName = "r_" + ImageUtils.currentTimestamp() + ".jpg";
        BitmapUtil.saveAsJpeg(resultBitmap, AppPaths.tempDir, resultName);
        String resultPath = AppPaths.tempDir + resultName;

        String maskPath = "m_" + ImageUtils.currentTimestamp() + ".png";
        BitmapUtil.saveAsPng(maskBitmap, AppPaths.tempDir, maskPath);
        maskPath = AppPaths.tempDir + maskPath;
        // Brush entries are removed from the list while their files stay until tempDir is deleted,
        // so history keeps only results, and the new result becomes the last and current entry.
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!history.get(i).isResult()) {
                history.remove(i);
            }
        }
        history.add(new HistoryItem(maskPath, resultPath,true));
        historyIndex = history.size() - 1;
        runOnUiThread(() -> {
            onEraseFinished();
            ImageUtils.recycleBitmap(oldResult);
        });
    }

    /**
     * Clears the brush overlay because the erased area is now part of the result background.
     */
    private void onEraseFinished() {
        showLayout.setBackground(new BitmapDrawable(getResources(), resultBitmap));
        eraserView.setMaskBitmap(null);
        updateButtons();
        loadingDialog.dismiss();
    }

    private synchronized void confirmEdit() {
        // The editor loads the shown result as its photo (request 14); tempDir goes in release().
        String path = AppPaths.imageDir + "eraser.jpg";
        // RESULT_OK is set only when a result entry is current and the copy succeeded; otherwise
        // the activity closes without setting a result here.
        if (historyIndex >= 0 && history.get(historyIndex).isResult()
                && FileToolkit.copyFile(history.get(historyIndex).getResultPath(), path)) {
            setResult(RESULT_OK, new Intent().putExtra("extra_file_name", path));
        }
        finish();
    }

    private void clearHistory() {
        if (history == null) {
            return;
        }
        for (int i = history.size() - 1; i > 0; i--) {
            FileToolkit.deleteFile(history.get(i).getMaskPath());
        }
        history.clear();
    }

    /**
     * Called from finish(), so it runs on cancel, on confirm after the chosen result has been
     * copied out, and when there is no session. Deleting tempDir removes every saved mask and
     * result.
     */
    private void release() {
        if (glImageView != null) {
            glImageView.recycleData();
        }
        clearHistory();
        FileToolkit.deleteDirectory(AppPaths.tempDir);
        if (eraserView != null) {
            eraserView.clearAll();
        }
        ImageUtils.recycleBitmap(resultBitmap);
        ImageUtils.recycleBitmap(maskBitmap);
        ImageUtils.recycleBitmap(originalBitmap);
    }

    /**
     * Called by EraserView when a stroke or tap ends. A new mask branches history, so redo entries
     * are dropped before the mask is saved on the worker thread.
     */
    @Override
    public synchronized void onMaskReady(Bitmap mask) {
        discardRedoHistory();
        historyExecutor.execute(() -> saveMaskResult(mask));
    }

    /**
     * Deletes the files and entries after historyIndex. For example, 5 entries at index 1 loses
     * entries 4, 3 and 2, and at index -1 every entry goes.
     */
    private void discardRedoHistory() {
        if (historyIndex == history.size() - 1) {
            return;
        }
        for (int i = history.size() - 1; i > historyIndex; i--) {
            FileToolkit.deleteFile(history.get(i).getMaskPath());
            if (!TextUtils.isEmpty(history.get(i).getResultPath())) {
                FileToolkit.deleteFile(history.get(i).getResultPath());
            }
            history.remove(i);
        }
    }

    /**
     * Runs on historyExecutor. A null mask adds nothing, though the buttons are still refreshed on
     * the UI thread. The new brush entry becomes current, so undo returns to the state before this
     * stroke.
     */
    private synchronized void saveMaskResult(Bitmap mask) {
        if (mask != null) {
            Logger.logInfo("eraser", "before save");
            String maskPath = "b_" + ImageUtils.currentTimestamp() + ".png";
            BitmapUtil.saveAsPng(mask, AppPaths.tempDir, maskPath);
            maskPath = AppPaths.tempDir + maskPath;
            history.add(new HistoryItem(maskPath ,false));
            historyIndex = history.size() - 1;
            Logger.logInfo("eraser", "after save");
        }
        runOnUiThread(this::updateButtons);
    }

}
