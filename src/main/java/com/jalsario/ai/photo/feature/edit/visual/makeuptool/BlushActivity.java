/*
 * An editing screen for adding blush to a detected face. The user picks a template, a color for
 * each layer, and a strength, and the screen re-renders the photo with those choices. `onCreate`
 * builds `BlurParams` from the current `ImageHistory` entry, then wires the template list, color
 * list, intensity slider and layer toggles. Each edit changes `makeupConfig` or `selectedLayer`,
 * then calls `applyMakeup`, which runs `EffectPipeline`. The pipeline result goes through
 * `ResultHandler` on the main looper, which swaps `rawImage` and uploads it to `glImageView`.
 * Confirm pushes the params onto `ImageHistory` only when something changed; every exit goes
 * through `finish`, which frees any unsaved resources.
 */
package com.jalsario.ai.photo.feature.edit.visual.makeuptool;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.makeup.adapter.ColorAdapter;
import app.makeup.adapter.MakeupTemplateAdapter;
import app.base.GLImageActivity;
import app.makeup.bridge.MakeupModel;
import app.makeup.bridge.MakeupStyleUtil;
import common.ResultCallback;
import app.colorpalette.ColorPaletteFragment;
import app.config.MakeupEngine;
import app.config.TemplateModel;
import app.config.TemplateViewModel;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.ImageUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.loading.SimpleLoadingDialog;
import app.makeup.IndexedValue;
import app.makeup.Placeholder;
import app.makeup.TypedPayload;
import params.BlurParams;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import listener.SeekBarLayoutListener;
import app.state.ImageFormat;
import style2.StyleModel;
import toast.ToastUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.HashUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupConfigBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateBean;
import com.jalsario.ai.photo.widgets.MaskImageView;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Blush makeup feature page
 *
 */
