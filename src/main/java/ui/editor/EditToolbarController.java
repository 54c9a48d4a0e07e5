/*
 * Drives the bottom toolbar of the photo editor: it binds the tab labels, tool buttons,
 * undo/redo/reset icons, loading layer and intensity slider once in initViews, then routes every
 * click through a single onClick switch. Tab switches always go through hideAllTabs first, so one
 * tab is selected and one panel shown at a time. The six skin buttons share one vertical slider
 * whose value is read from and written to the current ImageHistory entry, and releasing the slider
 * pushes a new entry and asks the activity to rerun makeup. Layout depends on applyLayout, which
 * needs tab widths recorded earlier by measureTabWidths.
 */
package ui.editor;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.ScreenUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.visual.EditActivity;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;

import app.analytics.AnalyticsTracker;
import effect.EffectProcessor;
import app.engine.ImageHistory;
import app.makeup.bridge.MakeupStyleUtil;
import params.BlurParams;
import listener.SeekBarLayoutListener;
import style2.StyleModel;

/**
 * 编辑页工具栏控制器：负责所有面板切换、按钮选中、可见性计算以及工具路由。
 */
public class EditToolbarController implements View.OnClickListener {

    /**
     * Host activity; every view lookup, string lookup and tool launch goes through it, so the
     * controller works only while this activity's layout is inflated.
     */
    private final EditActivity activity;

    // ── 面板容器 ─────────────────────────────────────────────────────────────
    private ViewGroup     loadingLayer;
    private ViewGroup     effectsPanel;
    /**
     * The adjust and makeup panels are horizontal scroll views so that showing them can reset the
     * scroll to the start; the other panels are plain groups.
     */
    private HorizontalScrollView adjustPanel;
    private ViewGroup     editPanel;
    private ViewGroup     eraserPanel;
    private ViewGroup     beautyPanel;
    private HorizontalScrollView makeupPanel;
    /**
     * The groups below are shown or hidden by applyLayout according to configuration, not by tab
     * switches, and each wraps the tab or tool it gates.
     */
    private ViewGroup     beautyGroup;
    private ViewGroup     editGroup;
    private ViewGroup     makeupGroup;

    // ── Tab 标签 ─────────────────────────────────────────────────────────────
    private TextView tabEffect;
    /**
     * A tab's selected state marks the active panel; hideAllTabs clears all six before any show
     * method selects one.
     */
    private TextView tabAdjust;
    private TextView tabEdit;
    private TextView tabEraser;
    private TextView tabBeauty;
    private TextView tabMakeup;

    // ── Undo/Redo/Reset ───────────────────────────────────────────────────────
    private ImageView undoButton;
    /**
     * Enabled state of these three icons mirrors ImageHistory and is refreshed by
     * updateUndoRedoEnabled after every history change made here.
     */
    private ImageView redoButton;
    private ImageView resetButton;

    // ── 美妆面板按钮 ──────────────────────────────────────────────────────────
    private TemplateButton softenSkinButton;
    /**
     * The six skin buttons that drive the intensity slider; clicks go through clearButtonSelection
     * first so at most one is checked, and the first checked one decides which parameter the
     * slider reads and writes.
     */
    private TemplateButton blemishButton;
    private TemplateButton reduceShineButton;
    private TemplateButton brightenSkinButton;
    private TemplateButton whitenTeethButton;
    private TemplateButton eyeConcealerButton;

    // ── 特殊功能 group ────────────────────────────────────────────────────────
    private ViewGroup doubleChinGroup;
    /**
     * Held so applyLayout can hide the double-chin tool and shift the soften-skin group's left
     * margin to match.
     */
    private ViewGroup softenSkinGroup;
    private ViewGroup lighting3dGroup;
    private ViewGroup aiBackgroundGroup;

    // ── 强度滑块 ──────────────────────────────────────────────────────────────
    private VerticalSeekBarExLayout intensitySlider;
    /**
     * Label that shows the live slider value while dragging and is faded out when the slider
     * reports step 1.
     */
    private TextView intensityValue;

    // ── Tab 宽度缓存（用于 computeTabPadding）────────────────────────────────
    private int effectTabWidth;
    /**
     * Content widths of the tabs with padding removed, filled by measureTabWidths; they stay 0
     * until then, which makes computeTabPadding spread the whole screen width.
     */
    private int adjustTabWidth;
    private int editTabWidth;
    private int beautyTabWidth;
    private int makeupTabWidth;
    private int eraserTabWidth;

