/*
 * Lets the user touch up a matting mask over a photo with a brush or eraser, with undo, redo and
 * reset, then saves the edited mask as a PNG and returns its path. The photo, the source mask and
 * an optional earlier result mask are loaded from intent extras. The GL view shows the session
 * image, and DoodleView paints the mask into an overlay that follows the GL view's pan and zoom
 * matrix. Each committed stroke is appended to a history list, and a cursor marks the last applied
 * stroke. Undo and redo move that cursor and re-render the mask from the base bitmap, so strokes
 * are replayed rather than reversed.
 */
package com.jalsario.ai.photo.feature.edit.visual.aibackground;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import com.SelneTix.tools.BitmapUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.ColorRatioBT;
import com.jalsario.ai.photo.widgets.doodleview.DoodleView;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.state.AppPaths;

import makeup.render.TrackItem;
import makeup.render.TrackRenderer;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/feature/photo/aidoodle")
public class AIDoodleActivity extends GLImageActivity implements DoodleView.TrackListener {
    private GLImageView glImageView;
    private DoodleView doodleView;
    private ImageView showView;
    private RelativeLayout showLayout;

    private LinearLayout brushLayout;
    private LinearLayout eraserLayout;
    private ColorRatioBT sizeZeroButton;
    private ColorRatioBT sizeOneButton;
    private ColorRatioBT sizeTwoButton;

    /**
     * Photo bitmap loaded from the intent; its width and height set the size of every re-rendered
     * mask, and it is drawn as the overlay background.
     */
    private Bitmap fileBitmap;
    //记录的当前原始mask
    private Bitmap sourceBitmap;
    //记录的 产出mask
    private Bitmap maskResultBitmap;

    /**
     * Committed strokes in order; entries after historyIndex are redo history and are dropped on
     * the next commit.
     */
    private List<TrackItem> strokes;
    /**
     * Index of the last applied stroke in strokes; -1 means no stroke is applied, which both
     * disables undo and makes refreshDoodle hand DoodleView a null mask.
     */
    private int historyIndex = -1;

    // set when reset discards a previously loaded result mask
    private boolean maskModified = false;

