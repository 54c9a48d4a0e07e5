/*
 * Lets the user replace the background of the current session image. On creation it takes the
 * session's output image, or the input image when there is none, and saves it as a JPEG. It then
 * runs matting on a background thread to build a mask, which is drawn as a tinted overlay above
 * the GL view. The user types a prompt and may refine the mask in a separate doodle screen, whose
 * file comes back through onActivityResult. GenerativeViewModel runs the generation, and its
 * result and edit-mode LiveData switch between the paint and prompt containers and between the
 * original and result backgrounds. Confirming rescales the result to the session size, writes
 * result.jpg and returns its path. onCreate must call initImage before initViews, because building
 * the views already uses the view model.
 */
package com.jalsario.ai.photo.feature.edit.visual.aibackground;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;

import app.garretec.EditorMode;
import app.garretec.GenerativeFillFeature;
import app.garretec.GenerativeViewModel;
import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import kotlin.Pair;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.KeyboardDetector;
import app.loading.SimpleLoadingDialog;
import app.router.Navigator;
import app.state.AppPaths;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.soreal.avatar.GenerativeStyles;
import com.jalsario.soreal.tools.StyledDialogsKt;

import alvorix.AlvoRixDialog;
import alvorix.AlvoRixView;

import java.io.File;

/**
 * AI背景生成页面
 */
@Route(path = "/feature/photo/aibackground")
public class AIBackgroundActivity extends GLImageActivity {

    private GLImageView editView;
    private String sourceFilePath;
    /**
     * PNG of the resized matting mask, handed to the doodle screen as its starting mask.
     */
    private String orgMaskFilePath;
    /**
     * Last prompt applied with the confirm-text button. It is written back into the edit box
     * whenever the keyboard hides.
     */
    private String promptText;
    private TextView fillTextView;        // 提示词显示文本框
    private EditText editText;             // 提示词编辑文本框
    private Bitmap originalBitmap;
    /**
     * Matting mask resized to the session image's width and height. It is written on the matting
     * thread.
     */
    private Bitmap maskBitmap;
    private Bitmap resultBitmap;
    /**
     * Mask returned by the doodle screen. When present, submitGeneration sends it instead of
     * maskBitmap.
     */
    private Bitmap importedBitmap;
    /**
     * Tinted overlay built from a mask and shown in showView. It is recycled each time it is
     * rebuilt.
     */
    private Bitmap editedBitmap;
    /**
     * Kept so that reopening the doodle screen passes back the previously returned mask.
     */
    private String importedFilePath;
    private String resultFilePath;
    private ViewGroup inputLayout;
    private GenerativeViewModel generativeViewModel;
    private ViewGroup paintContainer;          // 编辑/绘制容器
    private ViewGroup generativeContainer;     // 生成/提示词容器
    private ImageView confirmView;
    private TextView reportView;

    /**
     * Large-image URL of the latest generated fill. It is cleared when the original is shown, and
     * the report dialog opens only while it is non-empty.
     */
    private String bigImageUrl;
    private ImageView manualEditView;     // 手动编辑按钮
    private ViewGroup helpLayout;         // 帮助遮罩层
    private RelativeLayout showLayout;         // 预览层
    private ImageView showView;       // 蒙版预览
    private ImageView originalView;   // 原始图片
    /**
     * Only when true does confirmResult write and return a result file.
     */
    private boolean hasResult = false;

    private ViewGroup nextLayout;         // 下一步按钮容器
    private ImageView compareView;
    private boolean editMode = true; // true=绘制模式，false=提示词模式
    /**
     * Set from the matting mask by isMostlyOpaque, or from a returned manual mask by
     * hasVisiblePixels. canGenerate requires it.
     */
    private boolean hasMask = false; // 是否已获得蒙版