    /**
     * Stores the activity only; every view field starts null, so initViews must run before any
     * other method is called.
     */
    public EditToolbarController(EditActivity activity) {
        this.activity = activity;
    }

    // ── 绑定 helper ───────────────────────────────────────────────────────────

    private void bindIntensitySlider() {
        // The slider is looked up inside its container rather than through the activity.
        ViewGroup llyt = findView(R.id.llyt_intensity);
        intensitySlider = llyt.findViewById(R.id.vhsb_intensity);
        // The callbacks read intensityValue and the skin buttons, which are assigned after this
        // listener is set, so they must not fire before initViews finishes.
        intensitySlider.setSeekBarLayoutListener(new SeekBarLayoutListener() {
            @Override
            public void onStateChanged(int id, int step) {
                // Only step 1 is acted on; progress updates for other steps only update the label
                // through onProgressChanged.
                if (step != 1) return;
                activity.fadeOutText(intensityValue);
                // New parameters are built from the current history entry, so fields not touched
                // below keep their current values.
                BlurParams blurParams = new BlurParams(ImageHistory.getInstance().current());
                // The slider value is written to the first checked skin button in this order; if
                // the makeup panel is hidden, no field, style or loading change is made, yet the
                // entry is still pushed below.
                if (makeupPanel.isShown()) {
                    if (softenSkinButton.isChecked())
                        blurParams.setSoftenSkin(intensitySlider.getProgress());
                    else if (reduceShineButton.isChecked())
                        blurParams.setReduceShine(intensitySlider.getProgress());
                    else if (brightenSkinButton.isChecked())
                        blurParams.setBrightenSkin(intensitySlider.getProgress());
                    else if (whitenTeethButton.isChecked())
                        blurParams.setWhitenTeeth(intensitySlider.getProgress());
                    else if (blemishButton.isChecked())
                        blurParams.setBlemish(intensitySlider.getProgress());
                    else if (eyeConcealerButton.isChecked())
                        blurParams.setEyeConcealer(intensitySlider.getProgress());
                    // The current style and the updated parameters are saved as a style, and the
                    // returned index is stored on the new entry so the rerun uses it.
                    String styleIndex = MakeupStyleUtil.saveStyle(
                            ImageHistory.getInstance().current().getStyle(), blurParams);
                    blurParams.setStyleIndex(styleIndex);
                    // The preset index is set to -999 each time a skin value is saved from the
                    // slider.
                    blurParams.setPresetIndex(-999);
                    activity.showLoading();
                }
                // Pushing a new entry makes this change undoable; runMakeupAsync is called with
                // false here, while undo and redo pass true.
                ImageHistory.getInstance().push(blurParams);
                activity.runMakeupAsync(false);
            }
            @Override
            public void onProgressChanged(int id, int progress, int max, int historyProgress) {
                // Any running animation on the label is cancelled before it is made visible again,
                // so the new value is not hidden by an animation left from an earlier release.
                intensityValue.clearAnimation();
                intensityValue.setVisibility(View.VISIBLE);
                intensityValue.setText(String.valueOf(progress));
            }
        });
        intensityValue = findView(R.id.tv_intensity_value);
    }

    /**
     * Wires the six tab labels and the plus icon to this listener; onClick tells them apart by
     * view id.
     */
    private void bindTabs() {
        tabEffect  = findView(R.id.tv_effect);
        tabEffect.setOnClickListener(this);
        tabAdjust  = findView(R.id.tv_adjust);
        tabAdjust.setOnClickListener(this);
        tabEdit    = findView(R.id.tv_edit);
        tabEdit.setOnClickListener(this);
        tabEraser  = findView(R.id.tv_eraser);
        tabEraser.setOnClickListener(this);
        tabBeauty  = findView(R.id.tv_beauty);
        tabBeauty.setOnClickListener(this);
        tabMakeup  = findView(R.id.tv_makeup);
        tabMakeup.setOnClickListener(this);
        // The plus icon is not stored; its click opens the subscribe page.
        findView(R.id.aciv_plus).setOnClickListener(this);
    }

