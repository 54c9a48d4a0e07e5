/*
 * Lets the user paint or erase the background matting mask by hand, then writes the result back
 * into the shared MakeupEngine masks. onCreate reads the starting state from MakeupEngine and
 * BackgroundModel before binding views. The doodle view is set up only once the touch view has
 * been laid out and a face session exists. Each stroke the doodle view commits arrives through
 * onTrackCommitted and is appended to strokeHistory. Undo, redo and reset move historyIndex and
 * re-render the strokes onto a base mask. Confirm stores the edited mask, scaled to fit 512 by
 * 512, as MakeupEngine.mattingMask, and every exit goes through finish, which releases the
 * session's history and bitmaps.
 */
package com.jalsario.ai.photo.feature.edit.visual.background;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import resources.ViewIds;
import com.jalsario.ai.photo.widgets.ColorRatioBT;
import com.jalsario.ai.photo.widgets.doodleview.DoodleView;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.image.BitmapUtil;
import app.image.ImageUtils;

import makeup.render.TrackRenderer;
import makeup.render.TrackItem;

import photo.background.BackgroundModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual background editing screen (brush / eraser).
 *
 * <p>Committed tracks are kept in {@link #strokeHistory} so undo/redo and reset
 * can rebuild the overlay.</p>
 */
@Route(path = "/feature/photo/manualbackground")
public class ManualBackgroundActivity extends GLImageActivity implements DoodleView.TrackListener {
    private RelativeLayout showLayout;
    private ImageView showView;
    private GLImageView touchView;
    /** Whether the session already had a committed mask when editing started. */
    private boolean wasMaskEdited;
    /** Mask captured at session start. */
    private Bitmap initialMask;
    /**
     * Draws the strokes over the image, holds the working mask, and reports each committed stroke
     * back to this activity.
     */
    private DoodleView doodleView;
    private ColorRatioBT sizeZeroButton;
    private ColorRatioBT sizeOneButton;
    private ColorRatioBT sizeTwoButton;
    private LinearLayout brushLayout;
    private LinearLayout eraserLayout;
    private ImageView undoView;
    private ImageView redoView;

    /** Committed strokes in draw order; {@link #historyIndex} is the last one applied. */
    private List<TrackItem> strokeHistory;
    /**
     * A value of -1 means no stroke is applied, either because none was drawn or because all were
     * undone; entries after this index are the redo entries.
     */
    private int historyIndex = -1;

    private void showBrushGuide() {
        ImageUtils.shrinkTextToFit(this, new int[]{ViewIds.tv_brush, ViewIds.tv_eraser}, 1);
    }

    private void confirmEdit() {
        // An index of 0 or more means at least one stroke is applied, so the doodle view's mask
        // holds the edit; that mask's data is destroyed right after scaling.
        if (historyIndex >= 0) {
            APLMattingMask mattingMask = doodleView.getAplMattingMask();
            Bitmap mask = mattingMask.getMaskImage();
            Bitmap targetMask = BitmapUtil.scaleToFit(mask, 512, 512);
            mattingMask.destroyMaskData();

            // The old shared mask's data is freed before the reference is replaced.
            if (MakeupEngine.mattingMask != null) {
                MakeupEngine.mattingMask.destroyMaskData();
            }
            MakeupEngine.mattingMask = APLMattingMask.createMattingMaskWith(targetMask);
            // updateEditedMask reads MakeupEngine.mattingMask, so it must run after the new mask
            // is assigned.
            updateEditedMask();
            // loadEditState copies this flag into wasMaskEdited in the next session.
            BackgroundModel.hasCachedBitmap = true;
            setResult(RESULT_OK);
        } else if (BackgroundModel.hasCachedBitmap != wasMaskEdited) {
            if (MakeupEngine.mattingMask != null) {
                MakeupEngine.mattingMask.destroyMaskData();
            }
            MakeupEngine.mattingMask = APLMattingMask.createMattingMaskWith(
                    BitmapUtil.scaleByFactor(BackgroundModel.cachedBitmap, 1.0f));
            updateEditedMask();
            BackgroundModel.hasCachedBitmap = wasMaskEdited;
            setResult(RESULT_OK);
        }
        // Every path ends here, including the no-change case, so release always runs.
        finish();
    }

    /** Drops pending redo entries before a new stroke is added. */
    private void discardRedoHistory() {
        // Both tests hold only when entries exist past historyIndex. Example: with five strokes
        // and index 2, entries 3 and 4 are cleared; with index -1 after undoing everything, all
        // entries are cleared.
        if (historyIndex != strokeHistory.size() - 1 && strokeHistory.size() > historyIndex + 1) {
            strokeHistory.subList(historyIndex + 1, strokeHistory.size()).clear();
        }
    }

    private void bindUndoRedoViews() {
        undoView = findViewById(ViewIds.iv_undo);
        undoView.setOnClickListener(this);
        redoView = findViewById(ViewIds.iv_redo);
        redoView.setOnClickListener(this);
        TextView reset = findViewById(ViewIds.tv_reset);
        reset.setOnClickListener(this);
        // Sets the starting enabled state; this reads strokeHistory, so loadEditState must run
        // first.
        updateUndoRedoState();
    }

    private void bindBrushViews() {
        sizeZeroButton = findViewById(ViewIds.crb_size_zero_add);
        sizeZeroButton.setOnClickListener(this);
        sizeOneButton = findViewById(ViewIds.crb_size_one_add);
        sizeOneButton.setOnClickListener(this);
        sizeTwoButton = findViewById(ViewIds.crb_size_two_add);
        sizeTwoButton.setOnClickListener(this);
        // Brush mode and the size-zero button, which maps to 10 in onClick, start selected.
        sizeZeroButton.setChecked(true);

        brushLayout = findViewById(ViewIds.ll_brush);
        brushLayout.setOnClickListener(this);
        eraserLayout = findViewById(ViewIds.ll_eraser);
        eraserLayout.setOnClickListener(this);

        brushLayout.setSelected(true);
        eraserLayout.setSelected(false);
    }

    private boolean canRedo() {
        // True when entries remain after historyIndex; for example, three strokes with index 1
        // leave one stroke to redo.
        return historyIndex < strokeHistory.size() - 1;
    }

    private boolean canUndo() {
        return historyIndex >= 0;
    }

    private void redo() {
        // This is the canRedo test negated, so a click with nothing to redo does nothing.
        if (historyIndex >= strokeHistory.size() - 1) {
            return;
        }
        historyIndex++;
        // The overlay is rebuilt from the whole list up to the new index rather than by drawing
        // the single stroke.
        renderHistory();
        updateUndoRedoState();
    }

    private void reset() {
        // Clearing the list and the index disables both undo and redo; renderHistory then passes
        // null to the doodle view.
        historyIndex = -1;
        strokeHistory.clear();
        // Runs before renderHistory so the doodle view holds the cached mask from session start.
        restoreOriginalMask();
        renderHistory();
        updateUndoRedoState();
    }

    /** Puts the cached mask back on the doodle view when the session started from an edited mask. */
    private void restoreOriginalMask() {
        if (wasMaskEdited) {
            doodleView.setSourceBitmap(BackgroundModel.cachedBitmap);
            // Clearing the flag lets the restore run at most once and makes it differ from
            // BackgroundModel.hasCachedBitmap, which renderHistory and confirmEdit read as the
            // sign that a reset happened.
            wasMaskEdited = false;
        }
    }

    private void updateShowLayoutSize() {
        if (touchView != null && touchView.RawImageObj() != null) {
            ConstraintLayout.LayoutParams showLayoutParams
                    = (ConstraintLayout.LayoutParams) showLayout.getLayoutParams();
            // The layout takes the raw image's pixel size; applyImageMatrix then maps it whenever
            // the touch view's show matrix changes.
            showLayoutParams.width = touchView.RawImageObj().imageWidth();
            showLayoutParams.height = touchView.RawImageObj().imageHeight();
            showLayout.setLayoutParams(showLayoutParams);
            showLayout.setBackground(new BitmapDrawable(getResources(), MakeupEngine.previewBitmap));
        }
    }

    private void selectBrushSize(ColorRatioBT selectedButton, int brushSize) {
        // Exactly one button ends up checked; invalidate makes all three redraw their new state.
        sizeZeroButton.setChecked(sizeZeroButton == selectedButton);
        sizeOneButton.setChecked(sizeOneButton == selectedButton);
        sizeTwoButton.setChecked(sizeTwoButton == selectedButton);
        sizeZeroButton.invalidate();
        sizeOneButton.invalidate();
        sizeTwoButton.invalidate();
        doodleView.setSizeByType(brushSize);
    }

    private void undo() {
        // At -1 there is nothing to undo; stepping down from 0 gives -1, which renders no strokes.
        if (historyIndex < 0) {
            return;
        }
        historyIndex--;
        renderHistory();
        updateUndoRedoState();
    }

    /** Stores an ALPHA_8 copy of the matting mask in {@link MakeupEngine#lastMattingMask}. */
    private void updateEditedMask() {
        if (MakeupEngine.lastMattingMask != null) {
            MakeupEngine.lastMattingMask.destroyMaskData();
        }
        // The copy keeps the current mask's own width and height, so only the pixel config changes
        // to ALPHA_8.
        int lastMaskWidth = MakeupEngine.mattingMask.getMaskImage().getWidth();
        int lastMaskHeight = MakeupEngine.mattingMask.getMaskImage().getHeight();
        Bitmap lastMaskImage = MakeupEngine.mattingMask.getMaskImage();
        MakeupEngine.lastMattingMask = APLMattingMask.createMattingMaskWith(BitmapUtil.scaleBitmap(lastMaskImage, lastMaskWidth, lastMaskHeight, Bitmap.Config.ALPHA_8));
    }

    private void renderHistory() {
        Bitmap history = null;
        // After undoing to -1 or a reset, history stays null and resetMask receives null.
        if (historyIndex >= 0 && historyIndex < strokeHistory.size()) {
            // After a reset the cached mask is the base, as restoreOriginalMask put it back.
            Bitmap base = BitmapUtil.scaleToFit(
                    BackgroundModel.hasCachedBitmap != wasMaskEdited
                            ? BackgroundModel.cachedBitmap
                            : MakeupEngine.mattingMask.getMaskImage(),
                    MakeupEngine.faceSession.getImageWidth(),
                    MakeupEngine.faceSession.getImageHeight());
            // Strokes are rendered at the face session's image size; the full list is passed along
            // with historyIndex.
            history = TrackRenderer.renderTracks(strokeHistory, historyIndex,
                    MakeupEngine.faceSession.getImageWidth(),
                    MakeupEngine.faceSession.getImageHeight(), base);
            // The scaled base is recycled once rendering returns.
            ImageUtils.recycleBitmap(base);
        }
        doodleView.resetMask(history);
    }

    private void updateUndoRedoState() {
        undoView.setEnabled(canUndo());
        redoView.setEnabled(canRedo());
    }

    private void onShowMatrixChanged() {
        applyImageMatrix(touchView, showLayout);
    }

    private void release() {
        strokeHistory.clear();
        if (touchView != null) {
            touchView.recycleData();
        }
        // initialMask is null when no matting mask existed at session start.
        ImageUtils.recycleBitmap(initialMask);
    }

    @Override
    public void onTrackCommitted(int brushSize, APLTrack track) {
        // A new stroke after an undo drops the redo entries, so the history stays a single line.
        discardRedoHistory();
        TrackItem trackItem = new TrackItem(brushSize, track);
        strokeHistory.add(trackItem);
        // The index now points at the new stroke, so the next undo removes it and redo is
        // disabled.
        historyIndex = strokeHistory.size() - 1;
        updateUndoRedoState();
    }

    protected void loadEditState() {
        strokeHistory = new ArrayList<>();
        // reset and confirmEdit later compare this against BackgroundModel.hasCachedBitmap.
        wasMaskEdited = BackgroundModel.hasCachedBitmap;
        if (BackgroundModel.cachedBitmap == null && MakeupEngine.mattingMask != null) {
            // The cache is filled only while it is empty, from the mask scaled by a factor of 1.0.
            BackgroundModel.cachedBitmap = BitmapUtil.scaleByFactor(MakeupEngine.mattingMask.getMaskImage(), 1.0f);
        }
        // Copy of the initial mask, used while editing.
        if (MakeupEngine.mattingMask != null) {
            // initialMask stays null without a matting mask and is passed to doodleView.setup as
            // is.
            initialMask = BitmapUtil.scaleByFactor(MakeupEngine.mattingMask.getMaskImage(), 1.0f);
        }
    }

    protected void bindViews() {
        findViewById(ViewIds.aciv_confirm).setOnClickListener(this);
        findViewById(ViewIds.aciv_cancel).setOnClickListener(this);

        doodleView = findViewById(ViewIds.dv_doodle_view);
        showView = findViewById(ViewIds.iv_show_view);

        showLayout = findViewById(ViewIds.rlyt_show_layout);
        touchView = findViewById(ViewIds.edit_touchView);
        touchView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits until the view has a nonzero size and a face session exists. Setup runs
                // once, after which the listener removes itself. Returning false cancels the
                // draw pass of the setup.
                if (touchView.getWidth() > 0 && touchView.getHeight() > 0 && !isFinishing() && MakeupEngine.faceSession != null) {
                    Rect faceRegion = new Rect(0, 0, touchView.getWidth(), touchView.getHeight());
                    touchView.setTargetRegion(faceRegion, false);
                    touchView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ImageViewHelper.setImage(touchView, MakeupEngine.faceSession.getImage());
                    // The doodle view is set up after the touch view has its region and image.
                    doodleView.setup(touchView, showView, initialMask);
                    updateShowLayoutSize();
                    showBrushGuide();
                    return false;
                }
                return true;
            }
        });
        // Committed strokes reach onTrackCommitted through this listener.
        doodleView.setActionListener(this);
        touchView.addShowMatrixChangedListener(this::onShowMatrixChanged);

        bindBrushViews();
        bindUndoRedoViews();
    }

    @Override
    public void finish() {
        // release runs before super.finish for confirm, cancel and any other finish call.
        release();
        super.finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case ViewIds.tv_reset:
                reset();
                break;
            case ViewIds.iv_undo:
                undo();
                break;
            case ViewIds.iv_redo:
                redo();
                break;
            case ViewIds.ll_eraser:
                // The selected layout always matches the type sent to the doodle view: 2 with the
                // eraser, 1 with the brush.
                brushLayout.setSelected(false);
                eraserLayout.setSelected(true);
                doodleView.setType(2);
                break;
            case ViewIds.ll_brush:
                brushLayout.setSelected(true);
                eraserLayout.setSelected(false);
                doodleView.setType(1);
                break;
            case ViewIds.crb_size_zero_add:
                // The three size buttons map to brush sizes 10, 25 and 40.
                selectBrushSize((ColorRatioBT) view, 10);
                break;
            case ViewIds.crb_size_one_add:
                selectBrushSize((ColorRatioBT) view, 25);
                break;
            case ViewIds.crb_size_two_add:
                selectBrushSize((ColorRatioBT) view, 40);
                break;
            case ViewIds.aciv_confirm:
                confirmEdit();
                break;
            case ViewIds.aciv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_background);
        // loadEditState must precede bindViews, because binding reads strokeHistory and the
        // pre-draw setup uses initialMask.
        loadEditState();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // doodleView is null if onCreate ended before bindViews assigned it.
        if (doodleView != null) {
            doodleView.clear();
        }
    }
}
