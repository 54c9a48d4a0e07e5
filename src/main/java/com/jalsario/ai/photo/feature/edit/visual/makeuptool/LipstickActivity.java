/*
 * Runs the lipstick editing screen: the user picks a texture, a colour (preset, none, or a custom
 * one from a palette fragment) and an intensity, and each change re-renders the face through the
 * effect pipeline. Setup builds an edit session from the current image history entry, fills in
 * default lipstick values when there are none, and wires the texture buttons, colour list and
 * vertical seek bar. applyMakeup writes the style into the session and runs the makeup step on a
 * new thread, and the callback posts the image to ResultHandler, which swaps it into the GL view
 * on the main thread. Confirm pushes the session onto the history only when hasChanges reports a
 * difference. Every exit goes through finish, where release frees the result and recycles the
 * session unless it was saved.
 */
package com.jalsario.ai.photo.feature.edit.visual.makeuptool;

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

import app.base.GLImageActivity;
import app.colorpalette.ColorPaletteFragment;
import app.config.MakeupEngine;
import app.config.TemplateViewModel;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.makeup.IndexedValue;
import app.makeup.TypedPayload;
import app.makeup.adapter.ColorAdapter;
import app.makeup.bridge.MakeupStyleUtil;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import app.state.ImageFormat;
import app.analytics.AnalyticsTracker;
import common.ResultCallback;
import params.BlurParams;
import listener.SeekBarLayoutListener;

import java.lang.ref.WeakReference;

@Route(path = "/feature/photo/lipstick")
public class LipstickActivity extends GLImageActivity implements SeekBarLayoutListener, ColorAdapter.ColorSelectListener {

    /**
     * GL view that shows the rendered result, and the view each new result texture is uploaded
     * into by ResultHandler.
     */
    protected GLImageView touchView;

    /**
     * Lipstick settings (texture name, colour hex value, intensity count, custom-colour flag) that
     * all the controls read and write.
     */
    private ColorValueBean makeupParams;
    /**
     * Working copy of the current history entry that the pipeline renders from and that
     * confirmAndSave pushes onto the history.
     */
    private BlurParams editSession;

    private VerticalSeekBarExLayout intensitySeekBar;
    private TextView intensityValueText;
    private TemplateButton satinButton, glossButton, matteButton, shimmerButton, metallicButton;
    private SmoothRecyclerView featureRecyclerView;
    private ColorAdapter featureAdapter;
    private SimpleLoadingDialog loadingDialog;
    private ResultHandler resultHandler;
    private ViewGroup extraFeatureLayout;
    private ViewGroup colorBoardContainer;
    /**
     * Set by confirmAndSave before finish, so that release leaves the pushed session and its image
     * alone.
     */
    private boolean saved = false;
    /**
     * Latest image from the pipeline; it is replaced on each result and destroyed on exit unless
     * the edit was saved.
     */
    private RawImage resultImage;
    /**
     * Held in a field so that every pipeline run gets the same callback instance, which forwards
     * results to resultHandler.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = this::sendResultToHandler;

    /**
     * Delivers pipeline results on the main looper and holds the activity only weakly, so that
     * queued messages do not keep a finished screen reachable.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<LipstickActivity> activityRef;

        public ResultHandler(LipstickActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Result images arrive as message 261; anything else is ignored.
         */
        @Override
        public void handleMessage(Message result) {
            LipstickActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // If the screen is finishing, the result is never shown, so it is handed to
                // freeUnshownResult along with the current image instead.
                if (activity != null && result.what == 261) {
                    activity.freeUnshownResult(result.obj, activity.resultImage);
                }
                return;
            }

            // 261: result of the makeup step
            if (result.what == 261) {
                // The dialog is dismissed before the null check, so a run that yields no image
                // still clears the loading state and keeps the old preview.
                activity.loadingDialog.dismiss();
                RawImage image = (RawImage) result.obj;
                if (image == null) {
                    return;
                }
                // The old image is destroyed only when isImageUnused returns true for it and it is
                // not the same object as the new one; freeing the image about to be displayed
                // would break the preview.
                if (activity.isImageUnused(activity.resultImage) && activity.resultImage != image) {
                    activity.resultImage.destroyData();
                }
                activity.resultImage = image;
                activity.touchView.updateForeTexture(image, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lipstick);
        initSession();
        initViews();
    }

    /**
     * Runs before initViews; without a face session and a detected face there is nothing to edit,
     * so the screen closes at once.
     */
    protected void initSession() {
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            finish();
            return;
        }

