/*
 * Lets the user choose a background for the current photo from a tabbed item list, a color palette
 * or a gallery image, tune two intensity sliders, and either commit the result to the edit history
 * or discard it. initData builds an editable BlurParams from ImageHistory's current entry, and
 * each choice updates its MediaItem background before refreshPreview starts a render on a worker
 * thread. The pipeline callback posts the rendered RawImage through ActivityHandler to the main
 * thread, which shows it in the GLImageView and frees the previous image. Confirm pushes the
 * session to ImageHistory. Every finish first runs release, which, unless saved is set, frees the
 * session and the shown image when that image is unused and still owned.
 */
package com.jalsario.ai.photo.feature.edit.visual.background;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.background.BGGroupData;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.videos.widgets.hintseekbar.HintSeekBar;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.ai.photo.widgets.tabbar.EditTabBarLayout;
import com.jalsario.ai.photo.widgets.tabbar.TabBarBuilder;

import background.BackgroundAdapter;

import app.base.GLImageActivity;

import app.permission.SubscriptionManager;

import app.analytics.AnalyticsTracker;
import common.ResultCallback;

import app.imageutil.ImageCrop;

import app.makeup.IndexedValue;
import app.makeup.TypedPayload;

import app.loading.SimpleLoadingDialog;

import app.config.MakeupEngine;
import app.config.TemplateViewModel;

import app.image.ImageUtils;

import app.edit.BackgroundGroup;
import app.edit.MediaItem;
import app.edit.TaggedValue;

import photo.background.BackgroundModel;

import app.colorpalette.ColorPaletteFragment;

import params.BlurParams;

import app.engine.EffectPipeline;
import app.engine.ImageHistory;

import app.route.Router;

import toast.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * Background replacement editor: applies template, color or album backgrounds
 * to the current photo and adjusts their intensity.
 */
