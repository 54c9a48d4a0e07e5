/*
 * Runs the foundation edit screen: a texture name, a shade color and an intensity count are kept
 * in the foundation params of a BlurParams built from the current history entry. Texture buttons,
 * the preset color list and the palette fragment (through a shared ViewModel) each update those
 * params and call runMakeup(). runMakeup() renders on a new thread, and a main-looper handler puts
 * the result on screen. Confirm sets the foundation-enabled flag and pushes the editor to history;
 * any other exit frees the editor and the last image in release().
 */
package com.jalsario.ai.photo.feature.edit.visual.makeuptool;

import com.jalsario.ai.app.AIApplication;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.ColorValueBean;
import com.jalsario.ai.photo.widgets.TemplateButton;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.makeup.adapter.ColorAdapter;
import app.base.GLImageActivity;
import app.state.ImageFormat;
import app.analytics.AnalyticsTracker;
import common.ResultCallback;
import app.config.MakeupEngine;
import app.config.TemplateViewModel;
import app.loading.SimpleLoadingDialog;
import params.BlurParams;
import app.makeup.IndexedValue;
import app.makeup.TypedPayload;
import app.colorpalette.ColorPaletteFragment;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.router.Navigator;
import listener.SeekBarLayoutListener;
import app.makeup.bridge.MakeupStyleUtil;
import app.permission.SubscriptionManager;
import app.image.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * Edit page for the "Foundation" feature (/feature/photo/foundation). Tones the skin with a texture
 * (Satin / Matte / Cushion / Dewy) and a shade color through the makeup pipeline. Matte, Cushion, Dewy
 * and the custom color palette require a subscription.
 */