@Route(path = "/feature/photo/blush")
public class BlushActivity extends GLImageActivity implements SeekBarLayoutListener,
        MakeupTemplateAdapter.MakeupSelectListener, ColorAdapter.ColorSelectListener {

    /**
     * The rendering surface bound in `initViews`; `ResultHandler` pushes each new result into it
     * as the foreground texture.
     */
    protected GLImageView glImageView;

    private ViewGroup featurePanel;
    private ViewGroup colorBoardContainer;
    private VerticalSeekBarExLayout intensitySeekBar;
    private TextView intensityValueText;
    private SimpleLoadingDialog loadingDialog;
    /**
     * A main-looper handler created in `initEngine`; pipeline results are sent to it so the image
     * swap and texture upload happen on the main thread.
     */
    private ResultHandler resultHandler;

    /**
     * The latest rendered image. `ResultHandler` replaces it, and `release` frees it when the edit
     * was not confirmed.
     */
    private RawImage rawImage;
    private ViewGroup colorsLayout;
    /**
     * The last template tapped. While it is null, download events and the offline check in
     * `isTemplateUnavailable` have no effect.
     */
    private MakeupTemplateBean selectedTemplate;

    /**
     * Working parameters built from the current history entry. They are pushed to `ImageHistory`
     * on confirm and released otherwise.
     */
    private BlurParams blurParams;
    private MakeupConfigBean makeupConfig;
    private MaskImageView visualItem2;
    private MaskImageView visualItem1;
    private SmoothRecyclerView colorRecyclerView;
    private ColorAdapter colorAdapter;
    /**
     * The layer that color and slider edits change. It stays null when the config has no layers,
     * which `onColorSelected` and `initIntensitySlider` check for.
     */
    private MakeupConfigBean.MakeupLayerBean selectedLayer;
    /**
     * Set only by `confirmChanges`, so that `release` does not free params that were pushed to
     * history.
     */
    private boolean applied = false;

    /**
     * One shared callback that routes every pipeline result through `onEffectResult` into
     * `resultHandler`.
     */
    private final ResultCallback<EffectPipeline.Result> resultCallback = result -> onEffectResult(result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blush);
        // `initEngine` must run first, because `initViews` reads `makeupConfig` and
        // `selectedLayer`.
        initEngine();
        initViews();
    }

    protected void initEngine() {
        // Without a face session or a detected face the page closes. `initViews` repeats this
        // check because `onCreate` still calls it after `finish()`.
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            finish();
            return;
        }
        blurParams = new BlurParams(ImageHistory.getInstance().current());
        makeupConfig = blurParams.getMakeupConfig();
        // The first layer becomes the active one; an empty layer list leaves `selectedLayer` null.
        if (makeupConfig.getLayers().size() > 0) {
            selectedLayer = makeupConfig.getLayers().get(0);
        }
        loadingDialog = new SimpleLoadingDialog(context);
        resultHandler = new ResultHandler(this);
        // Registration lets `applyDownloadStyleEvent` receive `Placeholder` events; `release`
        // undoes it.
        EventBus.getDefault().register(this);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }
        ImageView originView = findViewById(R.id.iv_original);
        glImageView = findViewById(R.id.edit_touchView);
        bindImageView(glImageView, originView);
        ((TextView) findViewById(R.id.actv_name)).setText(R.string.edit_feature_blush);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        featurePanel = findViewById(R.id.clyt_feature_extra);
        colorsLayout = findViewById(R.id.llyt_colors_layout);
        colorBoardContainer = findViewById(R.id.flyt_color_board_container);

        initTemplateList();
        initIntensitySlider();
        observeTemplates();
        initColorList();
        initVisualItems();

        // Hooks the compare button to the original-image view and the mask view.
        attachTouchToggle(R.id.aciv_compare, originView, findViewById(R.id.v_mask));
    }

    /** Initialize template list */
    private void initTemplateList() {
        SmoothRecyclerView templateRv = findViewById(R.id.feature_items_rv_template);
        // Turning off change animations stops selected items from cross-fading when they are
        // rebound.
        Objects.requireNonNull((SimpleItemAnimator) templateRv.getItemAnimator()).setSupportsChangeAnimations(false);
        MakeupTemplateAdapter adapter = new MakeupTemplateAdapter(templateRv);
        // The highlighted template is the one whose id equals the config's priority, and the list
        // scrolls to that id's index.
        adapter.setSelectedId(makeupConfig.getPriority());
        adapter.setOnMakeupListener(this);
        adapter.setItems(MakeupModel.getBlushTemplates());
        templateRv.smoothScrollToPosition(MakeupModel.indexOfBlushId(makeupConfig.getPriority()));
        ImageUtils.applyDefaultSpacing(templateRv);
    }

    /** Observe payloads from the shared view model */
    private void observeTemplates() {
        // The view model is scoped to this activity; each payload it emits is dispatched by
        // `onTypedPayload`.
        new ViewModelProvider(this)
                .get(TemplateViewModel.class).liveData
                .observe(this, this::onTypedPayload);
    }

    /** Initialize visual toggle items */
    private void initVisualItems() {
        visualItem1 = findViewById(R.id.visual_item_1);
        visualItem2 = findViewById(R.id.visual_item_2);
        visualItem1.setOnClickListener(this);
        // Each toggle gets its own color index, 1 and 2.
        visualItem1.setColorIndex(1);
        visualItem2.setOnClickListener(this);
        visualItem2.setColorIndex(2);

        // Both toggles start with the same fixed mask color; `selectVisualItem(0)` then sets their
        // fore colors from the layers.
        TemplateModel.applyColorMask(context, visualItem1, "Blush", ImageUtils.parseColor("#E3313F"));
        TemplateModel.applyColorMask(context, visualItem2, "Blush", ImageUtils.parseColor("#E3313F"));

        // This needs `colorAdapter`, `colorRecyclerView` and `intensitySeekBar`, so `initViews`
        // calls `initVisualItems` last.
        selectVisualItem(0);
    }

    /** Initialize intensity slider */
    private void initIntensitySlider() {
        intensitySeekBar = findViewById(R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        if (null != selectedLayer) {
            intensitySeekBar.setProgress(selectedLayer.getStrength());
        }

        intensityValueText = findViewById(R.id.tv_intensity_value);

        // A priority of -1 or -999 hides both the slider and the colors; `onTemplateSelected`
        // checks only -1.
        if (makeupConfig.getPriority() == -1 || makeupConfig.getPriority() == -999) {
            intensitySeekBar.setVisibility(View.GONE);
            colorsLayout.setVisibility(View.GONE);
        } else {
            intensitySeekBar.setVisibility(View.VISIBLE);
            colorsLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Initialize color list RecyclerView */
    private void initColorList() {
        colorRecyclerView = findViewById(R.id.feature_items_rv_colors);
        colorAdapter = new ColorAdapter(context);
        colorAdapter.loadCategory("Blush", true);
        colorAdapter.setOnColorSelectListener(this);
        colorRecyclerView.setAdapter(colorAdapter);
        // Selecting and scrolling wait until the list has a width. Until then the listener returns
        // true, lets the frame draw, and stays attached.
        final ViewTreeObserver observer = colorRecyclerView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (colorRecyclerView.getWidth() <= 0 || isFinishing()) {
                    return true;
                }
                // Once laid out, the listener removes itself so the selection runs once. Returning
                // false cancels this one draw, so the next frame shows the selection.
                colorRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                // With no layer or an empty layer name, nothing is selected (`NO_COLOR`, not
                // enabled).
                if (null != selectedLayer && !TextUtils.isEmpty(selectedLayer.getName())) {
                    int color = ImageUtils.parseColor(selectedLayer.getName());
                    colorAdapter.selectColor(color, selectedLayer.isEnabled());
                } else {
                    colorAdapter.selectColor(ImageFormat.NO_COLOR, false);
                }
                colorRecyclerView.smoothScrollToPosition(colorAdapter.getSelectedPosition());
                return false;
            }
        });
    }

    @Override
    public void onTemplateSelected(MakeupTemplateBean template, int position) {
        selectedTemplate = template;

        // The priority is set to the template id before the template is applied, so later pro
        // checks and `hasParamsChanged` see the new id.
        makeupConfig.setPriority(template.getId());
        MakeupModel.applyBlushTemplate(makeupConfig, template);

        if(template.getId()==-1){
            intensitySeekBar.setVisibility(View.GONE);
            colorsLayout.setVisibility(View.GONE);
        }else {
            colorsLayout.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.VISIBLE);
        }

        // Re-syncs the toggles, color list and slider from the first layer of the config the
        // template just filled.
        selectVisualItem(0);
        // A null map stops without rendering. An empty map renders at once. A non-empty map needs
        // network, then starts a download, and the loading dialog stays up until a render
        // finishes.
        HashMap<String, File> filesMap = StyleModel.parseStyleFile(template.getFileUrl());
        if (null == filesMap) {
            return;
        }
        if (filesMap.isEmpty()) {
            applyMakeup();
            return;
        }
        if (!HashUtil.isNetworkAvailable(context)) {
            ToastUtils.showToast(R.string.network_is_unavailable);
            return;
        }
        loadingDialog.show();
        // The download is tagged with the template id; for id 5 the tag is "blush_5".
        StyleModel.downloadFiles(filesMap, "blush_" + template.getId());
    }

    @Override
    public void onColorSelected(IndexedValue value, int type) {
        if (null == selectedLayer) {
            return;
        }
        // Non-subscribers on a pro template are sent to the subscription page, and the color stays
        // unchanged.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                && MakeupModel.isBlushPro(makeupConfig.getPriority())) {
            onProItemClicked();
            return;
        }
        // Type 0 clears the layer: no color, disabled, strength 0, slider hidden. Type 2 sets a
        // preset, taking its color from the value's index and its name from the text. Type 1 opens
        // the palette, and any other type is ignored.
        if (0 == type || 2 == type) {
            int color = ImageFormat.NO_COLOR;
            if (type == 0) {
                colorAdapter.selectColor(color, false);
                selectedLayer.setEnabled(false);
                selectedLayer.setName(ImageFormat.NO_NAME);
                intensitySeekBar.setVisibility(View.GONE);

                selectedLayer.setStrength(0);
            } else if (2 == type) {
                color = value.getIndex();
                colorAdapter.selectColor(color, false);
                selectedLayer.setName(value.getText());
                selectedLayer.setEnabled(false);
                intensitySeekBar.setVisibility(View.VISIBLE);
                intensitySeekBar.setProgress(selectedLayer.getStrength());
            }

            // Only the checked toggle gets the new fore color; `selectVisualItem` keeps exactly
            // one checked when both are visible.
            if (visualItem1.isChecked()) {
                visualItem1.setForeColorEx(color);
            } else if (visualItem2.isChecked()) {
                visualItem2.setForeColorEx(color);
            }

            applyMakeup();
        } else if (1 == type) {
            openColorPalette();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void applyDownloadStyleEvent(Placeholder placeholder) {
        if (null == selectedTemplate) {
            return;
        }
        applyMakeup();
    }

    @Override
    public void onProItemClicked() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 23)
                .build().navigateFrom(this);
    }

    /** Handle messages from the shared view model */
    private void onTypedPayload(TypedPayload payload) {
        // For -128 the value is an Integer color; OR-ing it with 0xFF000000 forces full alpha, so
        // 0x00E3313F becomes 0xFFE3313F. For -127 the feature panel comes back. Other types are
        // ignored.
        switch (payload.type) {
            case -128:
                applyColor((Integer) payload.value | 0xFF000000);
                break;
            case -127:
                showFeaturePanel();
                break;
        }
    }

    /** Apply selected color */
    private void applyColor(int color) {
        // A palette color is stored as a hex name and enabled, unlike presets from
        // `onColorSelected`, which stay disabled.
        colorAdapter.selectColor(color, true);
        selectedLayer.setName(ImageUtils.colorToHex(color));
        selectedLayer.setEnabled(true);
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setProgress(selectedLayer.getStrength());

        if (visualItem1.isChecked()) {
            visualItem1.setForeColorEx(color);
        } else if (visualItem2.isChecked()) {
            visualItem2.setForeColorEx(color);
        }
        applyMakeup();
    }

    /** Show feature panel */
    private void showFeaturePanel() {
        featurePanel.setVisibility(View.VISIBLE);
        colorBoardContainer.setVisibility(View.GONE);
    }

    public void openColorPalette() {
        // The palette is gated for every non-subscriber, not only on pro templates as the color
        // list is.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            onProItemClicked();
            return;
        }
        featurePanel.setVisibility(View.INVISIBLE);
        colorBoardContainer.setVisibility(View.VISIBLE);
        // The palette opens on red unless the layer name starts with '#', in which case that color
        // is parsed and used.
        int currentColor = Color.RED;
        if (!TextUtils.isEmpty(selectedLayer.getName()) && selectedLayer.getName().startsWith("#")) {
            currentColor = Color.parseColor(selectedLayer.getName());
        }
        ColorPaletteFragment fragment = ColorPaletteFragment.newInstance(currentColor, "Blush", "Blush", false);
        getSupportFragmentManager().beginTransaction().add(R.id.flyt_color_board_container, fragment, "colorPalette").commit();
    }

    private void selectVisualItem(int index) {
        // An index past the layer count is ignored and nothing changes.
        if (index >= makeupConfig.getLayers().size()) {
            return;
        }
        selectedLayer = makeupConfig.getLayers().get(index);

        colorAdapter.selectColor(ImageUtils.parseColor(selectedLayer.getName()), selectedLayer.isEnabled());
        colorRecyclerView.smoothScrollToPosition(colorAdapter.getSelectedPosition());
        intensitySeekBar.setProgress(selectedLayer.getStrength());

        // Toggle 1 always shows layer 0. Toggle 2 is shown only when there are at least two
        // layers, and then shows layer 1.
        visualItem1.setForeColorEx(ImageUtils.parseColor(makeupConfig.getLayers().get(0).getName()));
        if (makeupConfig.getLayers().size() > 1) {
            visualItem2.setVisibility(View.VISIBLE);
            visualItem2.setForeColorEx(ImageUtils.parseColor(makeupConfig.getLayers().get(1).getName()));
            if (index == 0) {
                visualItem1.setChecked(true);
                visualItem2.setChecked(false);
            } else {
                visualItem1.setChecked(false);
                visualItem2.setChecked(true);
            }

            // The slider is hidden for a cleared layer only in the two-layer branch; with one
            // layer its visibility is left as it was.
            if (selectedLayer.getName().equals(ImageFormat.NO_NAME)) {
                intensitySeekBar.setVisibility(View.GONE);
            } else {
                intensitySeekBar.setVisibility(View.VISIBLE);
            }
        } else {
            visualItem1.setChecked(true);
            visualItem2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(int vscrollID, int progress, int max, int min) {
        // While a pro template is locked for a non-subscriber, drags are neither shown nor stored,
        // so `selectedLayer` keeps its old strength.
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                && MakeupModel.isBlushPro(makeupConfig.getPriority())) {
            return;
        }
        intensityValueText.clearAnimation();
        intensityValueText.setVisibility(View.VISIBLE);
        intensityValueText.setText(String.valueOf(progress));
        if (null != selectedLayer) {
            // Only the strength is stored here; rendering waits for state 1 in `onStateChanged`.
            selectedLayer.setStrength(progress);
        }
    }

    @Override
    public void onStateChanged(int vscrollID, int state) {
        // State 1 fades the value label and renders. State 0 opens the subscription page when
        // locked, using request code 12.
        if (state == 1) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                    && MakeupModel.isBlushPro(makeupConfig.getPriority())) {
                return;
            }
            fadeOutText(intensityValueText);
            applyMakeup();
        } else if (state == 0) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                    && MakeupModel.isBlushPro(makeupConfig.getPriority())) {
                openSubscribe();
                return;
            }
        }
    }

    /** Apply current makeup parameters (using EffectPipeline) */
    private void applyMakeup() {
        // The dialog is dismissed by `ResultHandler` when the result message arrives.
        loadingDialog.show();
        // Before each run, the style JSON is rebuilt from the history entry's style data and the
        // current params, so the pipeline sees the latest layers.
        String styleData = MakeupStyleUtil.saveStyle(
                ImageHistory.getInstance().current().getStyleData(), blurParams);
        blurParams.setStyleJson(styleData);
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, blurParams, resultCallback);
    }

    /**
     * Static, and holds the activity only weakly, so a queued message does not keep a closed
     * activity in memory.
     */
    static class ResultHandler extends Handler {

        private final WeakReference<BlushActivity> activityRef;

        public ResultHandler(BlushActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BlushActivity activity = activityRef.get();
            // Results that arrive after the activity is finishing are dropped.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            // 261 is the code that `onEffectResult` sets.
            if (msg.what == 261) {
                activity.loadingDialog.dismiss();
                final RawImage image = (RawImage) msg.obj;
                // On a null image the dialog is already gone and the previous image stays on
                // screen.
                if (null == image) {
                    return;
                }
                // The old image is freed only if `isImageUnused` allows it and it is not the same
                // object as the new one, so the image about to be shown is never destroyed.
                if (activity.isImageUnused(activity.rawImage)
                        && activity.rawImage != image) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = image;
                activity.glImageView.updateForeTexture(activity.rawImage, 0);
            }
        }
    }

    private void onEffectResult(EffectPipeline.Result r) {
        // Posting through the handler moves the swap onto the main looper, whatever thread the
        // callback runs on.
        final Message message = resultHandler.obtainMessage();
        message.obj = r.image;
        message.what = 261;
        resultHandler.sendMessage(message);
    }

    @Override
    public void finish() {
        // Releasing before `super.finish()` covers every exit path: cancel, back, and confirm.
        release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // finish() has already released when the activity is finishing.
        if (!isFinishing()) {
            release();
        }
        super.onDestroy();
    }

    private void release() {
        // After a confirm the params belong to history and the image was released in
        // `confirmChanges`, so only unsaved edits are freed here.
        if (!applied) {
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }
            if (null != blurParams) {
                blurParams.release();
            }
        }
        // The `isRegistered` check makes a second `release` call harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog is up, for example during a render or a
        // download.
        if (loadingDialog.isShowing()) {
            return;
        }
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aciv_confirm:
                confirmChanges();
                break;
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.visual_item_1:
                selectVisualItem(0);
                break;
            case R.id.visual_item_2:
                selectVisualItem(1);
                break;
        }
    }

    /** Check if parameters changed */
    private boolean hasParamsChanged() {
        // Compares the working config with the current history entry: priority, layer count, then
        // each layer's name and strength. For example, equal names but strength 40 versus 60
        // counts as a change; the enabled flag is not compared.
        MakeupConfigBean selectableMakeup = ImageHistory.getInstance().current().getMakeupConfig();
        if (selectableMakeup.getPriority() != makeupConfig.getPriority()) {
            return true;
        }
        if (selectableMakeup.getLayers().size() != makeupConfig.getLayers().size()) {
            return true;
        }
        for (int i = 0; i < selectableMakeup.getLayers().size(); i++) {
            MakeupConfigBean.MakeupLayerBean layer1 = selectableMakeup.getLayers().get(i);
            MakeupConfigBean.MakeupLayerBean layer2 = makeupConfig.getLayers().get(i);
            if (!layer1.getName().equals(layer2.getName()) || layer1.getStrength() != layer2.getStrength()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when offline, a template has been chosen, and that template lists files to fetch.
     */
    private boolean isTemplateUnavailable() {
        if (HashUtil.isNetworkAvailable(context)) {
            return false;
        }
        if (null == selectedTemplate) {
            return false;
        }
        HashMap<String, File> filesMap = StyleModel.parseStyleFile(selectedTemplate.getFileUrl());
        return null != filesMap && !filesMap.isEmpty();
    }

    /** Confirm current changes */
    private void confirmChanges() {
        // With nothing changed, or with files that cannot be fetched, the page just closes and
        // `release` frees the params.
        if (!hasParamsChanged() || isTemplateUnavailable()) {
            finish();
            return;
        }
        // Setting `applied` before `finish` keeps `release` from freeing the params pushed below.
        applied = true;
        // The style type is set to -999 before the params go into history.
        blurParams.setStyleType(-999);
        ImageHistory.getInstance().push(blurParams);
        releaseImage(rawImage);
        EffectPipeline.getInstance().release();
        setResult(RESULT_OK);
        finish();
    }

    /** Open subscription page */
    public void openSubscribe() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withRequestCode(12)
                .withInt("extra_from_where", 23)
                .build().navigateFrom(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning without a subscription resets the slider to the stored strength, undoing a
        // drag that `onProgressChanged` refused to store.
        if (requestCode == 12) {
            if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
                return;
            }
            intensitySeekBar.setProgress(selectedLayer.getStrength());
        }
    }

}