    /**
     * Tool buttons are only wired for clicks, except the 3D lighting and AI background groups,
     * which are kept because applyLayout toggles them.
     */
    private void bindToolButtons() {
        ((TemplateButton) findView(R.id.tb_looks)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_ai_looks)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_ai_clothing)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_filter)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_colors)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_hsl)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_details)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_lights)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_rotate_crop)).setOnClickListener(this);
        lighting3dGroup = findView(R.id.rlyt_3d_lighting);
        ((TemplateButton) findView(R.id.tb_3d_lighting)).setOnClickListener(this);
        aiBackgroundGroup = findView(R.id.rlyt_ai_background);
        ((TemplateButton) findView(R.id.tb_ai_background)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_generative_fill)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_blur)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_background)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_eraser)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_ai_style)).setOnClickListener(this);
        ((TemplateButton) findView(R.id.tb_effects)).setOnClickListener(this);
        // Skin buttons are bound last so their fields exist before any click reaches onClick.
        bindSkinButtons();
    }

    private void bindSkinButtons() {
        softenSkinButton    = findView(R.id.tb_soften_skin);
        blemishButton       = findView(R.id.tb_blemish);
        reduceShineButton   = findView(R.id.tb_reduce_shine);
        brightenSkinButton  = findView(R.id.tb_brighten_skin);
        whitenTeethButton   = findView(R.id.tb_whiten_teeth);
        eyeConcealerButton  = findView(R.id.tb_eye_concealer);

        softenSkinButton.setOnClickListener(this);
        blemishButton.setOnClickListener(this);
        reduceShineButton.setOnClickListener(this);
        brightenSkinButton.setOnClickListener(this);
        whitenTeethButton.setOnClickListener(this);
        eyeConcealerButton.setOnClickListener(this);
        findView(R.id.tb_lipstick).setOnClickListener(this);
        findView(R.id.tb_eyelashes).setOnClickListener(this);
        findView(R.id.tb_foundation).setOnClickListener(this);
        findView(R.id.tb_blush).setOnClickListener(this);
        findView(R.id.tb_eyebrows).setOnClickListener(this);
        findView(R.id.tb_double_chin).setOnClickListener(this);
        findView(R.id.tb_time_machine).setOnClickListener(this);
        findView(R.id.tb_face_swap).setOnClickListener(this);

        // Groups kept for applyLayout, which hides the double-chin tool and adjusts the
        // soften-skin margin.
        doubleChinGroup = findView(R.id.rlyt_double_chin);
        softenSkinGroup = findView(R.id.rlyt_soften_skin);
    }

    private void bindUndoRedo() {
        // initViews also shows this container; doing it here keeps the undo/redo row visible
        // whenever this binder runs.
        findView(R.id.llyt_undo_redo).setVisibility(View.VISIBLE);
        undoButton = findView(R.id.iv_undo);
        undoButton.setOnClickListener(this);
        redoButton = findView(R.id.iv_redo);
        redoButton.setOnClickListener(this);
        resetButton = findView(R.id.iv_reset);
        resetButton.setOnClickListener(this);
        // Sets the initial enabled state from the history as it stands when the views are bound.
        updateUndoRedoEnabled();
    }

    /**
     * Returns the same resource color on every frame, so the animation's matched layers are drawn
     * in the app's text color.
     */
    private Integer resolveTextColor(LottieFrameInfo<Integer> frame) {
        // frame 参数未使用，仅为匹配回调签名
        return activity.getColor(R.color.text_color);
    }

    // ── 查询 helper ───────────────────────────────────────────────────────────

    private boolean isSkinToolActive() {
        // True only while the makeup panel is on screen and one of the six skin buttons is
        // checked; used to decide whether the slider may stay visible.
        return makeupPanel.isShown() && (softenSkinButton.isChecked()
                || reduceShineButton.isChecked()
                || brightenSkinButton.isChecked()
                || blemishButton.isChecked()
                || whitenTeethButton.isChecked()
                || eyeConcealerButton.isChecked());
    }

    // ── 可见性计算 ────────────────────────────────────────────────────────────

    private int computeTabPadding(boolean isRetouch, boolean isMakeup) {
        // Spreads the spare screen width evenly on both sides of each visible tab. Example: screen
        // 1080 px, widths effect 120, adjust 110, edit 100, beauty 100, makeup 100, eraser 110,
        // both flags true and eraser shown gives total 640, count 6, (1080 − 640) / 12 = 36 px per
        // side.
        int totalWidth;
        int tabCount;
        // The first flag adds the beauty and makeup tabs to the four base tabs.
        if (isRetouch) {
            totalWidth = effectTabWidth + adjustTabWidth + editTabWidth + beautyTabWidth + makeupTabWidth + eraserTabWidth;
            tabCount = 6;
        } else {
            totalWidth = effectTabWidth + adjustTabWidth + editTabWidth + eraserTabWidth;
            tabCount = 4;
        }
        // When the second flag is false the edit tab is dropped from both the width and the count;
        // with the example widths this gives (1080 − 540) / 10 = 54 px.
        if (!isMakeup) {
            totalWidth -= editTabWidth;
            tabCount -= 1;
        }
        // The eraser tab is counted only if it is currently shown, so its visibility must be
        // settled before this runs; the count never drops below 2, so the division never divides
        // by zero.
        if (!tabEraser.isShown()) {
            totalWidth -= eraserTabWidth;
            tabCount -= 1;
        }
        // Padding never goes below 10 dp even when the tabs together are wider than the screen and
        // the division turns negative.
        return Math.max(DensityUtils.dpToPx(activity, 10.0f), (ScreenUtils.getScreenWidth() - totalWidth) / (tabCount * 2));
    }

    // ── 面板切换 ──────────────────────────────────────────────────────────────

    public void hideAllTabs() {
        // Clears every tab, hides every panel and unchecks the skin buttons, leaving the toolbar
        // with nothing selected; every show method calls this first.
        tabEffect.setSelected(false);
        tabAdjust.setSelected(false);
        tabEdit.setSelected(false);
        tabEraser.setSelected(false);
        tabBeauty.setSelected(false);
        tabMakeup.setSelected(false);
        effectsPanel.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.GONE);
        beautyPanel.setVisibility(View.GONE);
        makeupPanel.setVisibility(View.GONE);
        // Clearing the skin buttons also hides the slider, so leaving the makeup panel never
        // leaves a stray slider on screen.
        clearButtonSelection();
    }

    /**
     * Only view state changes here; no history entry or parameter is modified.
     */
    private void clearButtonSelection() {
        // 清除美妆按钮选中状态并隐藏强度滑块
        softenSkinButton.setChecked(false);
        blemishButton.setChecked(false);
        reduceShineButton.setChecked(false);
        brightenSkinButton.setChecked(false);
        whitenTeethButton.setChecked(false);
        eyeConcealerButton.setChecked(false);
        intensitySlider.setVisibility(View.GONE);
    }

    // ── 状态管理 ──────────────────────────────────────────────────────────────

    private void syncIntensitySlider() {
        // Shows the slider and sets its progress from the current history entry for the first
        // checked skin button; the order matches the release handler. If none is checked, the
        // slider is left as it was.
        if (softenSkinButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getSoftenSkin());
        } else if (reduceShineButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getReduceShine());
        } else if (brightenSkinButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getBrightenSkin());
        } else if (whitenTeethButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getWhitenTeeth());
        } else if (blemishButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getBlemish());
        } else if (eyeConcealerButton.isChecked()) {
            intensitySlider.setVisibility(View.VISIBLE);
            intensitySlider.setProgress(ImageHistory.getInstance().current().getEyeConcealer());
        }
    }

    // ── Undo/Redo ─────────────────────────────────────────────────────────────

    private boolean canUndo() {
        // Undo availability comes straight from the shared history singleton, so it reflects
        // changes made by any caller, not just this controller.
        return ImageHistory.getInstance().canUndo();
    }

    private boolean canRedo() {
        return ImageHistory.getInstance().canRedo();
    }

    private boolean canReset() {
        // Reset is allowed whenever the history reports any entries, which also gates the reset
        // icon.
        return ImageHistory.getInstance().hasHistory();
    }

    // ── 公开 API（供 EditActivity 调用）─────────────────────────────────────

    /** 美妆面板可见时同步强度滑块 */
    public void refreshIntensity() {
        // Only syncs when the makeup panel is on screen, so undo and redo on other tabs do not
        // reveal the slider.
        if (makeupPanel.isShown()) syncIntensitySlider();
    }

    /**
     * 根据工具编号选中对应的美妆按钮并同步强度滑块。
     */
    public void selectButtonById(String name) {
        // Checks the matching skin button without unchecking the others, then syncs the slider.
        // Because syncIntensitySlider takes the first checked button in its own order, selecting
        // "8004" while soften skin is still checked shows the soften-skin value. Unknown ids do
        // nothing.
        switch (name) {
            case "8001":
                softenSkinButton.setChecked(true);
                syncIntensitySlider();
                break;
            case "8002":
                blemishButton.setChecked(true);
                syncIntensitySlider();
                break;
            case "8004":
                reduceShineButton.setChecked(true);
                syncIntensitySlider();
                break;
            case "8005":
                brightenSkinButton.setChecked(true);
                syncIntensitySlider();
                break;
            case "8006":
                whitenTeethButton.setChecked(true);
                syncIntensitySlider();
                break;
            case "8007":
                eyeConcealerButton.setChecked(true);
                syncIntensitySlider();
                break;
        }
    }

    /** 重置编辑并回到特效标签 */
    public void reset() {
        // Does nothing when there is no history, which is also when the reset icon is disabled.
        if (!canReset()) return;
        // The history is cleared and then given an empty entry, so current() has an entry to read
        // from after the reset.
        ImageHistory.getInstance().clear();
        ImageHistory.getInstance().pushEmpty();
        activity.startSaveFlow();
        // Effect processing and styles are reset after the history, so they restart from the empty
        // entry.
        EffectProcessor.reset();
        StyleModel.pauseStyles();
        // Buttons are refreshed only after the history change so they reflect the emptied history.
        updateUndoRedoEnabled();
        hideIntensityIfUnused();
        // Returning to the effects tab goes through hideAllTabs, which also unchecks skin buttons
        // and hides the slider.
        showEffectsTab();
    }

    /** 未选中需要强度的美妆工具时隐藏强度滑块 */
    public void hideIntensityIfUnused() {
        // Keeps the slider only while a skin tool is active on the visible makeup panel.
        if (!isSkinToolActive()) {
            intensitySlider.setVisibility(View.GONE);
        }
    }

    /**
     * Each show method clears everything first, then selects one tab and shows its panel.
     */
    public void showAdjustTab() {
        hideAllTabs();
        tabAdjust.setSelected(true);
        adjustPanel.setVisibility(View.VISIBLE);
        // Scrolls the horizontal panel back to its start so each visit begins at the first tool.
        adjustPanel.scrollTo(0, 0);
    }

    public void showBeautyTab() {
        hideAllTabs();
        tabBeauty.setSelected(true);
        // The beauty panel is not a scroll view, so no scroll reset is needed.
        beautyPanel.setVisibility(View.VISIBLE);
    }

    /** 控制 loading 层与 clyt_feature_extra 的可见性 */
    public void setLoadingVisible(boolean loading) {
        // The animation view is looked up on each call rather than cached in a field.
        LottieAnimationView animationView = loadingLayer.findViewById(R.id.animation_view);
        if (loading) {
            loadingLayer.setVisibility(View.VISIBLE);
            // "**" matches any layer depth in Lottie, so every content with this name has its fill
            // color replaced through resolveTextColor on each frame.
            animationView.addValueCallback(new KeyPath("**", "填充 1"), LottieProperty.COLOR,
                    lottieFrame -> resolveTextColor(lottieFrame));
            animationView.playAnimation();
            // The loading layer and the extra feature container are mutually exclusive: one is
            // shown exactly when the other is hidden.
            findView(R.id.clyt_feature_extra).setVisibility(View.GONE);
        } else {
            // Pausing stops the animation while its layer is hidden.
            animationView.pauseAnimation();
            loadingLayer.setVisibility(View.GONE);
            findView(R.id.clyt_feature_extra).setVisibility(View.VISIBLE);
        }
    }

    public void showEditTab() {
        hideAllTabs();
        tabEdit.setSelected(true);
        editPanel.setVisibility(View.VISIBLE);
    }

    public void showEffectsTab() {
        hideAllTabs();
        tabEffect.setSelected(true);
        effectsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The eraser tab label is the one selected here, paired with the eraser panel.
     */
    public void showBackgroundTab() {
        hideAllTabs();
        tabEraser.setSelected(true);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    public void showMakeupTab() {
        hideAllTabs();
        tabMakeup.setSelected(true);
        makeupPanel.setVisibility(View.VISIBLE);
        // Scrolls the makeup tools back to the start so the skin buttons are the first ones seen.
        makeupPanel.scrollTo(0, 0);
    }

    /** 按配置调整各分组可见性与标签间距，并切回特效标签 */
    @SuppressLint("RtlHardcoded")
    public void applyLayout(int style, boolean hasRedPacket) {
        // Padding is computed before any visibility changes below; a positive style counts the
        // beauty and makeup tabs, and the second flag decides whether the edit tab counts.
        int tabPadding = computeTabPadding(style > 0, hasRedPacket);
        View llyt_adjust_group = findView(R.id.llyt_adjust_group);
        // The cast assumes the adjust group's parent is a FrameLayout; any other parent would
        // throw here.
        android.widget.FrameLayout.LayoutParams flParams = (android.widget.FrameLayout.LayoutParams) llyt_adjust_group.getLayoutParams();

        // beauty group & makeup group
        if (style > 0) {
            beautyGroup.setVisibility(View.VISIBLE);
            makeupGroup.setVisibility(View.VISIBLE);
            tabBeauty.setPadding(tabPadding, 0, tabPadding, 0);
            tabMakeup.setPadding(tabPadding, 0, tabPadding, 0);
            lighting3dGroup.setVisibility(View.VISIBLE);
            flParams.gravity = Gravity.LEFT;
            LinearLayout.LayoutParams softenParams = (LinearLayout.LayoutParams) softenSkinGroup.getLayoutParams();
            // Style 2 or more hides the double-chin tool and widens the soften-skin margin to 8 dp
            // so spacing stays even; style 1 keeps both tools with 6 dp.
            if (style > 1) {
                doubleChinGroup.setVisibility(View.GONE);
                softenParams.leftMargin = DensityUtils.dpToPx(activity, 8.0f);
            } else {
                doubleChinGroup.setVisibility(View.VISIBLE);
                softenParams.leftMargin = DensityUtils.dpToPx(activity, 6.0f);
            }
            // Layout params are set back so the changed margin takes effect.
            softenSkinGroup.setLayoutParams(softenParams);
        } else {
            beautyGroup.setVisibility(View.GONE);
            makeupGroup.setVisibility(View.GONE);
            tabBeauty.setPadding(0, 0, 0, 0);
            tabMakeup.setPadding(0, 0, 0, 0);
            lighting3dGroup.setVisibility(View.GONE);
            flParams.gravity = Gravity.CENTER;
        }

        // edit group
        if (hasRedPacket) {
            editGroup.setVisibility(View.VISIBLE);
            tabEdit.setPadding(tabPadding, 0, tabPadding, 0);
            tabEdit.setMinWidth(DensityUtils.dpToPx(activity, 50.0f));
        } else {
            tabEdit.setPadding(0, 0, 0, 0);
            editGroup.setVisibility(View.GONE);
        }

        // AI background group
        if (LocaleUtils.getLanguageId() == 1) {
            aiBackgroundGroup.setVisibility(View.VISIBLE);
        } else {
            aiBackgroundGroup.setVisibility(View.GONE);
        }

        // Setting the params back applies the gravity chosen above.
        llyt_adjust_group.setLayoutParams(flParams);
        // These three tabs always get the shared padding since they are not gated by
        // configuration.
        tabEffect.setPadding(tabPadding, 0, tabPadding, 0);
        tabAdjust.setPadding(tabPadding, 0, tabPadding, 0);
        tabEraser.setPadding(tabPadding, 0, tabPadding, 0);

        // Ends on the effects tab, the same state showEffectsTab produces.
        hideAllTabs();
        tabEffect.setSelected(true);
        effectsPanel.setVisibility(View.VISIBLE);
    }

    /** 更新 undo/redo/reset 启用状态 */
    public void updateUndoRedoEnabled() {
        // Call after any history change so the icons match the history.
        undoButton.setEnabled(canUndo());
        redoButton.setEnabled(canRedo());
        resetButton.setEnabled(canReset());
    }

    /** 记录各标签去除内边距后的宽度 */
    public void measureTabWidths() {
        // Padding is subtracted so that widths measured after applyLayout has padded the tabs
        // still give content widths. Example: a 180 px tab with 30 px on each side stores 120.
        // Must run after layout, since getWidth is 0 before the views are measured.
        effectTabWidth  = tabEffect.getWidth()  - tabEffect.getPaddingLeft()  - tabEffect.getPaddingRight();
        adjustTabWidth  = tabAdjust.getWidth()  - tabAdjust.getPaddingLeft()  - tabAdjust.getPaddingRight();
        editTabWidth    = tabEdit.getWidth()    - tabEdit.getPaddingLeft()    - tabEdit.getPaddingRight();
        beautyTabWidth  = tabBeauty.getWidth()  - tabBeauty.getPaddingLeft()  - tabBeauty.getPaddingRight();
        makeupTabWidth  = tabMakeup.getWidth()  - tabMakeup.getPaddingLeft()  - tabMakeup.getPaddingRight();
        eraserTabWidth  = tabEraser.getWidth()  - tabEraser.getPaddingLeft()  - tabEraser.getPaddingRight();
    }

    /** 初始化：findView + 所有 listener + 可见性 + loading */
    public void initViews() {
        // Panel and group fields are assigned first because the binders and setLoadingVisible
        // below read them.
        loadingLayer    = findView(R.id.clyt_loading);
        effectsPanel    = findView(R.id.llyt_effects);
        adjustPanel     = findView(R.id.llyt_adjust);
        editPanel       = findView(R.id.llyt_edit);
        eraserPanel     = findView(R.id.llyt_eraser);
        beautyPanel     = findView(R.id.llyt_beauty);
        makeupPanel     = findView(R.id.llyt_makeup);
        beautyGroup     = findView(R.id.rlyt_beauty);
        editGroup       = findView(R.id.rlyt_edit);
        makeupGroup     = findView(R.id.rlyt_makeup);

        findView(R.id.llyt_undo_redo).setVisibility(View.VISIBLE);
        // Binding order matters: the slider and tabs first, tool and skin buttons next, then
        // undo/redo, whose refresh needs its buttons assigned.
        bindIntensitySlider();
        bindTabs();
        bindToolButtons();
        bindUndoRedo();
        // The toolbar starts in the loading state: the animation plays and the extra feature
        // container is hidden until setLoadingVisible(false) is called.
        setLoadingVisible(true);
    }

    // ── 工具按钮点击 ──────────────────────────────────────────────────────────

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // One switch handles every bound view; most cases log analytics events and then switch a
        // tab or ask the activity to open a tool.
        switch (v.getId()) {
            // Tab 切换
            case R.id.tv_effect:
                // The effects tab logs three events while the other tabs log two.
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_effects));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_effects));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_effects));
                showEffectsTab();
                break;
            case R.id.tv_adjust:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_adjust));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_adjust));
                showAdjustTab();
                break;
            case R.id.tv_edit:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_edit));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_edit));
                showEditTab();
                break;
            case R.id.tv_eraser:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_eraser));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_eraser));
                showBackgroundTab();
                break;
            case R.id.tv_beauty:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_beauty));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_beauty));
                showBeautyTab();
                break;
            case R.id.tv_makeup:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_category_click), activity.getString(R.string.param_category_name), activity.getString(R.string.value_makeup));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_category), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup));
                showMakeupTab();
                break;
            case R.id.aciv_plus:
                // Opens the subscribe page with the fixed argument 18.
                activity.openSubscribePage(18);
                break;

            // Undo/Redo/Reset
            case R.id.iv_undo:
                // Undo, redo and reset each check their own availability, so a click on a disabled
                // state does nothing.
                undo();
                break;
            case R.id.iv_redo:
                redo();
                break;
            case R.id.iv_reset:
                reset();
                break;

            // 工具选项 - Effects
            case R.id.tb_effects:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_effects));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_effects));
                // Opening a tool leaves the current tab and selection as they are.
                activity.openEffects();
                break;

            case R.id.tb_looks:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_looks));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_looks));
                // Both looks tools share one activity method, told apart by the argument 1 or 2.
                activity.openLooks(1);
                break;
            case R.id.tb_ai_looks:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_looks));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_looks));
                activity.openLooks(2);
                break;
            case R.id.tb_ai_clothing:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_clothing));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_clothing));
                activity.openAiClothing();
                break;
            case R.id.tb_filter:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_filters));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_filters));
                activity.openFilter();
                break;
            case R.id.tb_colors:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_colors));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_colors));
                activity.openColors();
                break;
            case R.id.tb_hsl:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_hsl));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_hsl));
                activity.openHsl();
                break;
            case R.id.tb_details:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_details));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_details));
                activity.openDetails();
                break;
            case R.id.tb_lights:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_lights));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_lights));
                activity.openLights();
                break;
            case R.id.tb_rotate_crop:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_straighten_crop));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_straighten_crop));
                activity.openRotateCrop();
                break;

            case R.id.tb_3d_lighting:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_3d_lighting));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_3d_lighting));
                activity.openThreeDLighting();
                break;
            case R.id.tb_ai_background:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_background));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_background));
                activity.openAiBackground();
                break;
            case R.id.tb_generative_fill:
                // Generative fill opens without logging any event.
                activity.openGenerativeFill();
                break;
            case R.id.tb_blur:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_blur));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_blur));
                activity.openBlur();
                break;
            case R.id.tb_background:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_background));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_background));
                activity.openBackground();
                break;
            case R.id.tb_eraser:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_eraser));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_eraser));
                activity.openEraser();
                break;
            case R.id.tb_ai_style:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_style));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_ai_style));
                activity.openAiStyle();
                break;

            // 工具选项 - Makeup（前六项需要切换强度滑块）
            case R.id.tb_soften_skin:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_soften_skin));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_soften_skin));
                // Each of the six skin tools unchecks all skin buttons first, so exactly one stays
                // checked, then syncs the slider to that tool's stored value.
                clearButtonSelection();
                softenSkinButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_blemish:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_blemish));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_blemish));
                clearButtonSelection();
                blemishButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_reduce_shine:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_reduce_shine));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_reduce_shine));
                clearButtonSelection();
                reduceShineButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_brighten_skin:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_brighten_skin));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_brighten_skin));
                clearButtonSelection();
                brightenSkinButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_whiten_teeth:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_whiten_skin));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_whiten_skin));
                clearButtonSelection();
                whitenTeethButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_eye_concealer:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eye_concealer));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eye_concealer));
                clearButtonSelection();
                eyeConcealerButton.setChecked(true);
                syncIntensitySlider();
                break;
            case R.id.tb_lipstick:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_lipstick));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_lipstick));
                // The remaining makeup tools do not use the slider; clearing the selection hides
                // it before the tool opens.
                clearButtonSelection();
                activity.openLipstick();
                break;
            case R.id.tb_eyelashes:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eyelashes));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eyelashes));
                clearButtonSelection();
                activity.openEyelashes();
                break;
            case R.id.tb_foundation:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_foundation));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_foundation));
                clearButtonSelection();
                activity.openFoundation();
                break;
            case R.id.tb_blush:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_blush));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_blush));
                clearButtonSelection();
                activity.openBlush();
                break;
            case R.id.tb_eyebrows:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eyebrows));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_eyebrows));
                clearButtonSelection();
                activity.openEyebrows();
                break;
            case R.id.tb_double_chin:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_double_chin));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_makeup_double_chin));
                clearButtonSelection();
                activity.openDoubleChin();
                break;

            // Special: Time Machine & Face Swap
            case R.id.tb_time_machine:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_time_machine));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_time_machine));
                // Time machine and face swap share one activity method, with true for time machine
                // and false for face swap.
                activity.checkFaceAndRoute(true);
                break;
            case R.id.tb_face_swap:
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_tools_click), activity.getString(R.string.param_name), activity.getString(R.string.value_face_swap));
                AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_click_tool_edit), activity.getString(R.string.param_name), activity.getString(R.string.value_face_swap));
                activity.checkFaceAndRoute(false);
                break;
        }
    }

    // ── Undo/Redo/Reset ───────────────────────────────────────────────────────

    private void undo() {
        // Guard matches the disabled undo icon; the history steps back before makeup is rerun on
        // the restored entry.
        if (!canUndo()) return;
        ImageHistory.getInstance().undo();
        activity.runMakeupAsync(true);
        updateUndoRedoEnabled();
        // The slider shows the restored value when a skin tool is active on the makeup panel.
        refreshIntensity();
        // Once no further undo is possible, the slider is hidden unless a skin tool is still
        // active.
        if (!canUndo()) {
            hideIntensityIfUnused();
        }
    }

    private void redo() {
        // Same steps as undo but forward in history, without the final slider check.
        if (!canRedo()) return;
        ImageHistory.getInstance().redo();
        activity.runMakeupAsync(true);
        updateUndoRedoEnabled();
        refreshIntensity();
    }

    // ── 工具查找 helper (findViewById)────────────────────────────────────────

    private <T extends View> T findView(int id) {
        // The return type is inferred from the assignment target; a view of another type throws
        // ClassCastException at the caller, and an id missing from the layout gives null.
        return activity.findViewById(id);
    }
}