@Route(path = "/feature/photo/foundation")
public class FoundationActivity extends GLImageActivity
        implements SeekBarLayoutListener, ColorAdapter.ColorSelectListener {

    /**
     * GL view that shows each rendered result; bound with the original-image view for comparing.
     */
    protected GLImageView touchView;

    private TemplateButton satinButton;
    private TemplateButton matteButton;
    private TemplateButton cushionButton;
    private TemplateButton dewyButton;
    private SmoothRecyclerView featureList;
    /**
     * Panel holding the regular controls; it is made invisible while the palette container is
     * shown, and the two swap back in hideColorBoard().
     */
    private ViewGroup extraContainer;
    private ViewGroup colorBoardContainer;
    private ColorAdapter colorAdapter;
    private VerticalSeekBarExLayout intensitySeekBar;
    private TextView intensityValueText;
    /**
     * Working params from the current history entry; confirm() marks foundation enabled on it and
     * pushes it to history.
     */
    private BlurParams makeupEditor;
    /**
     * Foundation sub-params: name picks the texture, value is the hex color (empty means none),
     * count is the intensity, and selected marks a palette-picked color.
     */
    private ColorValueBean makeupParams;
    private SimpleLoadingDialog loadingDialog;
    private RawImage resultImage;
    /**
     * Set by confirm() so release() leaves alone the editor and image now handed to history.
     */
    private boolean committed = false;
    private FoundationHandler resultHandler;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each texture tap logs its analytics event first, so the event is recorded even when a
        // non-subscriber is sent to the subscribe page instead.
        int vId = v.getId();
        if (vId == R.id.aciv_confirm) {
            confirm();
        } else if (vId == R.id.aciv_cancel) {
            finish();
        } else if (vId == R.id.tb_foundation_satin) {
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.event_foundation_texture_click),
                    getString(R.string.param_click),
                    getString(R.string.value_foundation_satin));
            clearTextureChecks();
            satinButton.setChecked(true);
            // Satin is stored under the name "Foundation"; the other textures use "F_Matte",
            // "Cushion" and "Dewy", the same strings restoreTextureSelection() checks.
            makeupParams.setName("Foundation");
            updateColorState();
        } else if (vId == R.id.tb_foundation_matte) {
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.event_foundation_texture_click),
                    getString(R.string.param_click),
                    getString(R.string.value_foundation_matte));
            // Non-subscribers leave with no change to the checked button or the texture name.
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                showSubscribePage();
                return;
            }
            clearTextureChecks();
            matteButton.setChecked(true);
            makeupParams.setName("F_Matte");
            updateColorState();
        } else if (vId == R.id.tb_foundation_cushion) {
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.event_foundation_texture_click),
                    getString(R.string.param_click),
                    getString(R.string.value_foundation_cushion));
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                showSubscribePage();
                return;
            }
            clearTextureChecks();
            cushionButton.setChecked(true);
            makeupParams.setName("Cushion");
            updateColorState();
        } else if (vId == R.id.tb_foundation_dewy) {
            AnalyticsTracker.getInstance().logEvent(
                    getString(R.string.event_foundation_texture_click),
                    getString(R.string.param_click),
                    getString(R.string.value_foundation_dewy));
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                showSubscribePage();
                return;
            }
            clearTextureChecks();
            dewyButton.setChecked(true);
            makeupParams.setName("Dewy");
            updateColorState();
        }
    }

    /**
     * The slider is shown only when a color is set. The color list reloads for the new texture,
     * and the new texture is rendered.
     */
    private void updateColorState() {
        if (!TextUtils.isEmpty(makeupParams.getValue())) {
            intensitySeekBar.setProgress(makeupParams.getCount());
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
        colorAdapter.updateCategory(makeupParams.getName());
        runMakeup();
    }

    /** Persists the current foundation edit and returns with RESULT_OK, otherwise just closes. */
    private void confirm() {
        // Always true the first time foundation is applied, so the seeded default gets committed
        // even if the user changed nothing.
        if (hasChanges()) {
            committed = true;
            makeupEditor.setStatus(-999);
            // Marks foundation as applied in the pushed entry, so the next visit skips seeding and
            // the automatic first render.
            makeupEditor.setFoundationEnabled(true);
            ImageHistory.getInstance().push(makeupEditor);
            releaseImage(resultImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foundation);
        initEditor();
        initViews();
    }

    /**
     * Loads the persisted Foundation colour parameters (or seeds white / 75 / unselected when absent) plus
     * the dialog and result handler. Finishes immediately if the engine is not initialized or no face was
     * detected. Observes the shared ViewModel for colour-board selections.
     */
    protected void initEditor() {
        // On finish() here the fields stay null; initViews() repeats this check because onCreate
        // still calls it.
        if (AIApplication.shared == null || !MakeupEngine.hasFaceDetected()) {
            finish();
            return;
        }
        makeupEditor = new BlurParams(ImageHistory.getInstance().current());
        makeupParams = makeupEditor.getFoundationParams();
        // Seeding happens only when foundation was never applied and no texture name exists; if a
        // name is stored, its other values are kept.
        if (!makeupEditor.isFoundationEnabled() && TextUtils.isEmpty(makeupParams.getName())) {
            makeupParams.setName("Foundation");
            makeupParams.setValue("#ffffff");
            makeupParams.setCount(75);
            makeupParams.setSelected(false);
        }
        loadingDialog = new SimpleLoadingDialog(context);
        resultHandler = new FoundationHandler(this);
        // Colors picked in the palette fragment arrive through the ViewModel's live data and go to
        // onColorEvent.
        observeColorEvents();
    }

    /**
     * Static, holding the activity weakly, so queued results do not keep a closed screen alive.
     */
    static class FoundationHandler extends Handler {
        private final WeakReference<FoundationActivity> activityRef;

        public FoundationHandler(FoundationActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FoundationActivity activity = activityRef.get();
            // A result that arrives while finishing is handed to the base class to free, since it
            // will never be shown.
            if (activity == null || activity.isFinishing()) {
                if (activity != null) {
                    activity.freeUnshownResult(msg.obj, null);
                }
                return;
            }
            switch (msg.what) {
                case 261:
                    activity.loadingDialog.dismiss();
                    RawImage newImage = (RawImage) msg.obj;
                    if (newImage == null) {
                        return;
                    }
                    // Frees the previous result only when a different image arrives and the base
                    // class reports the old one unused.
                    if (activity.isImageUnused(activity.resultImage) && activity.resultImage != newImage) {
                        activity.resultImage.destroyData();
                    }
                    activity.resultImage = newImage;
                    activity.touchView.updateForeTexture(newImage, 0);
                    break;
                default:
                    break;
            }
        }
    }

    protected void initViews() {
        if (AIApplication.shared == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }
        ImageView originView = findViewById(R.id.iv_original);
        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, originView);
        initIntensitySeekBar();
        initTextureButtons();
        initActions();
        initColorList();
        extraContainer = findViewById(R.id.clyt_feature_extra);
        colorBoardContainer = findViewById(R.id.flyt_color_board_container);
        attachTouchToggle(R.id.aciv_compare, originView, findViewById(R.id.v_mask));

        // Restores the checked texture and the slider before the automatic render, so the render
        // and the controls agree.
        restoreTextureSelection();
        // Apply the default foundation when nothing has been applied yet.
        if (!makeupEditor.isFoundationEnabled()) {
            runMakeup();
        }
    }

    /** Binds the intensity slider and its value label. */
    private void initIntensitySeekBar() {
        intensitySeekBar = findViewById(R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        intensityValueText = findViewById(R.id.tv_intensity_value);
    }

    private void initTextureButtons() {
        satinButton = findViewById(R.id.tb_foundation_satin);
        matteButton = findViewById(R.id.tb_foundation_matte);
        cushionButton = findViewById(R.id.tb_foundation_cushion);
        dewyButton = findViewById(R.id.tb_foundation_dewy);
        satinButton.setOnClickListener(this);
        matteButton.setOnClickListener(this);
        cushionButton.setOnClickListener(this);
        dewyButton.setOnClickListener(this);
    }

    private void initActions() {
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_foundation);
    }

    private void initColorList() {
        featureList = findViewById(R.id.feature_items_rv);
        colorAdapter = new ColorAdapter(context);
        // The color list depends on the texture name, so it loads with the stored name;
        // updateColorState() reloads it when the texture changes.
        colorAdapter.loadCategory(makeupParams.getName(), true);
        colorAdapter.setOnColorSelectListener(this);
        featureList.setAdapter(colorAdapter);
        // Selection and scrolling need a laid-out list, so the work waits until the list has a
        // width. The listener then removes itself so this runs only once.
        featureList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (featureList.getWidth() > 0 && !isFinishing()) {
                    featureList.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!TextUtils.isEmpty(makeupParams.getValue())) {
                        // A palette-picked color keeps its selected flag, so the adapter can tell
                        // it from a preset.
                        colorAdapter.selectColor(ImageUtils.parseColor(makeupParams.getValue()), makeupParams.isSelected());
                    } else {
                        colorAdapter.selectColor(ImageFormat.NO_COLOR, false);
                    }
                    featureList.smoothScrollToPosition(colorAdapter.getSelectedPosition());
                    // Returning false skips this one frame, so the list draws next with the
                    // selection already applied.
                    return false;
                }
                return true;
            }
        });
    }

    /** Observes colour selections broadcast by {@link ColorPaletteFragment} via the shared ViewModel. */
    private void observeColorEvents() {
        TemplateViewModel viewModel = new ViewModelProvider(this).get(TemplateViewModel.class);
        viewModel.liveData.observe(this, this::onColorEvent);
    }

    private void onColorEvent(TypedPayload item) {
        // Type -128 carries a picked color and -127 closes the palette; other types are ignored.
        switch (item.type) {
            case -128:
                // Forces full opacity: a picked 0x00FF8800 becomes 0xFFFF8800 before it is stored
                // as hex.
                applyColor(((int) item.value) | 0xFF000000);
                break;
            case -127:
                hideColorBoard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onColorSelected(IndexedValue item, int position) {
        // Position 0 clears the color, 1 opens the palette and 2 applies that item's preset; other
        // positions do nothing.
        if (position == 0 || 2 == position) {
            int color = ImageFormat.NO_COLOR;
            if (position == 0) {
                colorAdapter.selectColor(color, false);
                makeupParams.setSelected(false);
                // An empty value means no foundation color; updateColorState() and
                // restoreTextureSelection() hide the slider for it.
                makeupParams.setValue("");
                intensitySeekBar.setVisibility(View.GONE);
            } else {
                // For the preset, the item's index supplies the color int and its text supplies
                // the stored hex value.
                color = item.getIndex();
                colorAdapter.selectColor(color, false);
                makeupParams.setValue(item.getText());
                makeupParams.setSelected(false);
                intensitySeekBar.setVisibility(View.VISIBLE);
                intensitySeekBar.setProgress(makeupParams.getCount());
            }
            runMakeup();
        } else if (1 == position) {
            showColorPalette();
        }
    }

    public void showColorPalette() {
        // The custom palette needs a subscription; non-subscribers are sent to the subscribe page
        // instead.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            showSubscribePage();
            return;
        }
        extraContainer.setVisibility(View.INVISIBLE);
        colorBoardContainer.setVisibility(View.VISIBLE);
        // Used when no color is stored or the stored value isn't a '#' hex string; otherwise the
        // palette opens on the current color.
        int initialColor = -65536;
        if (!TextUtils.isEmpty(makeupParams.getValue()) && makeupParams.getValue().startsWith("#")) {
            initialColor = Color.parseColor(makeupParams.getValue());
        }
        ColorPaletteFragment paletteFragment = ColorPaletteFragment.newInstance(
                initialColor, "Foundation", "Foundation", false);
        // Adds a fresh palette fragment on each open, under the tag "colorPalette".
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flyt_color_board_container, paletteFragment, "colorPalette")
                .commit();
    }

    private void hideColorBoard() {
        // Restores the normal controls when the palette reports type -127.
        extraContainer.setVisibility(View.VISIBLE);
        colorBoardContainer.setVisibility(View.GONE);
    }

    private void showSubscribePage() {
        // Sent without a request code, so returning from it calls nothing here.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 12)
                .build().navigateFrom(this);
    }

    private void applyColor(int selectedColor) {
        // Marks the color as palette-picked, so the selection restored on a later visit shows it
        // as a custom color.
        colorAdapter.selectColor(selectedColor, true);
        makeupParams.setValue(ImageUtils.colorToHex(selectedColor));
        makeupParams.setSelected(true);
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setProgress(makeupParams.getCount());
        runMakeup();
    }

    private void restoreTextureSelection() {
        clearTextureChecks();
        String modelName = makeupParams.getName();
        // A null or unknown name leaves every texture button unchecked. A matched name logs the
        // same analytics event as a tap.
        switch (modelName == null ? "" : modelName) {
            case "Foundation":
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_foundation_texture_click),
                        getString(R.string.param_click),
                        getString(R.string.value_foundation_satin));
                satinButton.setChecked(true);
                break;
            case "F_Matte":
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_foundation_texture_click),
                        getString(R.string.param_click),
                        getString(R.string.value_foundation_matte));
                matteButton.setChecked(true);
                break;
            case "Cushion":
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_foundation_texture_click),
                        getString(R.string.param_click),
                        getString(R.string.value_foundation_cushion));
                cushionButton.setChecked(true);
                break;
            case "Dewy":
                AnalyticsTracker.getInstance().logEvent(
                        getString(R.string.event_foundation_texture_click),
                        getString(R.string.param_click),
                        getString(R.string.value_foundation_dewy));
                dewyButton.setChecked(true);
                break;
            default:
                break;
        }
        // Restore the strength slider so returning edits keep the previously saved intensity.
        if (!TextUtils.isEmpty(makeupParams.getValue())) {
            intensitySeekBar.setProgress(makeupParams.getCount());
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all four buttons so that exactly one is checked after each tap or restore.
     */
    private void clearTextureChecks() {
        satinButton.setChecked(false);
        matteButton.setChecked(false);
        dewyButton.setChecked(false);
        cushionButton.setChecked(false);
    }

    @Override
    public void onStateChanged(int index, int state) {
        // Only state 1 triggers a render, after the value label fades out; other states just let
        // the drag update count.
        if (state == 1) {
            fadeOutText(intensityValueText);
            runMakeup();
        }
    }

    @Override
    public void onProgressChanged(int index, int progress, int min, int max) {
        intensityValueText.clearAnimation();
        intensityValueText.setVisibility(View.VISIBLE);
        intensityValueText.setText(String.valueOf(progress));
        // Only count changes here; the image updates on the next render in onStateChanged.
        makeupParams.setCount(progress);
    }

    private void runMakeup() {
        // Shows the dialog until the handler receives a result.
        loadingDialog.show();
        String styleName = MakeupStyleUtil.saveStyle(ImageHistory.getInstance().current().getBaseStyle(), makeupEditor);
        // The style is saved and named on the UI thread before the pipeline thread starts, so the
        // step reads a finished editor. Each call starts its own thread, and the handler swaps in
        // whichever result arrives.
        makeupEditor.setStyleName(styleName);
        // Run the makeup step on a background thread.
        new Thread(() -> EffectPipeline.getInstance().runStep(
                EffectPipeline.Step.doMakeup, null, makeupEditor, resultCallback)).start();
    }

    private final ResultCallback<EffectPipeline.Result> resultCallback = result -> postResult(result);

    /**
     * Moves the image onto the main looper; 261 is the only code FoundationHandler acts on.
     */
    private void postResult(EffectPipeline.Result result) {
        Message message = resultHandler.obtainMessage();
        message.obj = result.image;
        message.what = 261;
        resultHandler.sendMessage(message);
    }

    @Override
    public void finish() {
        // release() runs before the activity finishes, so cancel, confirm and back all free
        // resources here.
        release();
        super.finish();
    }

    private void release() {
        // Without a commit, the last rendered image and the editor are freed, since nothing else
        // holds them.
        if (!committed) {
            if (isImageUnused(resultImage)) {
                resultImage.destroyData();
            }
            if (makeupEditor != null) {
                makeupEditor.release();
            }
        }
    }

    /** True when the texture, colour or intensity now differs from what was loaded from history. */
    private boolean hasChanges() {
        // Foundation never applied means the seeded or chosen look is new, so this counts as a
        // change.
        if (!makeupEditor.isFoundationEnabled()) {
            return true;
        }
        ColorValueBean saved = ImageHistory.getInstance().current().getFoundationParams();
        // Compares color, texture and intensity with the history entry; the texture comparison is
        // skipped when the saved name is null.
        return !saved.getValue().equals(makeupParams.getValue())
                || (saved.getName() != null && !saved.getName().equals(makeupParams.getName()))
                || saved.getCount() != makeupParams.getCount();
    }
}