    private ImageView undoButton;
    private ImageView redoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initViews because the pre-draw setup reads the bitmaps it loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_background);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the doodle view before the bitmaps it may still reference are recycled below.
        if (doodleView != null) {
            doodleView.clear();
        }
        ImageUtils.recycleBitmap(fileBitmap);
        ImageUtils.recycleBitmap(maskResultBitmap);
        ImageUtils.recycleBitmap(sourceBitmap);
    }

    protected void initData() {
        strokes = new ArrayList<>();
        String mask_file = getIntent().getStringExtra("extra_mask_file");
        String fileName = getIntent().getStringExtra("extra_file_name");
        String maskFileName = getIntent().getStringExtra("extra_mask_result_file");
        sourceBitmap = BitmapUtils.loadBitmap(mask_file);
        fileBitmap = BitmapUtils.loadBitmap(fileName);
        // The result mask is optional; when it is absent, the source mask is used as the starting
        // mask everywhere.
        if (!TextUtils.isEmpty(maskFileName)) {
            maskResultBitmap = BitmapUtils.loadBitmap(maskFileName);
            maskModified = false;
        }
    }

    protected void initViews() {
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        doodleView = findViewById(R.id.dv_doodle_view);
        showView = findViewById(R.id.iv_show_view);
        showLayout = findViewById(R.id.rlyt_show_layout);
        glImageView = findViewById(R.id.edit_touchView);
        glImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Setup is deferred until the view has a non-zero size and a face session exists,
                // so the listener stays registered and retries on each frame until then.
                if (glImageView.getWidth() > 0 && glImageView.getHeight() > 0 && !isFinishing()) {
                    if (MakeupEngine.faceSession != null) {
                        Rect targetRect = new Rect(0, 0, glImageView.getWidth(), glImageView.getHeight());
                        glImageView.setTargetRegion(targetRect, false);
                        // Removed only on success, so the one-time setup below cannot run twice.
                        glImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if(MakeupEngine.faceSession.getCurrentImage() == null) {
                            ImageViewHelper.setImage(glImageView, MakeupEngine.faceSession.getOriginalImage());
                        } else {
                            ImageViewHelper.setImage(glImageView, MakeupEngine.faceSession.getCurrentImage());
                        }
                        // An earlier result takes priority, so the user keeps editing the mask
                        // they saved before instead of starting over.
                        Bitmap initMask = maskResultBitmap == null ? sourceBitmap : maskResultBitmap;
                        doodleView.setup(glImageView, showView, initMask);
                        adjustShowLayout();
                        showBrushGuide();
                        // Returning false skips the frame drawn before the new layout.
                        return false;
                    }
                }
                // Returning true lets the current draw pass proceed.
                return true;
            }
        });
        doodleView.setActionListener(this);
        // Keeps the overlay aligned with the image whenever the GL view's matrix changes.
        glImageView.addShowMatrixChangedListener(
                this::updateShowLayout
        );
        initSizeAndTools();
        initUndoRedo();
    }

    @Override
    public void onTrackCommitted(int type, APLTrack track) {
        // A new stroke after an undo discards the undone strokes, which is the usual
        // linear-history rule.
        trimRedoHistory();
        TrackItem item = new TrackItem(type, track);
        strokes.add(item);
        // The cursor always points at the newly added stroke, which leaves nothing to redo.
        historyIndex = strokes.size() - 1;
        updateUndoRedoState();
    }

    private void trimRedoHistory() {
        // Example: 5 strokes with historyIndex 2 remove indices 3 and 4; with historyIndex -1 and
        // 3 strokes, the whole list is cleared.
        if (historyIndex != strokes.size() - 1 && strokes.size() > historyIndex + 1) {
            strokes.subList(historyIndex + 1, strokes.size()).clear();
        }
    }

    private void initUndoRedo() {
        undoButton = findViewById(R.id.iv_undo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_redo);
        redoButton.setOnClickListener(this);
        TextView resetButton = findViewById(R.id.tv_reset);
        resetButton.setOnClickListener(this);
        updateUndoRedoState();
    }

    private boolean canUndo() {
        return historyIndex >= 0;
    }

    private boolean canRedo() {
        return historyIndex < strokes.size() - 1;
    }

    /**
     * Undo only moves the cursor; refreshDoodle then rebuilds the mask from the base plus strokes
     * 0..historyIndex.
     */
    private void undo() {
        if (!canUndo()) return;
        historyIndex--;
        refreshDoodle();
        updateUndoRedoState();
    }

    private void redo() {
        if (!canRedo()) return;
        historyIndex++;
        refreshDoodle();
        updateUndoRedoState();
    }

    /**
     * Clears the history before refreshDoodle runs, so the refresh takes its empty-history branch
     * and passes a null mask.
     */
    private void reset() {
        historyIndex = -1;
        strokes.clear();
        resetToSource();
        refreshDoodle();
        updateUndoRedoState();
    }

    /**
     * Drops the loaded result mask and restarts the doodle view from the source mask.
     */
    private void resetToSource() {
        // Losing a loaded result mask is itself a change, so maskModified is set and confirming
        // still saves, even with no strokes.
        Bitmap previous = maskResultBitmap;
        if(previous != null) {
            maskModified = true;
        }
        ImageUtils.recycleBitmap(previous);

        // The source mask is handed to DoodleView before the result reference is nulled, so the
        // view never points at the recycled bitmap.
        doodleView.setSourceBitmap(sourceBitmap);
        maskResultBitmap = null;
    }

    private void updateUndoRedoState() {
        undoButton.setEnabled(canUndo());
        redoButton.setEnabled(canRedo());
    }

    private void refreshDoodle() {
        Bitmap baseMask;
        // The bounds check also covers an index left stale when the list shrinks; any out-of-range
        // index falls back to a null mask.
        if (historyIndex >= 0 && historyIndex < strokes.size()) {
            // Strokes are replayed over the loaded result when there is one, matching the mask the
            // editing started from.
            Bitmap base = (maskResultBitmap == null) ? sourceBitmap : maskResultBitmap;

            // Example: with 3 strokes and historyIndex 1, the renderer is given strokes and index
            // 1, rendered at the photo's pixel size.
            baseMask = TrackRenderer.renderTracks(strokes, historyIndex, fileBitmap.getWidth(), fileBitmap.getHeight(), base);
        } else {
            baseMask = null;
        }
        doodleView.resetMask(baseMask);
    }

    private void initSizeAndTools() {
        sizeZeroButton = findViewById(R.id.crb_size_zero_add);
        sizeZeroButton.setOnClickListener(this);
        sizeOneButton = findViewById(R.id.crb_size_one_add);
        sizeOneButton.setOnClickListener(this);
        sizeTwoButton = findViewById(R.id.crb_size_two_add);
        sizeTwoButton.setOnClickListener(this);
        // Starts with the smallest size and the brush selected, matching the defaults shown in the
        // UI.
        sizeZeroButton.setChecked(true);

        brushLayout = findViewById(R.id.ll_brush);
        brushLayout.setOnClickListener(this);
        eraserLayout = findViewById(R.id.ll_eraser);
        eraserLayout.setOnClickListener(this);
        brushLayout.setSelected(true);
        eraserLayout.setSelected(false);
    }

    private void showBrushGuide() {
        ImageUtils.shrinkTextToFit(this, new int[]{R.id.tv_brush, R.id.tv_eraser}, 1);
    }

    private void adjustShowLayout() {
        // Returns quietly until the GL view has an image loaded, since its dimensions are needed
        // below.
        if (glImageView == null || glImageView.RawImageObj() == null) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) showLayout.getLayoutParams();
        // The overlay is sized in the raw image's pixels, and applyImageMatrix then scales and
        // moves it to match the displayed image.
        params.width = glImageView.RawImageObj().imageWidth();
        params.height = glImageView.RawImageObj().imageHeight();
        showLayout.setLayoutParams(params);
        showLayout.setBackground(new BitmapDrawable(getResources(), fileBitmap));
    }

    private void selectSize(ColorRatioBT view, int size) {
        // Acts like a radio group: only the tapped button stays checked, and invalidate makes all
        // three redraw their new state.
        sizeZeroButton.setChecked(sizeZeroButton == view);
        sizeOneButton.setChecked(sizeOneButton == view);
        sizeTwoButton.setChecked(sizeTwoButton == view);

        sizeZeroButton.invalidate();
        sizeOneButton.invalidate();
        sizeTwoButton.invalidate();

        doodleView.setSizeByType(size);
    }

    private void saveAndReturn() {
        // Writes a file only when strokes are applied or a loaded result was discarded; otherwise
        // it finishes without setting a result.
        if (historyIndex >= 0 || maskModified) {
            APLMattingMask aplMattingMask = doodleView.getAplMattingMask();
            // A timestamp prefix keeps each save from overwriting an earlier one.
            String filename = ImageUtils.currentTimestamp() + "_mask_result.png";
            Bitmap bitmap = aplMattingMask.getMaskImage();

            String doodleFolder = AppPaths.imageDir;
            BitmapUtil.saveAsPng(bitmap, doodleFolder, filename);
            Intent result = new Intent();
            // The returned path is the folder string joined directly to the file name.
            result.putExtra("extra_file_name", doodleFolder + filename);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void updateShowLayout() {
        applyImageMatrix(glImageView, showLayout);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crb_size_zero_add:
                // Brush sizes 10, 25 and 40 are the values passed to DoodleView for the three size
                // buttons.
                selectSize((ColorRatioBT) view, 10);
                break;
            case R.id.crb_size_one_add:
                selectSize((ColorRatioBT) view, 25);
                break;
            case R.id.crb_size_two_add:
                selectSize((ColorRatioBT) view, 40);
                break;
            case R.id.ll_brush:
                brushLayout.setSelected(true);
                eraserLayout.setSelected(false);
                // Type 1 paints mask and type 2 erases it; the layouts' selected state mirrors the
                // active tool.
                doodleView.setType(1);
                break;
            case R.id.ll_eraser:
                brushLayout.setSelected(false);
                eraserLayout.setSelected(true);
                doodleView.setType(2);
                break;
            case R.id.aciv_cancel:
                // Cancel finishes without a result, so the caller keeps its previous mask.
                finish();
                break;
            case R.id.aciv_confirm:
                saveAndReturn();
                break;
            case R.id.iv_undo:
                undo();
                break;
            case R.id.iv_redo:
                redo();
                break;
            case R.id.tv_reset:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Stroke history and GL view data are released on every finish path, before the activity
        // is torn down.
        release();
        super.finish();
    }

    private void release() {
        strokes.clear();
        if(glImageView != null) {
            glImageView.recycleData();
        }
    }
}