        editSession = new BlurParams(ImageHistory.getInstance().current());
        makeupParams = editSession.getLipstickValue();
        // Defaults are filled in only for a first edit with no stored texture: satin texture
        // ("Lipstick"), a preset colour, intensity 30 and no custom colour. A session that already
        // has lipstick keeps its values.
        if (!editSession.hasLipstick() && TextUtils.isEmpty(makeupParams.getName())) {
            makeupParams.setName("Lipstick");
            makeupParams.setValue("#c30006");
            makeupParams.setCount(30);
            makeupParams.setSelected(false);
        }
        loadingDialog = new SimpleLoadingDialog(context);
        resultHandler = new ResultHandler(this);
        observeViewModel();
    }

    /**
     * finish() does not end onCreate, so the same face check is repeated here; otherwise the views
     * would be set up against a null editSession.
     */
    protected void initViews() {
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }
        ImageView originalImage = findViewById(R.id.iv_original);
        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, originalImage);
        initIntensityControls();
        initTextureButtons();
        initTopBar();
        initFeatureList();

        extraFeatureLayout = findViewById(R.id.clyt_feature_extra);
        colorBoardContainer = findViewById(R.id.flyt_color_board_container);

        attachTouchToggle(R.id.aciv_compare, originalImage, findViewById(R.id.v_mask));
        syncTextureSelection();
        // On a first edit the defaults are rendered at once, so the preview shows lipstick before
        // the user touches anything; an existing lipstick is already in the image.
        if (!editSession.hasLipstick()) {
            applyMakeup();
        }
    }

    private void initIntensityControls() {
        intensitySeekBar = findViewById(R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        intensityValueText = findViewById(R.id.tv_intensity_value);
    }

    private void initTextureButtons() {
        satinButton = findViewById(R.id.tb_lipstick_satin);
        glossButton = findViewById(R.id.tb_lipstick_gloss);
        matteButton = findViewById(R.id.tb_lipstick_matte);
        shimmerButton = findViewById(R.id.tb_lipstick_shimmer);
        metallicButton = findViewById(R.id.tb_lipstick_metallic);

        satinButton.setOnClickListener(this);
        glossButton.setOnClickListener(this);
        matteButton.setOnClickListener(this);
        shimmerButton.setOnClickListener(this);
        metallicButton.setOnClickListener(this);
    }

    private void initTopBar() {
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_lipstick);
    }

    /**
     * The colour list is loaded for the current texture name, and its selection is restored only
     * once it has been laid out.
     */
    private void initFeatureList() {
        featureRecyclerView = findViewById(R.id.feature_items_rv);
        featureAdapter = new ColorAdapter(context);
        featureAdapter.loadCategory(makeupParams.getName(), true);
        featureAdapter.setOnColorSelectListener(this);
        featureRecyclerView.setAdapter(featureAdapter);
        featureRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits for a real width, then removes itself so that the restore runs once; an
                // empty value restores as "no colour" and an unselected custom flag.
                if (featureRecyclerView.getWidth() > 0 && !isFinishing()) {
                    featureRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!TextUtils.isEmpty(makeupParams.getValue())) {
                        featureAdapter.selectColor(ImageUtils.parseColor(makeupParams.getValue()), makeupParams.isSelected());
                    } else {
                        featureAdapter.selectColor(ImageFormat.noColor, false);
                    }
                    
                    featureRecyclerView.smoothScrollToPosition(featureAdapter.getSelectedPosition());
                    // Returning false skips this one draw pass so the list is not drawn before the
                    // scroll; returning true lets drawing go on while waiting for layout.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Palette events come through the view model's live data with this activity as owner, so they
     * are delivered only while it is started.
     */
    private void observeViewModel() {
        TemplateViewModel viewModel = new ViewModelProvider(this).get(TemplateViewModel.class);
        viewModel.liveData.observe(this, this::onPaletteEvent);
    }

    /**
     * Checks the button that matches the stored texture name; a name matching no case leaves all
     * five unchecked. It also logs the same analytics event as a click.
     */
    private void syncTextureSelection() {
        clearTextureChecks();
        switch (makeupParams.getName()) {
            case "Lipstick":
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_satin));
                satinButton.setChecked(true);
                break;
            case "Gloss":
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_gloss));
                glossButton.setChecked(true);
                break;
            case "Matte":
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_matte));
                matteButton.setChecked(true);
                break;
            case "Metallic":
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_metallic));
                metallicButton.setChecked(true);
                break;
            case "Shimmer":
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_shimmer));
                shimmerButton.setChecked(true);
                break;
        }

        // The intensity bar only makes sense when a colour is applied, so an empty value hides it.
        if (!TextUtils.isEmpty(makeupParams.getValue())) {
            intensitySeekBar.setProgress(makeupParams.getCount());
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Texture clicks log analytics first, then clear all checks, check the clicked button, store
     * its texture name and re-render.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                confirmAndSave();
                break;
            case R.id.tb_lipstick_satin:
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_satin));
                clearTextureChecks();
                satinButton.setChecked(true);
                makeupParams.setName("Lipstick");
                onTextureChanged();
                break;
            case R.id.tb_lipstick_gloss:
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_gloss));
                clearTextureChecks();
                glossButton.setChecked(true);
                makeupParams.setName("Gloss");
                onTextureChanged();
                break;
            case R.id.tb_lipstick_matte:
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_matte));
                clearTextureChecks();
                matteButton.setChecked(true);
                makeupParams.setName("Matte");
                onTextureChanged();
                break;
            case R.id.tb_lipstick_metallic:
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_metallic));
                // Metallic and shimmer need an active subscription; without one the subscribe page
                // opens and the texture and checks stay as they were.
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    openSubscribePage();
                } else {
                    clearTextureChecks();
                    metallicButton.setChecked(true);
                    makeupParams.setName("Metallic");
                    onTextureChanged();
                }
                break;
            case R.id.tb_lipstick_shimmer:
                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_lipstick_texture_click), getString(R.string.param_click), getString(R.string.value_lipstick_shimmer));
                if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    openSubscribePage();
                } else {
                    clearTextureChecks();
                    shimmerButton.setChecked(true);
                    makeupParams.setName("Shimmer");
                    onTextureChanged();
                }
                break;
        }
    }

    /**
     * Shared by every texture change: refreshes the intensity bar, reloads the colour list for the
     * new texture, then renders again.
     */
    private void onTextureChanged() {
        if (!TextUtils.isEmpty(makeupParams.getValue())) {
            intensitySeekBar.setProgress(makeupParams.getCount());
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
        featureAdapter.updateCategory(makeupParams.getName());
        applyMakeup();
    }

    private void clearTextureChecks() {
        satinButton.setChecked(false);
        glossButton.setChecked(false);
        matteButton.setChecked(false);
        metallicButton.setChecked(false);
        shimmerButton.setChecked(false);
    }

    /**
     * Cancel, confirm and back all end here, so release runs on every exit path.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * With no changes it only finishes, and release then recycles the session because saved stays
     * false.
     */
    private void confirmAndSave() {
        if (hasChanges()) {
            saved = true;
            editSession.setFeatureType(-999);
            editSession.setEdited(true);
            ImageHistory.getInstance().push(editSession);
            releaseImage(resultImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();
    }

    private void release() {
        // Cleanup is skipped after a save, since the session now belongs to the history.
        if (!saved) {
            if (isImageUnused(resultImage)) {
                resultImage.destroyData();
            }
            if (editSession != null) editSession.recycle();
        }
    }

    /**
     * Dragging only updates the shown number and the stored count; rendering waits for the finger
     * to lift (see onStateChanged), which avoids a pipeline run per step.
     */
    @Override
    public void onProgressChanged(int section, int value, int eventId, int eventType) {
        // Cancels any fade still running on the label from an earlier release, so the new value
        // stays visible.
        intensityValueText.clearAnimation();
        intensityValueText.setVisibility(View.VISIBLE);
        intensityValueText.setText(String.valueOf(value));
        makeupParams.setCount(value);
    }

    @Override
    public void onStateChanged(int section, int value) {
        // Only the lift (ACTION_UP) triggers a render, e.g. a drag from 30 to 45 sets the count to
        // 45 during the drag and renders once on release.
        if (value == android.view.MotionEvent.ACTION_UP) {
            fadeOutText(intensityValueText);
            applyMakeup();
        }
    }

    /**
     * True when the session had lipstick before and the value, name or count differ from the
     * current history entry, e.g. count 30 in history and 45 now gives true.
     */
    private boolean hasChanges() {
        if (editSession.hasLipstick()) {
            // The comparison uses the history's current entry, not editSession, because
            // editSession holds the edits being made.
            ColorValueBean oldParams = ImageHistory.getInstance().current().getLipstickValue();
            return !oldParams.getValue().equals(makeupParams.getValue())
                    || (oldParams.getName() != null && !oldParams.getName().equals(makeupParams.getName()))
                    || oldParams.getCount() != makeupParams.getCount();
        }
        // A first lipstick on this image always counts as a change.
        return true;
    }

    /**
     * Shows the loading dialog until ResultHandler dismisses it. The style is built from the
     * history entry's style combined with the edited session, stored on the session, and then
     * rendered on a new thread.
     */
    private void applyMakeup() {
        loadingDialog.show();
        String makeupData = MakeupStyleUtil.saveStyle(ImageHistory.getInstance().current().getMakeupStyle(), editSession);
        editSession.setMakeupStyle(makeupData);
        // Each call starts its own thread, so quick changes can overlap; ResultHandler keeps
        // whichever result arrives last.
        new Thread(this::runMakeupTask).start();
    }

    private void runMakeupTask() {
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, editSession, makeupCallback);
    }

    private void openSubscribePage() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 11)
                .build()
                .navigateFrom(this);
    }

    // region ColorBoard
    @Override
    public void onColorSelected(IndexedValue color, int sourceType) {
        // Source 0 clears the colour and hides the intensity bar, 2 applies a preset (index is the
        // colour, text is its hex value) with the custom flag off, and both re-render; 1 opens the
        // custom palette.
        if (sourceType == 0 || 2 == sourceType) {
            int transparent = ImageFormat.noColor;
            if (sourceType == 0) {
                featureAdapter.selectColor(transparent, false);
                makeupParams.setSelected(false);
                makeupParams.setValue("");
                intensitySeekBar.setVisibility(View.GONE);
            } else {
                int newColor = color.getIndex();
                featureAdapter.selectColor(newColor, false);
                makeupParams.setValue(color.getText());
                makeupParams.setSelected(false);
                intensitySeekBar.setVisibility(View.VISIBLE);
                intensitySeekBar.setProgress(makeupParams.getCount());
            }
            applyMakeup();
        } else if (1 == sourceType) {
            showColorPalette();
        }
    }

    /**
     * Subscription gate as for the premium textures. The colour list area is hidden with
     * INVISIBLE, so it keeps its layout space while the palette container shows.
     */
    public void showColorPalette() {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribePage();
            return;
        }

        extraFeatureLayout.setVisibility(View.INVISIBLE);
        colorBoardContainer.setVisibility(View.VISIBLE);
        int initColor = Color.RED;
        // The palette starts from the current colour only when it is a "#" hex string; otherwise
        // it starts from red.
        if (!TextUtils.isEmpty(makeupParams.getValue())
                && makeupParams.getValue().startsWith("#")) {
            initColor = android.graphics.Color.parseColor(makeupParams.getValue());
        }

        ColorPaletteFragment disFragment = ColorPaletteFragment.newInstance(initColor,
                "Lipstick", "Lipstick", false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flyt_color_board_container, disFragment, "colorPalette")
                .commit();
    }

    // -128: a colour was picked on the palette, -127: the palette was closed
    private void onPaletteEvent(TypedPayload event) {
        switch (event.type) {
            case -128:
                int resultColor = (int) event.value;
                // Forces full alpha, e.g. a picked 0x00336699 becomes 0xFF336699 before it is
                // turned into hex and rendered.
                applyColor(resultColor | 0xff_00_00_00);
                break;
            case -127:
                showFeatureExtra();
                break;
        }
    }

    /**
     * A palette colour is marked as selected (custom), unlike presets, so the list restores it as
     * a custom entry on reopen.
     */
    private void applyColor(int color) {
        featureAdapter.selectColor(color, true);
        makeupParams.setValue(ImageUtils.colorToHex(color));
        makeupParams.setSelected(true);
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setProgress(makeupParams.getCount());
        applyMakeup();
    }

    /**
     * Brings back the colour list and hides the palette container when the palette reports it was
     * closed.
     */
    private void showFeatureExtra() {
        extraFeatureLayout.setVisibility(View.VISIBLE);
        colorBoardContainer.setVisibility(View.GONE);
    }
    // endregion

    private void sendResultToHandler(EffectPipeline.Result obj) {
        // Result delivery goes through the main-looper handler, so view and texture updates happen
        // on the main thread whatever thread the pipeline calls back on.
        Message msg = resultHandler.obtainMessage();
        msg.obj = obj.image;
        msg.what = 261;
        resultHandler.sendMessage(msg);
    }
}
