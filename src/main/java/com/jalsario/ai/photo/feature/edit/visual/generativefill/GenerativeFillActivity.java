/*
 * Lets the user mark a region of the current face-session image with lasso, brush or eraser
 * strokes, type a prompt, and send the mask and prompt to GenerativeViewModel; a returned file
 * replaces the preview, and confirming writes a rescaled JPEG back as the activity result. Stroke
 * commits from DoodleView land in onTrackCommitted, which feeds the shared history list and
 * historyIndex; undo, redo, reset and mask inversion all re-render the mask from that list. The
 * view model's edit-mode and result LiveData switch the screen between painting and generation.
 * initData must run before initViews, and doodle setup waits for a pre-draw pass that gives
 * glImageView a real size.
 */
package com.jalsario.ai.photo.feature.edit.visual.generativefill;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import app.garretec.EditorMode;
import app.garretec.GenerativeFillFeature;
import app.garretec.GenerativeViewModel;
import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import kotlin.Pair;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.KeyboardDetector;
import app.state.AppPaths;
import makeup.render.TrackItem;
import makeup.render.TrackRenderer;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.ColorRatioBT;
import com.jalsario.ai.photo.widgets.doodleview.DoodleView;
import com.jalsario.soreal.avatar.GenerativeStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/feature/photo/generativefill")
public class GenerativeFillActivity extends GLImageActivity implements DoodleView.TrackListener {

    private GenerativeViewModel generativeViewModel;

    private GLImageView glImageView;

    private ColorRatioBT sizeZeroButton, sizeOneButton, sizeTwoButton;

    private LinearLayout lassoLayout, brushLayout, eraserLayout;

    private ImageView originalView, showView, undoView, redoView, resetView;

    private ImageView turnOverView, compareView, confirmView;

    private ViewGroup undoRedoLayout, paintContainer, generativeContainer, inputPanel;

    private EditText editText;

    private TextView fillTextView;

    private ViewGroup nextView;

    private RelativeLayout showLayout;

    /**
     * Committed strokes in order; entries past historyIndex are redo steps and are dropped when a
     * new step is committed.
     */
    private List<TrackItem> history;

    /**
     * Transparent bitmap sized like sourceBitmap; it is the blank mask handed to the doodle view
     * and sets the dimensions used to re-render history.
     */
    private Bitmap emptyMaskBitmap;

    private Bitmap sourceBitmap;

    /**
     * Bitmap loaded from the generated file; recycled before each reload and in onDestroy.
     */
    private Bitmap resultBitmap;

    /**
     * Path of the latest generated image, set only when a result file exists; confirmEdit reads it
     * only while hasResult is true.
     */
    private String sourcePath;

    /**
     * Temporary JPEG of sourceBitmap written in initData and deleted in release.
     */
    private String filePath;

    /**
     * Index of the last applied history entry; -1 means no strokes apply and the mask is empty.
     */
    private int historyIndex = -1;

    private DoodleView doodleView;

    /**
     * Decides whether confirmEdit returns a file or just closes.
     */
    private boolean hasResult = false;

    /**
     * True while painting; false while the generation panel is shown.
     */
    private boolean editMode = true;

    /**
     * Flips on every inversion.
     */
    private boolean maskInverted = false;

    /**
     * Registered as glImageView's show-matrix listener, so each pan or zoom re-applies the matrix
     * to the show layout and the original-image overlay.
     */
    private void refreshCompareLayout() {
        applyImageMatrix(glImageView, showLayout);
        updateOverlayTransform(glImageView, originalView);
    }

    /**
     * The next button is dimmed to 40% opacity and disabled whenever canSubmit fails, so
     * submitFill is reached only with a prompt and a non-empty mask.
     */
    private void updateNextButtonState() {
        if (canSubmit()) {
            nextView.setAlpha(1f);
            nextView.setEnabled(true);
        } else {
            nextView.setAlpha(0.4f);
            nextView.setEnabled(false);
        }
    }