    protected void initImage() {
        // Without a session there is no image to work on. The activity closes, and initViews
        // checks the same condition so it does not touch views.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }

        RawImage rawImage;
        promptText = "";
        if (MakeupEngine.faceSession.getOutputImage() == null) {
            rawImage = MakeupEngine.faceSession.getInputImage();
        } else {
            rawImage = MakeupEngine.faceSession.getOutputImage();
        }

        // Matting starts on its own thread before the bitmap below exists. It works from the
        // RawImage and resizes its mask to these dimensions.
        startMatting(rawImage, rawImage.imageWidth(), rawImage.imageHeight());
        originalBitmap = rawImage.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        String sourceName = ImageUtils.currentTimestamp() + ".jpg";
        // This timestamped JPEG is what the doodle screen receives. finish deletes it again.
        BitmapUtil.saveAsJpeg(originalBitmap, AppPaths.workDir, sourceName);
        sourceFilePath = AppPaths.workDir + sourceName;

        generativeViewModel = new ViewModelProvider(this).get(GenerativeViewModel.class);
        generativeViewModel.initFeature(this, R.id.flyt_generative_container, GenerativeFillFeature.AiBackgroundFeature.INSTANCE, 4);
        generativeViewModel.setSourceBitmap(originalBitmap);
        // Mode changes published by the view model drive the switch between the paint and prompt
        // containers.
        generativeViewModel.getEditModeLiveData().observe(this, editorMode -> {
            onEditModeChanged(editorMode);
        });
        generativeViewModel.getResultLiveData().observe(this, this::onGenerationResult);
    }