@Route(path = "/feature/photo/background")
public class BackgroundActivity extends GLImageActivity implements BackgroundAdapter.SelectionListener,
        HintSeekBar.OnProgressChangeListener {

    /**
     * Image currently shown in glView; ActivityHandler replaces it with each render result.
     */
    private RawImage rawImage;
    /**
     * Working copy of the current history entry; hasChanges compares it field by field against
     * ImageHistory's current entry.
     */
    private BlurParams editSession;
    /**
     * onTrackingStopped tells the bars apart by identity with this one; any other bar writes
     * intensity2.
     */
    private HintSeekBar intensityBar1;
    private HintSeekBar intensityBar2;
    private BackgroundAdapter listAdapter;
    private GLImageView glView;

    private EditTabBarLayout editTabBar;
    private List<BGGroupData> groupDataList;
    private BackgroundModel backgroundManager;
    /**
     * Taken from editSession in initData; handleResult, applyColor and gallery results write the
     * user's choice into it.
     */
    private MediaItem background;
    private SimpleLoadingDialog loadingDialog;

    /**
     * Set only by confirmEdit after the session is pushed to history, so release then leaves the
     * session and image alone.
     */
    private boolean saved = false;
    /**
     * Set when the manual screen returns OK; cancel and back then report a result instead of only
     * finishing.
     */
    private boolean manualEdited = false;

    /**
     * Read from the "background_type" extra, default 1; value 2 changes the category list and the
     * first list shown, and any value other than 1 changes the subscribe source to 19.
     */
    private int backgroundType = 1;

    private ViewGroup templatesLayout;
    private ViewGroup adjustLayout;
    private ViewGroup extraLayout;
    private ViewGroup colorBoardLayout;

    private ActivityHandler handler;

    /**
     * Cleared by commitResult after releaseImage, so release skips destroyData on the same image.
     */
    private boolean ownsRawImage = true;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // After a manual edit the caller still gets a result before the screen closes.
            case R.id.aciv_bottom_cancel:
                if (manualEdited) {
                    returnAfterManualEdit();
                }
                finish();
                break;

            case R.id.aciv_bottom_confirm:
                confirmEdit();
                break;
            case R.id.iv_manual_edit:
                openManualEdit();
                break;
        }
    }

    private void openManualEdit() {
        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_background_submenu_click), getString(R.string.param_button_name),
                getString(R.string.value_background_adjust_manual));
        new Router.Builder("/feature/photo/manualbackground")
                .setRequestCode(7)
                .build()
                .navigate(this);
        overridePendingTransition(0, 0);
    }

    private void confirmEdit() {
        // The session is pushed only when something differs and the choice can be rendered
        // offline; otherwise a manual edit alone still returns OK through commitResult.
        if (hasChanges() && !isOfflineUnavailable()) {
            // Must be true before finish, because finish runs release, which would otherwise free
            // the session just pushed.
            saved = true;

            ImageHistory.getInstance().push(editSession);
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        } else if (manualEdited) {
            commitResult();
        }
        finish();
    }

    private void updateSeekBar() {
        // Toggles intensity2 between 20 and 0 when moving to or from selectedIndex 4: at 0 with
        // index 2 it becomes 20, at 20 with index 4 it becomes 0; any other value, e.g. 35, is
        // kept.
        if (editSession.getIntensity2() == 0 && background.selectedIndex != 4) {
            editSession.setIntensity2(20);
            intensityBar2.setProgress(editSession.getIntensity2());
        } else if (editSession.getIntensity2() == 20 && background.selectedIndex == 4) {
            editSession.setIntensity2(0);
            intensityBar2.setProgress(editSession.getIntensity2());
        }
    }

    private void handleResult(TaggedValue<MediaItem> taggedResult) {
        // Tag index 12 is gated by subscription before anything else. selectedIndex 1 and 3 open
        // the palette or gallery without touching the current background.
        if (12 == taggedResult.index && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        MediaItem result = taggedResult.value;
        if (1 == result.selectedIndex) {
            showColorPalette();
            return;
        }
        if (3 == result.selectedIndex) {
            openGallery();
            return;
        }

        // From here the selection is adopted; tag index 5 stops right after copying, with no
        // render.
        background.copyFrom(result);
        if (5 == taggedResult.index){
            return;
        }

        // Indices 2 and 4 render at once, 0 and 5 go through the pro and download checks below,
        // and other indices are only copied.
        switch (background.selectedIndex) {
            case 2:
            case 4:
                refreshPreview();
                return;
            case 0:
            case 5:
                break;
            default:
                return;
        }

        if (background.pro && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
        } else if (BackgroundModel.isDownloaded(background)) {
            refreshPreview();
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            // The dialog stays up until dismissLoading, which runs on download failure or when a
            // render result arrives.
            showLoading();
            backgroundManager.downloadItem(background);
        } else {
            ToastUtils.show(R.string.network_is_unavailable);
        }
    }

    private void returnAfterManualEdit() {
        // With other changes pending, the image and pipeline are kept and the caller is told the
        // mask changed; without them, commitResult releases both first.
        if (hasChanges()) {
            Intent intent = new Intent();
            intent.putExtra("extra_mask_change", true);
            setResult(RESULT_OK, intent);
        } else {
            commitResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a render or download shows the dialog.
        if (loadingDialog.isShowing()) {
            return;
        }
        if (manualEdited) {
            returnAfterManualEdit();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 4 comes from openGallery and 7 from openManualEdit. A null item from
            // getOrAddAlbum leaves the current background as it was.
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    String fileName = data.getStringExtra("extra_file_name");
                    MediaItem item = backgroundManager.getOrAddAlbum(fileName, fileName);
                    if (item == null) {
                        return;
                    }
                    // The album cache is cleared before the album group's items are read again.
                    backgroundManager.clearAlbumCache();
                    background.copyFrom(item);
                    // Switching the session to the album group keeps the stored category in line
                    // with the list being shown.
                    editSession.setCategory(BackgroundModel.ALBUM_GROUP_ID);
                    listAdapter.setSelectedId(background.id);
                    listAdapter.setItems(backgroundManager.getItems(context, groupDataList, BackgroundModel.ALBUM_GROUP_ID));
                    refreshPreview();
                }
                break;

            case 7:
                if (RESULT_OK == resultCode) {
                    // The manually edited mask is rendered again, and the flag changes how cancel
                    // and back close the screen.
                    onManualEditReturned();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_background);
        // initData must run first: initViews reads editSession, background and groupDataList.
        initData();
        initViews();
    }

    @Override
    public void onTrackingStarted(HintSeekBar seekBar, int progress) {

    }

    @Override
    public String formatProgress(HintSeekBar seekBar, int progress) {
        return null;
    }

    protected void initData() {
        // Without a face session nothing is set up; initViews makes the same check so it never
        // reads the unset fields.
        if (null == MakeupEngine.faceSession) {
            finish();
            return;
        }

        editSession = new BlurParams(ImageHistory.getInstance().current());
        background = editSession.getBackground();

        backgroundType = getIntent().getIntExtra("background_type", 1);

        handler = new ActivityHandler(this);
        backgroundManager = new BackgroundModel(this);
        loadingDialog = new SimpleLoadingDialog(this);

        // The background directory is created before loadData and any download can use it.
        final File backgroundDir = new File(BackgroundModel.getBackgroundDir());
        if (!backgroundDir.exists()) {
            backgroundDir.mkdirs();
        }

        backgroundManager.loadData(context);
        groupDataList = backgroundManager.getGroups();

        observeViewModel();
    }

    private void initIntensityBars() {
        intensityBar1 = findViewById(R.id.seekbar1_intensity);
        intensityBar1.setProgress(editSession.getIntensity1());
        intensityBar2 = findViewById(R.id.seekbar2_intensity);
        intensityBar2.setProgress(editSession.getIntensity2());
        intensityBar1.setOnProgressChangeListener(this);
        intensityBar2.setOnProgressChangeListener(this);
    }

    protected void initViews() {
        if (null == MakeupEngine.faceSession) {
            return;
        }

        final ImageView human = findViewById(R.id.iv_original);
        glView = findViewById(R.id.edit_touchView);
        bindImageView(glView, human);

        findViewById(R.id.aciv_bottom_cancel).setOnClickListener(this);
        findViewById(R.id.aciv_bottom_confirm).setOnClickListener(this);
        // The manual edit button is shown and wired only when ImageCrop.needsCrop is false for the
        // session's source data.
        if (ImageCrop.needsCrop(editSession.getSourceData())) {
            findViewById(R.id.iv_manual_edit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_manual_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_manual_edit).setOnClickListener(this);
        }

        extraLayout = findViewById(R.id.clyt_feature_extra);
        colorBoardLayout = findViewById(R.id.flyt_color_board_container);

        initRadioGroup();
        initIntensityBars();
        // The tab bar must be found before initRecyclerView, which attaches the tabs to
        // editTabBar.
        initTabBarLayout();
        initRecyclerView();

        // The compare control toggles the original view and the mask.
        attachTouchToggle(R.id.aciv_compare, human, findViewById(R.id.v_mask));
    }

    private void initTabBarLayout() {
        editTabBar = findViewById(R.id.edit_up_tablayout);
        editTabBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets frames draw while the bar has no width yet; once it has, the
                // session's category tab is selected once, the listener removes itself, and that
                // one frame is skipped.
                if (editTabBar.getWidth() <= 0 || isFinishing()) {
                    return true;
                }

                editTabBar.selectTabByTitle(editSession.getCategory());
                editTabBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void observeViewModel() {
        TemplateViewModel viewModel = new ViewModelProvider(this).get(TemplateViewModel.class);
        // Messages from the activity-scoped view model go to onMakeupMessage.
        viewModel.liveData.observe(this, BackgroundActivity.this::onMakeupMessage);
    }

    private void initRadioGroup() {
        templatesLayout = findViewById(R.id.llyt_background_templates);
        adjustLayout = findViewById(R.id.llyt_background_adjust);

        NestRadioGroup radioGroup = findViewById(R.id.rg_group);
        radioGroup.setOnCheckedChangeListener(BackgroundActivity.this::onRadioChecked);
    }

    private void initRecyclerView() {
        SmoothRecyclerView recyclerView = findViewById(R.id.feature_items_rv);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        ImageUtils.applyDefaultSpacing(recyclerView);

        // backgroundType 2 both changes the category list and makes the first group's items the
        // initial list instead of the session's category.
        List<BackgroundGroup> tabs = backgroundManager.getCategories(context, groupDataList, backgroundType == 2);
        initTabs(tabs);
        listAdapter = new BackgroundAdapter(recyclerView);
        listAdapter.setSelectedId(background.id);

        if (backgroundType == 2) {
            listAdapter.setItems(backgroundManager.getItems(context, groupDataList, String.valueOf(groupDataList.get(0).categoryCode)));
        } else {
            listAdapter.setItems(backgroundManager.getItems(context, groupDataList, editSession.getCategory()));
        }

        // The "original" item keeps the initial scroll position; other items are scrolled to their
        // index within the session's category.
        if (!background.id.equals("original")) {
            recyclerView.scrollToPosition(backgroundManager.findItemIndex(background.id, editSession.getCategory()));
        }
        listAdapter.listener = this;
    }

    private void initTabs(List<BackgroundGroup> tabs) {
        new TabBarBuilder().setItems(tabs).setLinearContainer(true)
                .setListener(new TabBarBuilder.TabBarListener<BackgroundGroup>() {
                    @Override
                    public void onTabClicked(BackgroundGroup item) {

                    }

                    @Override
                    public void onTabSelected(BackgroundGroup item) {
                        // A selected tab becomes the session's category and reloads the list; only
                        // the album tab is logged.
                        if (item != null && groupDataList != null) {
                            String type = item.getPath();
                            if (!TextUtils.isEmpty(item.getPath()) && type.equals(BackgroundModel.ALBUM_GROUP_ID)) {
                                AnalyticsTracker.getInstance().logEvent(getString(R.string.event_background_submenu_click), getString(R.string.param_button_name),
                                        getString(R.string.value_background_album));
                            }

                            editSession.setCategory(type);
                            listAdapter.setItems(backgroundManager.getItems(context, groupDataList, type));
                        }
                    }
                }).attachTo(editTabBar);
    }

    private void onRadioChecked(NestRadioGroup radioGroup, int id) {
        if (id == R.id.rb_template) {
            templatesLayout.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
        } else {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_background_submenu_click), getString(R.string.param_button_name),
                    getString(R.string.value_background_adjust));
            templatesLayout.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasChanges() {
        final BlurParams original = ImageHistory.getInstance().current();
        // Color counts only for selectedIndex 1: picking a new palette color keeps id NO_COLOR_ID
        // and index 1, so only the last clause reports the change.
        return !background.id.equals(original.getBackground().id)
                || background.selectedIndex != original.getBackground().selectedIndex
                || editSession.getIntensity1() != original.getIntensity1()
                || editSession.getIntensity2() != original.getIntensity2()
                || (background.selectedIndex == 1 && background.getColor() != original.getBackground().getColor());
    }

    private boolean isOfflineUnavailable() {
        // True only when offline, selectedIndex is 0 and the item is not downloaded yet;
        // confirmEdit then skips the push.
        return !NetworkUtils.isNetworkAvailable(context)
                && background.selectedIndex == 0
                && !BackgroundModel.isDownloaded(background);
    }

    private void startRender() {
        // The dialog is shown on the calling thread; the render runs on a new thread and returns
        // through makeupCallback.
        loadingDialog.show();
        new Thread(this::doMakeup).start();
    }

    private void doMakeup() {
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, editSession, makeupCallback);
    }

    // Hands the rendered image over to the main thread.
    private void onMakeupResult(EffectPipeline.Result result) {
        Message message = handler.obtainMessage();
        message.obj = result.image;
        message.what = 261;
        handler.sendMessage(message);
    }

    private void onMakeupMessage(TypedPayload state) {
        switch (state.type) {
            // Type -128 carries an Integer color whose alpha is forced opaque, e.g. 0x00336699
            // becomes 0xff336699; -127 switches back from the palette; other types are ignored.
            case -128:
                final int color = (Integer) state.value;

                applyColor(color | 0xff000000);
                break;

            case -127:
                showTemplates();
                break;
        }
    }

    private void showTemplates() {
        // VISIBLE here is the counterpart to INVISIBLE in showColorPalette, which keeps
        // extraLayout's space while the palette is shown.
        extraLayout.setVisibility(View.VISIBLE);
        colorBoardLayout.setVisibility(View.GONE);
    }

    private void applyColor(int color) {
        // Marks the background as a palette pick (index 1, NO_COLOR_ID, color group label) so
        // hasChanges compares colors, and the list highlights the matching item.
        background.colorSource = new IndexedValue(color, ImageUtils.colorToHex(color));
        background.id = BackgroundModel.NO_COLOR_ID;
        background.selectedIndex = 1;
        background.label = BackgroundModel.COLOR_GROUP_ID;
        listAdapter.setSelectedId(BackgroundModel.NO_COLOR_ID);

        refreshPreview();
    }

    private void onManualEditReturned() {
        manualEdited = true;
        startRender();
    }

    private void commitResult() {
        releaseImage(rawImage);
        EffectPipeline.getInstance().release();
        // Follows releaseImage so release does not destroy the same image again.
        ownsRawImage = false;
        setResult(RESULT_OK);
    }

    private void showColorPalette() {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        extraLayout.setVisibility(View.INVISIBLE);
        colorBoardLayout.setVisibility(View.VISIBLE);
        ColorPaletteFragment fragment =
                ColorPaletteFragment.newInstance(background != null && background.colorSource != null ? background.getColor() : -1,
                        "ReplaceBackground", "ReplaceBackground", false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flyt_color_board_container, fragment, "colorPalette")
                .commit();
    }

    /**
     * Opens the gallery so a subscriber can pick an own image as background.
     */
    private void openGallery() {
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        new Router.Builder("/feature/photo/gallery")
                .withInt("extra_from_where", 4)
                .setRequestCode(4)
                .build()
                .navigate(this);
    }

    private void openSubscribe() {
        // Type 1 opens subscribe with source 1; any other type uses 19.
        int fromWhere = this.backgroundType != 1 ? 19 : 1;
        new Router.Builder("/feature/photo/subscribe")
                .withInt("extra_from_where", fromWhere)
                .build()
                .navigate(BackgroundActivity.this);
    }

    @Override
    public void onTrackingStopped(HintSeekBar seekBar, int progress) {
        // Values are stored and rendered only when a drag ends.
        if (intensityBar1 == seekBar) {
            editSession.setIntensity1(progress);
        } else {
            editSession.setIntensity2(progress);
        }
        startRender();
    }

    @Override
    public void onSelected(TaggedValue result, int position) {
        handleResult(result);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    private void release() {
        // The manager is destroyed on every finish; the session and image are kept when saved,
        // because ImageHistory now holds the session.
        if (backgroundManager != null) {
            backgroundManager.destroy();
        }
        if (!saved) {
            if (isImageUnused(rawImage) && ownsRawImage) {
                rawImage.destroyData();
            }
            if (editSession != null) {
                editSession.release();
            }
        }
    }

    public void onDownloadFailed() {
        // Closes the dialog opened before a download in handleResult.
        dismissLoading();
        ToastUtils.show(R.string.edit_template_download_failed);
    }

    @Override
    public void finish() {
        // release runs before super.finish, which marks the activity as finishing; ActivityHandler
        // then frees late results instead of showing them.
        release();
        super.finish();
    }


    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void refreshPreview() {
        // selectedIndex 5 is gated by subscription; otherwise intensity2 gets its default for the
        // selection before rendering.
        if (background.selectedIndex == 5 && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        updateSeekBar();
        startRender();
    }

    /**
     * Bound to this instance; the pipeline calls it from the worker thread.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = BackgroundActivity.this::onMakeupResult;

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; the main
     * looper puts all view updates on the UI thread.
     */
    static class ActivityHandler extends Handler {

        private final WeakReference<BackgroundActivity> activityRef;

        public ActivityHandler(BackgroundActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // A result arriving after finish is not shown but handed to freeUnshownResult
                // together with the current image.
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }
            // 261: rendered image posted by onMakeupResult
            if (msg.what == 261) {
                activity.dismissLoading();
                final RawImage newImage = (RawImage) msg.obj;
                if (newImage == null) {
                    return;
                }
                // The old image is destroyed only when it is unused and not the same object as the
                // new one, then the new one replaces it as the fore texture.
                if (activity.isImageUnused(activity.rawImage)
                        && activity.rawImage != newImage) {
                    activity.rawImage.destroyData();
                }
                activity.rawImage = newImage;
                activity.glView.updateForeTexture(newImage, 0);
            }
        }
    }

}