    /**
     * Clearing the bottom margin means the next showInputPanel starts from zero rather than
     * stacking on an old keyboard height.
     */
    private void hideInputPanel() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputPanel.getLayoutParams();
        params.bottomMargin = 0;
        inputPanel.setLayoutParams(params);
        inputPanel.setVisibility(View.GONE);
    }

    /**
     * The bottom margin equals the keyboard height so the input panel sits just above the soft
     * keyboard.
     */
    private void showInputPanel(int height) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputPanel.getLayoutParams();
        params.bottomMargin = height;
        inputPanel.setLayoutParams(params);
        inputPanel.setVisibility(View.VISIBLE);
    }

    private void confirmEdit() {
        // Without a generated result, no result is set, and the caller gets Android's default
        // cancelled result.
        if (hasResult) {
            final String directory = AppPaths.TEMP_DIR;
            final String fileName = directory + "result.jpg";

            // Width and height are exchanged when the session image is rotated
            boolean swap = ImageUtils.needsDimensionSwap(MakeupEngine.faceSession.getKey());
            int outputWidth = MakeupEngine.faceSession.getImageWidth();
            int outputHeight = MakeupEngine.faceSession.getImageHeight();
            // For a rotated session the decode size is swapped, e.g. a 3000x4000 session with swap
            // true decodes at 4000x3000.
            int decodeW = swap ? outputHeight : outputWidth;
            int decodeH = swap ? outputWidth : outputHeight;

            Bitmap decoded;
            // When the file's aspect ratio already matches, the plain scaled decode is used;
            // otherwise the orientation-aware decode handles the mismatch.
            if (ImageUtils.isAspectMatching(sourcePath, decodeW, decodeH)) {
                decoded = BitmapUtil.decodeFileScaled(sourcePath, decodeW, decodeH);
            } else {
                decoded = BitmapUtil.decodeFileScaledOriented(sourcePath, decodeW, decodeH);
            }
            // If decoding fails, the generated file is copied unscaled so the caller still
            // receives an image at fileName.
            if (decoded != null) {
                BitmapUtil.saveAsJpeg(decoded, directory, "result.jpg");
                ImageUtils.recycleBitmap(decoded);
            } else {
                FileToolkit.copyFile(sourcePath, fileName);
            }

            Intent intent = new Intent();
            intent.putExtra("extra_file_name", fileName);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Must run after initDoodleViews and after paintContainer and generativeContainer are bound,
     * because updateModeViews touches doodleView, showView and both containers.
     */
    private void initActionViews() {
        turnOverView = findViewById(R.id.aciv_turn_over);
        turnOverView.setOnClickListener(this);

        compareView = findViewById(R.id.aciv_compare);
        confirmView = findViewById(R.id.aciv_confirm);
        undoRedoLayout = findViewById(R.id.llyt_undo_redo);

        nextView = findViewById(R.id.rlyt_next);
        nextView.setOnClickListener(this);

        editText = findViewById(R.id.et_edit_text);
        fillTextView = findViewById(R.id.tv_fill_text);
        fillTextView.setOnClickListener(this);
        undoView = findViewById(R.id.iv_undo);
        undoView.setOnClickListener(this);

        redoView = findViewById(R.id.iv_redo);
        redoView.setOnClickListener(this);

        resetView = findViewById(R.id.iv_reset);
        resetView.setOnClickListener(this);

        updateUndoRedoState();
        updateModeViews();
    }

    private void initPaintViews() {
        sizeZeroButton = findViewById(R.id.crb_size_zero_add);
        sizeZeroButton.setOnClickListener(this);
        sizeOneButton = findViewById(R.id.crb_size_one_add);
        sizeOneButton.setOnClickListener(this);
        sizeTwoButton = findViewById(R.id.crb_size_two_add);
        sizeTwoButton.setOnClickListener(this);
        // The smallest size starts checked; the doodle view's own size is left at its default
        // until a size button is pressed.
        sizeZeroButton.setChecked(true);

        lassoLayout = findViewById(R.id.ll_lasso);
        lassoLayout.setOnClickListener(this);
        brushLayout = findViewById(R.id.ll_brush);
        brushLayout.setOnClickListener(this);
        eraserLayout = findViewById(R.id.ll_eraser);
        eraserLayout.setOnClickListener(this);

        // Lasso (type 3) is the default tool when the layout shows it; otherwise the brush is only
        // marked selected and the doodle view's type is left unchanged.
        if (lassoLayout.getVisibility() == View.VISIBLE) {
            lassoLayout.setSelected(true);
            brushLayout.setSelected(false);
            doodleView.setType(3);
        } else {
            brushLayout.setSelected(true);
            lassoLayout.setSelected(false);
        }
        eraserLayout.setSelected(false);
    }

    private void registerKeyboardListener() {
        KeyboardDetector.attach(
                this,
                new KeyboardDetector.KeyboardListener() {
                    @Override
                    public void onKeyboardHidden(int keyboardHeight) {
                        // When the keyboard closes, the label shows the typed prompt in white, or
                        // the hint in grey when empty, and drawing is re-enabled.
                        GenerativeFillActivity.this.hideInputPanel();
                        String text = editText.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            fillTextView.setTextColor(GenerativeFillActivity.this.getColor(R.color.grey_42));
                            text = getString(R.string.generative_fill_hint);
                        } else {
                            fillTextView.setTextColor(GenerativeFillActivity.this.getColor(R.color.white));
                        }
                        fillTextView.setText(text);
                        doodleView.setCanDraw(true);
                        updateNextButtonState();
                    }

                    @Override
                    public void onKeyboardShown(int keyboardHeight) {
                        showInputPanel(keyboardHeight);
                        // Drawing is disabled while the keyboard is up so touches on the image do
                        // not add strokes.
                        doodleView.setCanDraw(false);
                    }
                });
    }

    private void initDoodleViews() {
        doodleView = findViewById(R.id.dv_doodle_view);

        showView = findViewById(R.id.iv_show_view);

        showLayout = findViewById(R.id.rlyt_show_layout);

        glImageView = findViewById(R.id.edit_touchView);
        glImageView
                .getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Returning false cancels this frame; the listener stays
                                // registered and retries on the next pass until the view has a
                                // size and a session exists.
                                if (glImageView.getWidth() <= 0 || glImageView.getHeight() <= 0) {
                                    return false;
                                }
                                if (isFinishing()) {
                                    return false;
                                }
                                if (MakeupEngine.faceSession == null) {
                                    return false;
                                }
                                Rect rect =
                                        new Rect(
                                                0,
                                                0,
                                                glImageView.getWidth(),
                                                glImageView.getHeight());
                                glImageView.setTargetRegion(rect, false);
                                // Removed before setup so the image load and doodle setup happen
                                // once.
                                glImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (MakeupEngine.faceSession.getOutputImage() == null) {
                                    ImageViewHelper.setImage(
                                            glImageView, MakeupEngine.faceSession.getInputImage());
                                } else {
                                    ImageViewHelper.setImage(
                                            glImageView,
                                            MakeupEngine.faceSession.getOutputImage());
                                }
                                // originalView shows the preview bitmap used for the before/after
                                // compare overlay.
                                originalView.setImageBitmap(MakeupEngine.previewBitmap);
                                // The doodle view gets the GL view, the mask display view and the
                                // blank mask, so strokes build a mask of the source image's size.
                                doodleView.setup(glImageView, showView, emptyMaskBitmap);
                                adjustShowLayout();
                                return false;
                            }
                        });
        doodleView.setActionListener(this);
        // When the doodle view signals it is disabled, the keyboard is hidden if the input panel
        // is showing.
        doodleView.setDisableListener(() -> hideInputIfShown());
        glImageView.addShowMatrixChangedListener(this::refreshCompareLayout);
    }

    /**
     * All four checks must pass: a non-empty prompt, at least one applied history step, a mask
     * image, and a mask with visible pixels; after undoing to -1 the result is false even with
     * text entered.
     */
    private boolean canSubmit() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (historyIndex < 0 || history.isEmpty()) {
            return false;
        }
        if (doodleView.getAplMattingMask() == null
                || doodleView.getAplMattingMask().getMaskImage() == null) {
            return false;
        }
        return BitmapUtil.hasVisiblePixels(doodleView.getAplMattingMask().getMaskImage());
    }

    /**
     * With three entries and historyIndex 1, 1 < 2 so redo is possible; at index 2 it is not.
     */
    private boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    /**
     * Undo remains possible at index 0 because it steps down to -1, the empty mask.
     */
    private boolean canUndo() {
        return historyIndex >= 0;
    }

    /**
     * Used when generation yields no file: the painted mask and overlay come back over the source
     * image.
     */
    private void showOriginal() {
        doodleView.setVisibility(View.VISIBLE);
        showView.setVisibility(View.VISIBLE);
        setShowBackground(sourceBitmap);
    }

    private void showResult() {
        // The previous result is recycled first so repeated generations do not hold several large
        // bitmaps.
        ImageUtils.recycleBitmap(resultBitmap);
        // The mask layers are hidden so the generated image, set as the background, is seen
        // unobstructed.
        doodleView.setVisibility(View.INVISIBLE);
        showView.setVisibility(View.INVISIBLE);
        resultBitmap = BitmapUtils.loadBitmap(sourcePath);
        setShowBackground(resultBitmap);
    }

    /**
     * Driven by the view model's edit-mode LiveData.
     */
    private void onEditModeChanged(EditorMode mode) {
        editMode = mode == EditorMode.EditMode;
        updateModeViews();
    }

    /**
     * Keeps hideKeyboard from running when no prompt entry is in progress.
     */
    private void hideInputIfShown() {
        if (!inputPanel.isShown()) {
            return;
        }
        hideKeyboard();
    }

    /**
     * Guarded again by canSubmit because the click can arrive before the button state refreshes.
     */
    private void submitFill() {
        if (!canSubmit()) {
            return;
        }

        String prompt = editText.getText().toString();

        String fileName = ImageUtils.currentTimestamp() + "_mask.jpg";

        Bitmap maskBitmap = doodleView.getAplMattingMask().getMaskImage();

        String directory = AppPaths.TEMP_DIR;

        // The mask goes to a timestamped file in the temp directory, so each submission gets its
        // own mask file.
        BitmapUtil.saveJpegOnBlack(maskBitmap, directory, fileName);

        String maskPath = directory + fileName;
        // The result comes back through the view model's result LiveData, observed by
        // onGenerateResult.
        generativeViewModel.generate(this, prompt, new File(maskPath));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void redo() {
        // Stops at the last entry; for a list of size 3, index 2 cannot advance.
        if (historyIndex >= history.size() - 1) {
            return;
        }
        historyIndex++;
        applyHistoryBitmap();
        updateUndoRedoState();
    }

    private void undo() {
        // Stops at -1, the state with no strokes applied.
        if (historyIndex < 0) {
            return;
        }
        historyIndex--;
        applyHistoryBitmap();
        updateUndoRedoState();
    }

    /**
     * History is kept, so redo can replay every step after a reset until a new stroke truncates
     * the list.
     */
    private void reset() {
        historyIndex = -1;
        applyHistoryBitmap();
        updateUndoRedoState();
    }

    /**
     * Called from the pre-draw setup once the GL view has its raw image.
     */
    private void adjustShowLayout() {
        if (glImageView != null && glImageView.RawImageObj() != null) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) showLayout.getLayoutParams();
            // The show layout takes the raw image's pixel size, matching the mask bitmaps drawn
            // inside it.
            layoutParams.width = glImageView.RawImageObj().imageWidth();
            layoutParams.height = glImageView.RawImageObj().imageHeight();
            showLayout.setLayoutParams(layoutParams);

            setShowBackground(sourceBitmap);
        }
        resizeOverlayLayout(glImageView, originalView);
    }

    /**
     * Exactly one size button stays checked; each is invalidated so its checked look redraws at
     * once.
     */
    private void selectBrushSize(ColorRatioBT selectedButton, int size) {
        sizeZeroButton.setChecked(sizeZeroButton == selectedButton);
        sizeOneButton.setChecked(sizeOneButton == selectedButton);
        sizeTwoButton.setChecked(sizeTwoButton == selectedButton);
        sizeZeroButton.invalidate();
        sizeOneButton.invalidate();
        sizeTwoButton.invalidate();
        doodleView.setSizeByType(size);
    }

    /**
     * Does nothing when no mask has been drawn yet.
     */
    private void invertMask() {
        if (doodleView.getAplMattingMask() == null
                || doodleView.getAplMattingMask().getMaskImage() == null) {
            return;
        }
        maskInverted = !maskInverted;
        Bitmap inverted = BitmapUtil.invertAlpha(doodleView.getAplMattingMask().getMaskImage());
        doodleView.resetMask(inverted);
        // Record the inversion as a history step of type 9
        onTrackCommitted(9, (APLTrack) null);
    }

    /**
     * Skips null or recycled bitmaps and finishing activities, since a BitmapDrawable over a
     * recycled bitmap would fail when drawn.
     */
    private void setShowBackground(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        showLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Rebuilds the mask from the history and the current index at emptyMaskBitmap's size; when
     * historyIndex is -1 the mask is reset to null, meaning empty.
     */
    private void applyHistoryBitmap() {
        Bitmap maskBitmap = null;
        if (historyIndex >= 0 && historyIndex < history.size()) {
            maskBitmap =
                    TrackRenderer.renderTracks(
                            history,
                            historyIndex,
                            emptyMaskBitmap.getWidth(),
                            emptyMaskBitmap.getHeight(),
                            null);
        }
        doodleView.resetMask(maskBitmap);
    }

    /**
     * Reset shares undo's condition, since both only make sense when a step is applied; the next
     * button is refreshed because the mask may have changed.
     */
    private void updateUndoRedoState() {
        undoView.setEnabled(canUndo());
        redoView.setEnabled(canRedo());
        resetView.setEnabled(canUndo());
        updateNextButtonState();
    }

    /**
     * Drops redo entries before a new commit, e.g. with five entries and historyIndex 2, entries 3
     * and 4 are removed so the new step becomes index 3.
     */
    private void truncateHistory() {
        if (historyIndex != history.size() - 1) {
            if (history.size() > historyIndex + 1) {
                history.subList(historyIndex + 1, history.size()).clear();
            }
        }
    }

    private void updateModeViews() {
        // Entering edit mode resets the view model's input and restores the painting tools, the
        // mask layers and the source background.
        if (editMode) {
            generativeViewModel.resetInput(this);
            paintContainer.setVisibility(View.VISIBLE);
            generativeContainer.setVisibility(View.GONE);
            undoRedoLayout.setVisibility(View.VISIBLE);
            turnOverView.setVisibility(View.VISIBLE);
            compareView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the confirm button's layout space while painting.
            confirmView.setVisibility(View.INVISIBLE);
            doodleView.setCanDraw(true);
            doodleView.setVisibility(View.VISIBLE);
            showView.setVisibility(View.VISIBLE);
            setShowBackground(sourceBitmap);
        } else {
            paintContainer.setVisibility(View.GONE);
            generativeContainer.setVisibility(View.VISIBLE);
            undoRedoLayout.setVisibility(View.INVISIBLE);
            turnOverView.setVisibility(View.GONE);
            compareView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.VISIBLE);
            // In generation mode the painted mask stays on screen but cannot be changed.
            doodleView.setCanDraw(false);
        }
    }

    /**
     * Every commit, stroke or inversion, becomes the newest applied step, so redo is no longer
     * possible afterwards.
     */
    @Override
    public void onTrackCommitted(int type, APLTrack tracker) {
        truncateHistory();
        TrackItem item = new TrackItem(type, tracker);
        history.add(item);
        historyIndex = history.size() - 1;
        updateUndoRedoState();
    }

    /**
     * A null pair, a null file or a missing file all count as failure, clearing hasResult and
     * restoring the painting view.
     */
    public void onGenerateResult(Pair<File, GenerativeStyles.GenerativeFill> result) {
        if (result == null || result.getFirst() == null || !result.getFirst().exists()) {
            hasResult = false;
            runOnUiThread(() -> showOriginal());
        } else {
            hasResult = true;
            sourcePath = result.getFirst().getAbsolutePath();
            runOnUiThread(() -> showResult());
        }
    }

    /**
     * Deletes the temporary source JPEG; the result and mask files are not removed here.
     */
    private void release() {
        if (history != null) {
            history.clear();
        }
        if (!TextUtils.isEmpty(filePath)) {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
    }

    /**
     * Releasing here means both confirm and cancel paths delete the temporary files before the
     * activity closes.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generative_fill);
        // initData may call finish when no session exists; initViews then returns early for the
        // same null check.
        initData();
        initViews();
    }

    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        // The source is the session's processed output if one exists, otherwise its input image.
        if (MakeupEngine.faceSession.getOutputImage() == null) {
            sourceBitmap =
                    MakeupEngine.faceSession.getInputImage().resample2JavaBmp(Bitmap.Config.ARGB_8888);
        } else {
            sourceBitmap =
                    MakeupEngine.faceSession
                            .getOutputImage()
                            .resample2JavaBmp(Bitmap.Config.ARGB_8888);
        }
        String fileName = ImageUtils.currentTimestamp() + ".jpg";
        BitmapUtil.saveAsJpeg(sourceBitmap, AppPaths.TEMP_DIR, fileName);
        filePath = AppPaths.TEMP_DIR + fileName;

        history = new ArrayList<>();
        // Blank mask matches sourceBitmap's size so rendered history lines up with the source
        // pixels.
        emptyMaskBitmap = BitmapUtil.createArgbBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        generativeViewModel = new ViewModelProvider(this).get(GenerativeViewModel.class);
        // The feature UI is hosted in the generative container and the view model also receives
        // the source bitmap.
        generativeViewModel.initFeature(
                this,
                R.id.flyt_generative_container,
                GenerativeFillFeature.AiBackgroundFeature.INSTANCE,
                3);
        generativeViewModel.setSourceBitmap(sourceBitmap);
        generativeViewModel.getEditModeLiveData().observe(this, this::onEditModeChanged);
        generativeViewModel.getResultLiveData().observe(this, this::onGenerateResult);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }
        TextView textView = findViewById(R.id.actv_name);
        textView.setText(R.string.edit_feature_generative_fill);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        originalView = findViewById(R.id.iv_original);
        paintContainer = findViewById(R.id.llyt_paint_container);
        generativeContainer = findViewById(R.id.flyt_generative_container);
        inputPanel = findViewById(R.id.llyt_input);
        // Order matters: initPaintViews calls doodleView.setType and initActionViews runs
        // updateModeViews, so the doodle views must be bound first.
        initDoodleViews();
        initPaintViews();
        initActionViews();
        registerKeyboardListener();

        attachTouchToggle(R.id.aciv_compare, originalView, originalView);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aciv_confirm:
                confirmEdit();
                break;
            case R.id.aciv_cancel:
                // In generation mode cancel returns to painting instead of closing the screen.
                if (editMode) {
                    finish();
                } else {
                    editMode = true;
                    updateModeViews();
                }
                break;

            case R.id.crb_size_zero_add:
                // Brush sizes are 10, 25 and 40 for the three buttons.
                selectBrushSize((ColorRatioBT) view, 10);
                break;
            case R.id.crb_size_one_add:
                selectBrushSize((ColorRatioBT) view, 25);
                break;
            case R.id.crb_size_two_add:
                selectBrushSize((ColorRatioBT) view, 40);
                break;

            case R.id.ll_lasso:
                lassoLayout.setSelected(true);
                eraserLayout.setSelected(false);
                brushLayout.setSelected(false);
                // Tool types passed to the doodle view: 3 lasso, 1 brush, 2 eraser.
                doodleView.setType(3);
                break;
            case R.id.ll_brush:
                brushLayout.setSelected(true);
                eraserLayout.setSelected(false);
                lassoLayout.setSelected(false);
                doodleView.setType(1);
                break;
            case R.id.ll_eraser:
                brushLayout.setSelected(false);
                eraserLayout.setSelected(true);
                lassoLayout.setSelected(false);
                doodleView.setType(2);
                break;
            case R.id.aciv_turn_over:
                invertMask();
                break;
            case R.id.rlyt_next:
                submitFill();
                break;
            case R.id.tv_fill_text:
                // The edit text is shown and focused before the keyboard is requested, since
                // showSoftInput targets the focused view.
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                showKeyboard();
                break;

            case R.id.iv_undo:
                undo();
                break;
            case R.id.iv_redo:
                redo();
                break;
            case R.id.iv_reset:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled after super.onDestroy; recycleBitmap is also called for
        // resultBitmap when no result was ever loaded.
        ImageUtils.recycleBitmap(emptyMaskBitmap);
        ImageUtils.recycleBitmap(sourceBitmap);
        ImageUtils.recycleBitmap(resultBitmap);
        if (doodleView != null) {
            doodleView.clear();
        }
    }
}