    /**
     * A null pair, a null file or a file that does not exist clears hasResult and shows the
     * original. Otherwise it stores the path and shows the result. runOnUiThread runs the update
     * at once when already on the UI thread.
     */
    public void onGenerationResult(Pair<File, GenerativeStyles.GenerativeFill> result) {
        if (result == null || result.getFirst() == null || !result.getFirst().exists()) {
            hasResult = false;
            runOnUiThread(this::showOriginalImage);
            return;
        }
        hasResult = true;
        resultFilePath = result.getFirst().getAbsolutePath();
        GenerativeStyles.GenerativeFill fill = result.getSecond();
        if (fill != null) {
            // When the pair carries no fill, bigImageUrl keeps its earlier value.
            bigImageUrl = fill.getBigImage();
        }
        runOnUiThread(this::showResultImage);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }

        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_ai_background);

        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        originalView = findViewById(R.id.iv_original);
        paintContainer = findViewById(R.id.llyt_paint_container);
        generativeContainer = findViewById(R.id.flyt_generative_container);
        inputLayout = findViewById(R.id.llyt_input);
        // Must run before findEditViews: updateModeViews, called at its end, reads showView and
        // sets the background of showLayout.
        setupCanvas();

        findEditViews();

        setupKeyboardListener();

        updateNextButton();
        attachTouchToggle(R.id.aciv_compare, originalView, originalView);
        // The help overlay is posted with a delay on the original view's queue rather than shown
        // during setup.
        originalView.postDelayed(this::showHelp, 500);
    }

    /**
     * Each clickable view registered here is dispatched in onClick by its id. The final
     * updateModeViews applies the visibility for the starting mode, which is edit mode.
     */
    private void findEditViews() {
        compareView = findViewById(R.id.aciv_compare);
        confirmView = findViewById(R.id.aciv_confirm);

        nextLayout = findViewById(R.id.rlyt_next);
        nextLayout.setOnClickListener(this);
        editText = findViewById(R.id.et_edit_text);

        fillTextView = findViewById(R.id.tv_fill_text);
        fillTextView.setOnClickListener(this);
        manualEditView = findViewById(R.id.iv_manual_edit);
        manualEditView.setOnClickListener(this);

        reportView = findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);

        findViewById(R.id.aciv_confirm_text).setOnClickListener(this);
        findViewById(R.id.aciv_cancel_text).setOnClickListener(this);

        updateModeViews();
    }

    /**
     * When the keyboard hides, the input panel is hidden and the edit box is refilled with the
     * last applied prompt. When the keyboard shows, the panel is shown with a bottom margin equal
     * to the reported height.
     */
    private void setupKeyboardListener() {
        KeyboardDetector.attach(this, new KeyboardDetector.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                showInputPanel(height);
            }

            @Override
            public void onKeyboardHidden(int height) {
                hideInputPanel();
                editText.setText(promptText);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupCanvas() {
        showView = findViewById(R.id.iv_show_view);
        showLayout = findViewById(R.id.rlyt_show_layout);

        editView = findViewById(R.id.edit_touchView);
        // Waits for a non-zero view size and a live session, letting each draw through until then.
        // Returning false after setup skips the current draw. The listener removes itself after the
        // first run that gets past the guard, so this setup happens once.
        editView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (editView.getWidth() <= 0 || editView.getHeight() <= 0 || isFinishing() || MakeupEngine.faceSession == null) {
                    return true;
                }
                Rect r = new Rect(0, 0, editView.getWidth(), editView.getHeight());
                editView.setTargetRegion(r, false);
                editView.getViewTreeObserver().removeOnPreDrawListener(this);
                RawImage inputImage;
                if (MakeupEngine.faceSession.getOutputImage() == null) {
                    inputImage = MakeupEngine.faceSession.getInputImage();
                    ImageViewHelper.setImage(editView, inputImage);
                } else {
                    inputImage = MakeupEngine.faceSession.getOutputImage();
                    ImageViewHelper.setImage(editView, inputImage);
                }
                // The comparison view shows the engine's preview bitmap, not originalBitmap.
                originalView.setImageBitmap(MakeupEngine.previewBitmap);
                // Runs only after the image is set on editView, because layoutShowView reads its
                // RawImageObj and applyMaskBitmap reads its image-to-view matrix.
                layoutShowView();
                return false;
            }
        });

        // Whenever the GL view's display matrix changes, the mask layout and the original view are
        // realigned to it.
        editView.addShowMatrixChangedListener(() -> {
            rebindOverlays();
        });
    }

    private void rebindOverlays() {
        applyImageMatrix(editView, showLayout);
        updateOverlayTransform(editView, originalView);
    }

    /**
     * Reads the edit box directly, not promptText. Typed text therefore counts even before it is
     * applied.
     */
    private boolean canGenerate() {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        return hasMask;
    }

    private void updateNextButton() {
        if (canGenerate()) {
            nextLayout.setAlpha(1.0f);
            nextLayout.setEnabled(true);
        } else {
            // A disabled button stays visible but is dimmed and ignores clicks.
            nextLayout.setAlpha(0.4f);
            nextLayout.setEnabled(false);
        }
    }

    private void showOriginalImage() {
        showView.setVisibility(View.VISIBLE);
        // The background goes back to the source bitmap and the report link is hidden, since no
        // fill is shown.
        setShowBackground(originalBitmap);
        bigImageUrl = null;
        reportView.setVisibility(View.GONE);
        refreshForeground();
    }

    private void showResultImage() {
        // The previous result is recycled before the new file is loaded. If loading returns null,
        // setShowBackground leaves the old background in place.
        ImageUtils.recycleBitmap(resultBitmap);
        // INVISIBLE hides the mask overlay so it does not cover the result, while it keeps its
        // space in the layout.
        showView.setVisibility(View.INVISIBLE);
        resultBitmap = BitmapUtils.loadBitmap(resultFilePath);
        setShowBackground(resultBitmap);
        reportView.setVisibility(View.VISIBLE);
        refreshForeground();
    }

    private void layoutShowView() {
        if (editView != null && editView.RawImageObj() != null) {
            ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) showLayout.getLayoutParams());
            // The overlay container is sized in image pixels, for example 3000 by 4000 for such a
            // session image, not in view pixels.
            params.width = editView.RawImageObj().imageWidth();
            params.height = editView.RawImageObj().imageHeight();
            showLayout.setLayoutParams(params);
            setShowBackground(originalBitmap);
            // If matting has not finished, maskBitmap is still null and applyMaskBitmap returns.
            // onMattingDone applies the mask later.
            applyMaskBitmap(maskBitmap);
        }
        resizeOverlayLayout(editView, originalView);
    }

    private void setShowBackground(Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, and a finishing activity needs no update, so both
        // cases leave the background unchanged.
        if (bitmap == null || bitmap.isRecycled() || isFinishing()) {
            return;
        }
        showLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    private void hideInputPanel() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputLayout.getLayoutParams();
        params.bottomMargin = 0;
        inputLayout.setLayoutParams(params);
        if (params.bottomMargin <= 0) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    private void showInputPanel(int keyboardHeight) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) inputLayout.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        inputLayout.setLayoutParams(params);
        inputLayout.setVisibility(View.VISIBLE);
    }

    private void openManualEdit() {
        hideKeyboard();
        Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder("/feature/photo/aidoodle");
        // The doodle screen gets the source JPEG and the matting mask, plus the previously
        // returned mask when there is one.
        builder.withString("extra_file_name", sourceFilePath);
        builder.withString("extra_mask_file", orgMaskFilePath);
        if (!TextUtils.isEmpty(importedFilePath)) {
            builder.withString("extra_mask_result_file", importedFilePath);
        }
        // onActivityResult does not check this code. It handles any RESULT_OK reply that carries
        // data.
        builder.withRequestCode(7);
        builder.build().navigateFrom(this);
        // Disables the transition animation for the navigation.
        overridePendingTransition(0, 0);
    }

    private void confirmResult() {
        // Without a result, the activity finishes with no result set, so the caller sees the
        // default canceled result.
        if (hasResult) {
            String path = AppPaths.workDir + "result.jpg";

            int maxW = MakeupEngine.faceSession.getWidth();
            int maxH = MakeupEngine.faceSession.getHeight();
            // When the session key calls for it, width and height are swapped. For example, a 3000
            // by 4000 session gives a 4000 by 3000 target.
            boolean mirror = ImageUtils.needsDimensionSwap(MakeupEngine.faceSession.getKey());
            int w = mirror ? maxH : maxW;
            int h = mirror ? maxW : maxH;

            Bitmap finalBitmap;
            // If the result already has the target aspect ratio, a plain scaled decode is used.
            // Otherwise the oriented decode is used.
            if (ImageUtils.isAspectMatching(resultFilePath, w, h)) {
                finalBitmap = BitmapUtil.decodeFileScaled(resultFilePath, w, h);
            } else {
                finalBitmap = BitmapUtil.decodeFileScaledOriented(resultFilePath, w, h);
            }
            if (finalBitmap != null) {
                // Saving under the same directory and name produces the file at path, which is
                // returned to the caller.
                BitmapUtil.saveAsJpeg(finalBitmap, AppPaths.workDir, "result.jpg");
                ImageUtils.recycleBitmap(finalBitmap);
            } else {
                // If decoding fails, the raw result file is copied unchanged so the caller still
                // gets a file at path.
                FileToolkit.copyFile(resultFilePath, path);
            }
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", path);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void focusEditText() {
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // Puts the cursor at the end of the existing text before opening the keyboard.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void applyPromptText() {
        hideKeyboard();
        String input = editText.getText().toString();
        String displayText = input;
        // An empty input clears promptText and shows the hint in the hint color. Any other input
        // becomes the applied prompt.
        if (TextUtils.isEmpty(input)) {
            promptText = "";
            fillTextView.setTextColor(getColor(R.color.text_ai_edit_color));
            displayText = getString(R.string.ai_background_hint);
        } else {
            promptText = input;
            fillTextView.setTextColor(getColor(R.color.text_color));
        }

        fillTextView.setText(displayText);

        updateNextButton();
    }

    private void startMatting(RawImage rawImage, int width, int height) {
        // The dialog stays up until onMattingDone dismisses it on the UI thread.
        SimpleLoadingDialog loadingDialog = new SimpleLoadingDialog(context);
        loadingDialog.show();
        new Thread(() -> runMatting(rawImage, width, height, loadingDialog)).start();
    }

    private void runMatting(RawImage rawImage, int width, int height, SimpleLoadingDialog loadingDialog) {
        APLMattingProcessor processor = APLMattingProcessor.createMattingProcessor();
        APLMattingMask mattingResult = processor.detctWithRawImage(rawImage, true, Bitmap.Config.ARGB_8888);
        Bitmap rawBitmap = mattingResult.getMaskImage();
        // The mask's alpha is inverted, and the native mask data is released only after that
        // bitmap has been produced.
        Bitmap invertedMask = BitmapUtil.invertAlpha(rawBitmap);
        mattingResult.destroyMaskData();
        processMask(invertedMask, width, height);
        // The UI update is posted only when processMask produced a mask.
        if (maskBitmap != null) {
            runOnUiThread(() -> onMattingDone(loadingDialog));
        }
    }

    private void processMask(Bitmap invertedMask, int width, int height) {
        // The mask check runs on the inverted mask at its matting size, before it is resized to
        // the image size.
        hasMask = BitmapUtil.isMostlyOpaque(invertedMask);
        maskBitmap = BitmapUtil.resizeExact(invertedMask, width, height);

        String maskName = ImageUtils.currentTimestamp() + "_orgMask.png";
        orgMaskFilePath = AppPaths.workDir + maskName;
        // This PNG is passed to the doodle screen.
        BitmapUtil.saveAsPng(maskBitmap, AppPaths.workDir, maskName);
    }

    private void onMattingDone(SimpleLoadingDialog loadingDialog) {
        applyMaskBitmap(maskBitmap);
        loadingDialog.dismiss();
    }

    private void applyMaskBitmap(Bitmap mask) {
        // Called both before matting finishes and after recycling, so a null or recycled mask is
        // ignored.
        if (mask == null || mask.isRecycled()) {
            return;
        }

        final RectF rawImgSize = new RectF();
        rawImgSize.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        // 原图尺寸经显示矩阵变换后的边界，结果写回 rawImgSize
        GLImageView.NewBoundsAfterTransform(editView.makeImg2ViewMatrix(null), rawImgSize);
        // The image bounds are mapped into view space and then back through the inverse matrix.
        // Only the size is kept, at the origin. For example, a 1000 by 800 image under a 0.5 scale
        // becomes 500 by 400, then 1000 by 800 again.
        RectF rect = new RectF(0, 0, rawImgSize.width(), rawImgSize.height());
        invertTransform(rect);
        rect.set(0, 0, rect.width(), rect.height());

        // The previous overlay is recycled before showView receives the new one.
        ImageUtils.recycleBitmap(editedBitmap);
        editedBitmap = createMaskedBitmap(rect, mask);
        showView.setImageBitmap(editedBitmap);
    }

    private void invertTransform(RectF rect) {
        Matrix matrix = editView.makeImg2ViewMatrix(null);
        Matrix inverseMatrix = new Matrix();
        inverseMatrix.reset();
        matrix.invert(inverseMatrix);
        inverseMatrix.mapRect(rect);
    }

    private Bitmap createMaskedBitmap(RectF rect, Bitmap mask) {
        // The int casts truncate, so a width of 999.6 gives 999. A zero size makes createBitmap
        // throw IllegalArgumentException.
        Bitmap result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#CCE7C072"));
        paint.setXfermode(null);
        canvas.drawRect(rect, paint);

        // DST_IN keeps the tint only where the mask is opaque. Each output pixel's alpha is the
        // tint alpha multiplied by the mask alpha at that point.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, rect, paint);
        canvas.save();
        canvas.restore();
        return result;
    }

    private void submitGeneration() {
        // Also guards the button itself, which is disabled whenever this returns false.
        if (!canGenerate()) return;
        String prompt = editText.getText().toString();
        String maskName = ImageUtils.currentTimestamp() + "_mask.jpg";
        // A manual mask from the doodle screen takes precedence over the matting mask. Either one
        // is written as a new timestamped JPEG.
        if (importedBitmap != null) {
            BitmapUtil.saveJpegOnBlack(importedBitmap, AppPaths.workDir, maskName);
        } else {
            BitmapUtil.saveJpegOnBlack(maskBitmap, AppPaths.workDir, maskName);
        }
        String maskFilePath = AppPaths.workDir + maskName;
        // The result comes back through the view model's result LiveData to onGenerationResult.
        generativeViewModel.generate(this, prompt, new File(maskFilePath));
    }

    /**
     * 将手动编辑页面返回的蒙版应用到画布
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // The previous manual mask is recycled before it is replaced.
            ImageUtils.recycleBitmap(importedBitmap);
            importedFilePath = data.getStringExtra("extra_file_name");
            importedBitmap = BitmapUtils.loadBitmap(importedFilePath);
            // An empty returned mask clears hasMask, which disables the next button even if
            // matting had found a mask.
            hasMask = BitmapUtil.hasVisiblePixels(importedBitmap);
            applyMaskBitmap(importedBitmap);
            updateNextButton();
        }
    }

    private void showBigImage() {
        // Without a URL from a generated fill, the report link does nothing.
        if (TextUtils.isEmpty(bigImageUrl)) return;
        StyledDialogsKt.showContentReportDialog(context, bigImageUrl, null, true, null, null);
    }

    /**
     * 编辑模式切换回调：刷新预览图与相关视图显隐
     */
    private void onEditModeChanged(EditorMode mode) {
        // Any mode other than EditMode counts as the prompt mode.
        editMode = (mode == EditorMode.EditMode);
        refreshForeground();
        updateModeViews();
    }

    /**
     * 根据模式显示绘制容器或生成容器
     */
    private void updateModeViews() {
        if (editMode) {
            // Entering edit mode resets the view model's input and restores the original
            // background. The prompt mode only swaps containers and buttons, leaving the
            // background to the result handlers.
            generativeViewModel.resetInput(AIBackgroundActivity.this);
            paintContainer.setVisibility(View.VISIBLE);
            generativeContainer.setVisibility(View.GONE);
            compareView.setVisibility(View.GONE);
            // INVISIBLE keeps the confirm button's space in the toolbar.
            confirmView.setVisibility(View.INVISIBLE);
            showView.setVisibility(View.VISIBLE);
            manualEditView.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
            setShowBackground(originalBitmap);
        } else {
            paintContainer.setVisibility(View.GONE);
            generativeContainer.setVisibility(View.VISIBLE);
            compareView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.VISIBLE);
            manualEditView.setVisibility(View.GONE);
        }
    }

    private void refreshForeground() {
        // Skipped without a session or while finishing. Otherwise the GL view is reloaded from the
        // session image, preferring the output image, as at startup.
        if (MakeupEngine.faceSession == null || isFinishing()) {
            return;
        }
        if (MakeupEngine.faceSession.getOutputImage() != null) {
            ImageViewHelper.setImage(editView, MakeupEngine.faceSession.getOutputImage());
            editView.updateForeTexture(MakeupEngine.faceSession.getOutputImage(),0);
        } else {
            ImageViewHelper.setImage(editView, MakeupEngine.faceSession.getInputImage());
            editView.updateForeTexture(MakeupEngine.faceSession.getInputImage(),0);
        }
    }

    private void showHelp() {
        showHelpDialog("ai_background", R.raw.ai_background, R.string.edit_feature_ai_background);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aciv_cancel_text:
                hideKeyboard();
                break;
            case R.id.aciv_confirm_text:
                applyPromptText();
                break;
            case R.id.tv_fill_text:
                focusEditText();
                break;
            case R.id.iv_manual_edit:
                openManualEdit();
                break;
            case R.id.rlyt_next:
                submitGeneration();
                break;
            case R.id.aciv_confirm:
                confirmResult();
                break;
            case R.id.aciv_cancel:
                // In edit mode, cancel leaves the screen. In prompt mode it returns to edit mode
                // locally, without going through the view model's mode LiveData.
                if (editMode) {
                    finish();
                } else {
                    editMode = true;
                    refreshForeground();
                    updateModeViews();
                }
                break;
            case R.id.tv_ok:
                // This listener is registered only when the help video was shown.
                helpLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_report:
                showBigImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_background);
        // initImage creates the view model that updateModeViews uses inside initViews.
        initImage();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the help overlay, and only then leaves the screen.
        if (helpLayout != null && helpLayout.isShown()) {
            helpLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    protected void showHelpDialog(String helpFlag, int videoResId, int titleResId) {
        // The layout is looked up even when help is not shown, so onBackPressed can check it.
        helpLayout = findViewById(R.id.rlyt_help_layout);
        if (!AppPrefs.isHelpFlagSet(helpFlag)) {
            findViewById(R.id.tv_ok).setOnClickListener(this);
            String videoUri = "android.resource://" + getPackageName() + "/" + videoResId;
            AlvoRixDialog dialog = AlvoRixDialog.create(context, R.style.help_dialog);
            AlvoRixDialog videoDialog = dialog.setVideoView(AlvoRixView.create(context, context.getString(titleResId), videoUri));
            // The overlay appears and the flag is saved only when the video dialog is dismissed.
            // Help is therefore shown again if that never happens.
            videoDialog.setExternalDismissListener(dialog1 -> positionHelpLayout(helpFlag, dialog1));
            AlvoRixDialog.showSafely(videoDialog);
        }
    }

    private void positionHelpLayout(String helpFlag, DialogInterface helpDialog) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) helpLayout.getLayoutParams();
        boolean showAd = findViewById(R.id.layout_ad) != null && findViewById(R.id.layout_ad).isShown();
        // The overlay is raised by 50 dp while the ad layout is shown, and sits at the bottom
        // otherwise.
        params.bottomMargin = DensityUtils.dpToPx(context, showAd ? 50 : 0);
        helpLayout.setLayoutParams(params);
        helpLayout.setVisibility(View.VISIBLE);
        AppPrefs.setHelpFlag(helpFlag, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every bitmap this screen created or loaded, after the base class has finished
        // its teardown.
        ImageUtils.recycleBitmap(maskBitmap);
        ImageUtils.recycleBitmap(originalBitmap);
        ImageUtils.recycleBitmap(resultBitmap);
        ImageUtils.recycleBitmap(importedBitmap);
        ImageUtils.recycleBitmap(editedBitmap);
    }


    @Override
    public void finish() {
        // Every exit path, including confirmResult, removes the source JPEG. result.jpg and the
        // mask files are left in the work directory.
        deleteSourceFile();
        super.finish();
    }

    private void deleteSourceFile() {
        if (!TextUtils.isEmpty(sourceFilePath)) {
            File file = new File(sourceFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
