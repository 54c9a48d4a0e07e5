/*
 * Edits the eyebrows of the current photo: a template list, a colour row with a palette, and two
 * sliders all write into makeupParams, the eyebrow part of a BlurParams copy of the current
 * ImageHistory entry. Each applied change runs the pipeline's doMakeup step, whose callback posts
 * the new RawImage as message 261 to a main-looper handler that closes the loading dialog and
 * swaps the image into the GL view. Templates with style files start a download, and a Placeholder
 * event received over EventBus reruns the makeup once a template is chosen. Confirm pushes the
 * session onto the history only when the parameters differ from the current entry; otherwise
 * release destroys the session and the unsaved image.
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

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import toast.ToastUtils;

import com.SelneTix.tools.HashUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupParamBean;
import com.jalsario.ai.photo.feature.edit.bean.makeuptool.MakeupTemplateBean;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.colorpalette.ColorPaletteFragment;
import app.base.GLImageActivity;
import app.config.MakeupEngine;
import app.config.TemplateViewModel;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.makeup.Placeholder;
import app.makeup.IndexedValue;
import app.makeup.TypedPayload;
import app.makeup.adapter.ColorAdapter;
import app.makeup.adapter.MakeupTemplateAdapter;
import app.makeup.bridge.MakeupModel;
import app.makeup.bridge.MakeupStyleUtil;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import app.state.ImageFormat;

import common.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import params.BlurParams;

import style2.StyleModel;

import listener.SeekBarLayoutListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/feature/photo/eyebrows")
public class EyebrowsActivity extends GLImageActivity
        implements SeekBarLayoutListener, MakeupTemplateAdapter.MakeupSelectListener, ColorAdapter.ColorSelectListener {
    /**
     * Working copy of the current history entry; pushed to ImageHistory on confirm, destroyed in
     * release otherwise.
     */
    private BlurParams makeupSession;
    /**
     * Eyebrow settings inside makeupSession, edited in place by every control.
     */
    private MakeupParamBean makeupParams;

    private RawImage rawImage;

    private ViewGroup extraLayout;
    private ViewGroup colorsLayout;
    /**
     * Hosts the palette fragment; shown in place of extraLayout while a colour is picked.
     */
    private ViewGroup colorBoardContainer;

    private ColorAdapter colorAdapter;
    private SmoothRecyclerView colorRecycler;

    private SimpleLoadingDialog loadingDialog;
    private EyebrowsHandler handler;
    protected GLImageView touchView;
    /**
     * The first slider drives intensity, shown as shade; the second drives type, shown as shaping.
     */
    private VerticalSeekBarExLayout intensitySeekBar1, intensitySeekBar2;

    private TextView intensityValueView;        // 强度值数字
    private TextView intensityDescView;         // 强度描述文字

    /**
     * Set by confirmEdit so release leaves the image and session handed to the history intact.
     */
    private boolean saved = false;
    /**
     * Null until a template is picked, which makes the download event a no-op.
     */
    private MakeupTemplateBean selectedTemplate;

    /**
     * Commits only when a parameter differs from the current history entry and
     * hasDownloadedTemplate is false: the session gets status -999 and is pushed, the shown image
     * and the pipeline are released, and RESULT_OK is set. Finish runs in every case, so an
     * unchanged edit closes without a result.
     */
    private void confirmEdit() {
        if (hasChanged() && !hasDownloadedTemplate()) {
            saved = true;
            makeupSession.setStatus(-999);
            ImageHistory.getInstance().push(makeupSession);
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Shows the loading dialog, which the handler closes when the result arrives, merges the
     * current history entry's makeup style with this session through saveStyle, stores it on the
     * session and runs doMakeup with colorCallback.
     */
    private void applyMakeup() {
        loadingDialog.show();
        String faceS = ImageHistory.getInstance().current().getMakeupStyle();
        String finalS = MakeupStyleUtil.saveStyle(faceS, makeupSession);
        makeupSession.setMakeupStyle(finalS);
        EffectPipeline.getInstance().runStep(
                EffectPipeline.Step.doMakeup, null, makeupSession, colorCallback);
    }

    /**
     * Restores the tool panel and hides the palette container; used when the palette reports type
     * -127.
     */
    private void showExtraLayout() {
        extraLayout.setVisibility(View.VISIBLE);
        colorBoardContainer.setVisibility(View.GONE);
    }

    private void initColorList() {
        colorRecycler = findViewById(R.id.feature_items_rv_colors);
        colorAdapter = new ColorAdapter(context);
        colorAdapter.loadCategory("Eyebrow", false);
        colorAdapter.setOnColorSelectListener(this);
        colorRecycler.setAdapter(colorAdapter);
        // The initial selection waits for a pre-draw with a non-zero width, so the scroll to the
        // selected colour runs after the list has been laid out.
        ViewTreeObserver vto = colorRecycler.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (colorRecycler.getWidth() > 0 && !isFinishing()) {
                    // Removes itself so this runs once; returning false skips this frame, while
                    // true lets frames draw until the width is known.
                    colorRecycler.getViewTreeObserver().removeOnPreDrawListener(this);

                    // A stored colour is selected with the stored enabled flag; an empty colour
                    // selects the default colour with enabled false.
                    if (!TextUtils.isEmpty(makeupParams.getColor())) {
                        int color = ImageUtils.parseColor(makeupParams.getColor());
                        colorAdapter.selectColor(color, makeupParams.isEnable());
                    } else {
                        colorAdapter.selectColor(ImageFormat.DEFAULT_COLOR, false);
                    }
                    colorRecycler.smoothScrollToPosition(colorAdapter.getSelectedPosition());
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Receives every doMakeup result and forwards it to onMakeupResult.
     */
    private final ResultCallback<EffectPipeline.Result> colorCallback = result -> onMakeupResult(result);


    /**
     * Palette events arrive as TypedPayload values on the TemplateViewModel's liveData and go to
     * onStyleEvent.
     */
    private void observeColorEvents() {
        TemplateViewModel viewModel = new ViewModelProvider(this).get(TemplateViewModel.class);
        viewModel.liveData.observe(this, result -> onStyleEvent(result));
    }

    /**
     * Restores both sliders from the stored parameters; colorsLayout must already be found because
     * it is toggled here.
     */
    private void initIntensitySeekBars() {
        intensitySeekBar1 = findViewById(R.id.vhsb_intensity_1);
        intensitySeekBar1.setSeekBarLayoutListener(this);
        intensitySeekBar1.setProgress(makeupParams.getIntensity());

        intensitySeekBar2 = findViewById(R.id.vhsb_intensity_2);
        intensitySeekBar2.setSeekBarLayoutListener(this);
        intensitySeekBar2.setProgress(makeupParams.getType());

        intensityValueView = findViewById(R.id.tv_intensity_value);
        intensityDescView = findViewById(R.id.tv_intensity_desc);

        // Index -1 or -999 hides both sliders and the colour row; any other index shows them.
        if (makeupParams.getIndex() == -1 || makeupParams.getIndex() == -999) {
            intensitySeekBar1.setVisibility(View.GONE);
            intensitySeekBar2.setVisibility(View.GONE);
            colorsLayout.setVisibility(View.GONE);
        } else {
            intensitySeekBar1.setVisibility(View.VISIBLE);
            intensitySeekBar2.setVisibility(View.VISIBLE);
            colorsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initTemplateList() {
        // Change animations are turned off so rebinding the selected item does not cross-fade;
        // requireNonNull fails fast if the list has no item animator.
        SmoothRecyclerView rv = findViewById(R.id.feature_items_rv_template);

        ((SimpleItemAnimator) Objects.requireNonNull(rv.getItemAnimator())).setSupportsChangeAnimations(false);
        MakeupTemplateAdapter adapter = new MakeupTemplateAdapter(rv);
        adapter.setSelectedId(makeupParams.getIndex());
        adapter.setOnMakeupListener(this);
        List<MakeupTemplateBean> list = MakeupModel.getEyebrowTemplates();
        adapter.setItems(list);

        // Scrolls to the position of the stored template id.
        int pos = MakeupModel.indexOfEyebrowId(makeupParams.getIndex());
        rv.smoothScrollToPosition(pos);

        ImageUtils.applyDefaultSpacing(rv);
    }

    /**
     * Compares index, colour, intensity and type with the current history entry; any single
     * difference counts as a change.
     */
    private boolean hasChanged() {
        MakeupParamBean lastParams = ImageHistory.getInstance().current().getEyebrowParams();
        return lastParams.getIndex() != makeupParams.getIndex()
                || !lastParams.getColor().equals(makeupParams.getColor())
                || lastParams.getIntensity() != makeupParams.getIntensity()
                || lastParams.getType() != makeupParams.getType();
    }

    /**
     * True only when the device is offline, a template has been picked and its style file parses
     * to a non-empty file map; confirmEdit then skips saving.
     */
    private boolean hasDownloadedTemplate() {
        if (!HashUtil.isNetworkAvailable(context)
                && selectedTemplate != null) {
            HashMap<String, File> map = StyleModel.parseStyleFile(selectedTemplate.getFileUrl());
            return map != null && !map.isEmpty();
        } else {
            return false;
        }
    }

    private void onStyleEvent(TypedPayload payload) {
        // -128 carries a picked colour, -127 closes the colour board
        if (payload.type == -128) {
            // ORs in an opaque alpha byte before applying, e.g. a value of 0x3366CC becomes
            // 0xFF3366CC.
            int color = 0xFF000000 | ((int) payload.value);
            applyColor(color);
        } else if (payload.type == -127) {
            showExtraLayout();
        }
    }

    /**
     * Wraps the result as message 261 for the main-looper handler; a null image still reaches it,
     * and it then only closes the dialog.
     */
    private void onMakeupResult(EffectPipeline.Result result) {
        Message msg = handler.obtainMessage();
        msg.obj = result.image;
        msg.what = 261;
        handler.sendMessage(msg);
    }

    /**
     * Stores the palette colour as hex, marks colour enabled, shows the shade slider with its
     * stored value and re-renders.
     */
    private void applyColor(int color) {
        colorAdapter.selectColor(color, true);
        makeupParams.setColor(ImageUtils.colorToHex(color));
        makeupParams.setEnable(true);

        intensitySeekBar1.setVisibility(View.VISIBLE);
        intensitySeekBar1.setProgress(makeupParams.getIntensity());

        applyMakeup();
    }


    /**
     * Without a confirmed save, the image is destroyed when isImageUnused allows and the session
     * is destroyed. EventBus unregistration is guarded by isRegistered, so repeat calls or an
     * early finish that never registered skip it.
     */
    private void release() {
        if (!saved) {
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }
            if (makeupSession != null) {
                makeupSession.destroy();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only records the value and updates the floating labels while dragging; the render happens in
     * onStateChanged. For non-subscribers on a pro template the params stay untouched.
     */
    @Override
    public void onProgressChanged(int viewId, int progress, int min, int max) {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                && MakeupModel.isEyebrowPro(makeupParams.getIndex())) {
            return;
        }
        intensityValueView.clearAnimation();
        intensityValueView.setVisibility(View.VISIBLE);
        intensityDescView.setVisibility(View.VISIBLE);
        intensityValueView.setText(String.valueOf(progress));
        // The first slider sets intensity; any other id sets type.
        if (viewId == R.id.vhsb_intensity_1) {
            intensityDescView.setText(R.string.shade);
            makeupParams.setIntensity(progress);
        } else {
            intensityDescView.setText(R.string.shaping);
            makeupParams.setType(progress);
        }
    }

    /**
     * Uses request code 12 so onActivityResult can reset the sliders on return.
     */
    public void openSubscribe() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withRequestCode(12)
                .withInt("extra_from_where", 22)
                .build()
                .navigateFrom(this);
    }

    /**
     * Builds the session only when a face session exists and a face was detected; otherwise
     * finishes, and initViews repeats the check to skip its setup.
     */
    protected void initData() {
        if (MakeupEngine.faceSession != null && MakeupEngine.hasFaceDetected()) {
            makeupSession = new BlurParams(ImageHistory.getInstance().current());
            makeupParams = makeupSession.getEyebrowParams();
            loadingDialog = new SimpleLoadingDialog(context);
            handler = new EyebrowsHandler(this);
            // Lets applyDownloadStyleEvent receive events; release unregisters.
            EventBus.getDefault().register(this);
        } else {
            finish();
        }
    }

    /**
     * Records the template and applies its defaults to makeupParams; id -1 hides both sliders and
     * the colour row, any other id restores them and re-selects the template's colour.
     */
    @Override
    public void onTemplateSelected(MakeupTemplateBean style, int position) {
        selectedTemplate = style;
        makeupParams.setIndex(style.getId());
        MakeupModel.applyEyebrowTemplate(makeupParams, style);

        if (style.getId() == -1) {
            intensitySeekBar1.setVisibility(View.GONE);
            intensitySeekBar2.setVisibility(View.GONE);
            colorsLayout.setVisibility(View.GONE);
        } else {
            colorsLayout.setVisibility(View.VISIBLE);
            intensitySeekBar1.setVisibility(View.VISIBLE);
            intensitySeekBar1.setProgress(makeupParams.getIntensity());
            intensitySeekBar2.setVisibility(View.VISIBLE);
            intensitySeekBar2.setProgress(makeupParams.getType());
            colorAdapter.selectColor(ImageUtils.parseColor(makeupParams.getColor()), makeupParams.isEnable());
            colorRecycler.smoothScrollToPosition(colorAdapter.getSelectedPosition());
        }

        // The parsed map decides the next step: null stops without rendering, an empty map renders
        // at once, and a non-empty map starts a download under eyebrow_<id> when online or shows a
        // network toast when offline.
        HashMap<String, File> platformStyleMap = StyleModel.parseStyleFile(style.getFileUrl());
        if (platformStyleMap == null) {
            return;
        }

        if (platformStyleMap.isEmpty()) {
            applyMakeup();
        } else {
            if (!HashUtil.isNetworkAvailable(context)) {
                ToastUtils.show(R.string.network_is_unavailable);
            } else {
                // The dialog stays open until a later render's result reaches the handler.
                loadingDialog.show();
                String id = "eyebrow_" + style.getId();
                StyleModel.downloadFiles(platformStyleMap, id);
            }
        }

    }

    /**
     * Order matters: the template list and sliders read makeupParams from initData, and
     * colorsLayout must be found before initIntensitySeekBars toggles it.
     */
    protected void initViews() {
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }
        ImageView imageView = findViewById(R.id.iv_original);
        touchView = findViewById(R.id.edit_touchView);
        bindImageView(touchView, imageView);

        TextView titleView = findViewById(R.id.actv_name);
        titleView.setText(R.string.edit_feature_eyebrows);

        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        extraLayout = findViewById(R.id.clyt_feature_extra);
        colorsLayout = findViewById(R.id.llyt_colors_layout);
        colorBoardContainer = findViewById(R.id.flyt_color_board_container);

        initTemplateList();
        initIntensitySeekBars();
        observeColorEvents();
        initColorList();
        attachTouchToggle(R.id.aciv_compare, imageView, findViewById(R.id.v_mask));
    }


    /**
     * Non-subscribers on a pro template are sent to subscribe. Position 0 clears the colour and
     * hides both sliders; position 2 uses the item's index as the colour and its text as the
     * stored value, leaving colour disabled; both re-render. Position 1 opens the palette and
     * other positions are ignored.
     */
    @Override
    public void onColorSelected(IndexedValue model, int position) {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                && MakeupModel.isEyebrowPro(makeupParams.getIndex())) {
            onProItemClicked();
            return;
        }
        if (position == 0 || 2 == position) {
            int defaultColor = ImageFormat.DEFAULT_COLOR;
            if (position == 0) {
                colorAdapter.selectColor(defaultColor, false);
                makeupParams.setEnable(false);
                makeupParams.setColor("");

                intensitySeekBar1.setVisibility(View.GONE);
                intensitySeekBar2.setVisibility(View.GONE);
            } else {
                int currentColor = model.getIndex();
                colorAdapter.selectColor(currentColor, false);

                makeupParams.setColor(model.getText());
                makeupParams.setEnable(false);

                intensitySeekBar1.setVisibility(View.VISIBLE);
                intensitySeekBar1.setProgress(makeupParams.getIntensity());
            }
            applyMakeup();
        } else if (1 == position) {
            showColorPalette();
        }
    }

    /**
     * Runs on the main thread; ignored until a template has been chosen, otherwise renders with
     * the current parameters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void applyDownloadStyleEvent(Placeholder event) {
        if (selectedTemplate == null) {
            return;
        }
        applyMakeup();
    }

    @Override
    public void onProItemClicked() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 22)
                .build()
                .navigateFrom(this);
    }

    /**
     * For subscribers only. extraLayout becomes INVISIBLE so it keeps its space, and the palette
     * starts from the stored colour when it is a #-prefixed string, else opaque black.
     */
    public void showColorPalette() {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            onProItemClicked();
            return;
        }
        extraLayout.setVisibility(View.INVISIBLE);
        colorBoardContainer.setVisibility(View.VISIBLE);
        int originalColor;
        if (!TextUtils.isEmpty(makeupParams.getColor())
                && makeupParams.getColor().startsWith("#")) {
            originalColor = Color.parseColor(makeupParams.getColor());
        } else {
            originalColor = 0xFF000000;
        }
        ColorPaletteFragment fragment = ColorPaletteFragment.newInstance(
                originalColor, "Eyebrow", "Eyebrow", false);
        getSupportFragmentManager().beginTransaction().add(
                R.id.flyt_color_board_container,
                fragment, "colorPalette").commit();
    }

    /**
     * Releasing before super.finish lets the saved flag decide whether the image and session are
     * destroyed.
     */
    @Override
    public void finish() {
        release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // When destroyed without finishing, finish never ran, so release runs here instead.
        if (!isFinishing()) {
            release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the subscription screen still unsubscribed: the sliders are reset to the
        // stored values, discarding any drag that onProgressChanged refused to record.
        if (requestCode == 12) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
                intensitySeekBar1.setProgress(makeupParams.getIntensity());
                intensitySeekBar2.setProgress(makeupParams.getType());
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog shows, i.e. between starting a render or
        // download and the handler's result.
        if (loadingDialog.isShowing()) {
            return;
        }
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Cancel closes without a result; confirm may save first.
        switch (v.getId()) {
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.aciv_confirm:
                confirmEdit();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyebrows);
        initData();
        initViews();
    }

    /**
     * Value 1 fades the labels and renders the recorded settings; value 0 sends non-subscribers on
     * a pro template to subscribe. Such users never trigger a render here.
     */
    @Override
    public void onStateChanged(int viewId, int value) {
        if (value == 1) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                    && MakeupModel.isEyebrowPro(makeupParams.getIndex())) {
                return;
            }
            fadeOutText(intensityValueView);
            fadeOutText(intensityDescView);
            applyMakeup();
        } else if (value == 0) {
            if (!SubscriptionManager.INSTANCE.isSubscribing(context)
                    && MakeupModel.isEyebrowPro(makeupParams.getIndex())) {
                openSubscribe();
            }
        }
    }

    /**
     * Main-looper handler holding the activity weakly; results for a finishing or collected
     * activity are dropped.
     */
    static class EyebrowsHandler extends Handler {
        private final WeakReference<EyebrowsActivity> activityRef;

        public EyebrowsHandler(EyebrowsActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EyebrowsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 261) {
                // The dialog is closed before the null check, so a null result still unblocks the
                // screen.
                activity.loadingDialog.dismiss();

                RawImage newImage = (RawImage) msg.obj;
                if (newImage == null) {
                    return;
                }
                // The old image is destroyed only if isImageUnused allows it and it is not the
                // incoming one, which is then passed to updateForeTexture.
                if (activity.isImageUnused(activity.rawImage) && activity.rawImage != newImage) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = newImage;
                activity.touchView.updateForeTexture(newImage, 0);
            }
        }
    }
}
