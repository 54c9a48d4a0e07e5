/*
 * Runs the photo filter screen. The user picks a filter from a list or at random, and a vertical
 * slider sets its intensity. Each change updates a working params object and runs the pipeline's
 * makeup step on a new thread. The result comes back through a callback and is posted to a
 * main-looper handler, which swaps in the new image and redraws the GL view. Confirm pushes the
 * params to the image history only when they differ from its current entry. Every exit goes
 * through finish, which releases resources. initData must run before initViews, because the views
 * read makeupParams and selectedItem.
 */
package com.jalsario.ai.photo.feature.edit.visual.filter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import app.makeup.adapter.FilterAdapter;
import app.base.GLImageActivity;
import common.ResultCallback;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.filter.FilterModel;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import params.BlurParams;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import listener.SeekBarLayoutListener;

import toast.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.openapi.response.ContentResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

@Route(path = "/feature/photo/filter")
public class FilterActivity extends GLImageActivity implements FilterAdapter.FilterSelectListener, SeekBarLayoutListener {
    /**
     * Working params built from the current history entry. The list and slider edit them, and they
     * reach the history only through onConfirm.
     */
    private BlurParams makeupParams;
    // 项目数据列表
    private SmoothRecyclerView itemsRecyclerView;
    private FilterAdapter filterAdapter;
    private TextView intensityValueView;
    private VerticalSeekBarExLayout intensitySeekBar;
    /**
     * Item applied or being downloaded. An id of -1 is treated as the no-filter entry, which hides
     * the slider.
     */
    private ContentResponse.ContentGroup.ContentItem selectedItem;
    private SimpleLoadingDialog loadingDialog;
    private FilterModel filterRepository;
    private FilterMessageHandler messageHandler;
    /**
     * Latest pipeline output shown in touchView. The handler replaces it, and release frees it
     * when nothing was saved.
     */
    private RawImage rawImage;
    /**
     * Set once the params are pushed to history, so that release keeps the image and params
     * instead of freeing them.
     */
    private boolean saved = false;
    /**
     * Passed to every runStep call. It touches no views and only forwards the image to the
     * handler, which runs on the main looper.
     */
    private final ResultCallback<EffectPipeline.Result> makeupCallback = result -> onMakeupResult(result);
    private GLImageView touchView;

    // confirm button click event process
    private void onConfirm() {
        // With no difference from the history entry, confirm just closes the screen like cancel.
        if (hasChanges()) {
            // Set before finish runs release, so the params now held by the history are not
            // released.
            saved = true;
            ImageHistory.getInstance().push(makeupParams);
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(RESULT_OK);
        }
        finish();
    }

    // screen slider change event process
    @Override
    public void onProgressChanged(int min, int curr, int max, int rough) {
        intensityValueView.clearAnimation();
        intensityValueView.setVisibility(View.VISIBLE);
        intensityValueView.setText(String.valueOf(curr));
        // Only records the value. The filter is re-run when the drag ends in onStateChanged, not
        // on every step.
        makeupParams.setFilterIntensity(curr);
    }

    // slider state change: re-apply the filter with the new intensity
    @Override
    public void onStateChanged(int old, int stat) {
        // Only state value 1 triggers a re-run, so one pipeline pass runs per drag rather than per
        // progress tick.
        if (stat == 1) {
            fadeOutText(intensityValueView);
            applyMakeupAsync();
        }
    }

    // pro item: open the subscription page
    @Override
    public void onProItemClicked(ContentResponse.ContentGroup.ContentItem vipItem) {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 3)
                .build()
                .navigateFrom(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == com.jalsario.ai.R.id.tv_choose_filter) {
            chooseRandomFilter();
        } else if (id == com.jalsario.ai.R.id.aciv_confirm) {
            onConfirm();
        } else if (id == com.jalsario.ai.R.id.aciv_cancel) {
            finish();
        }
    }

    // finish process handling
    @Override
    public void finish() {
        release();
        super.finish();
    }

    // a filter item was selected
    @Override
    public void onFilterApplied(ContentResponse.ContentGroup.ContentItem item, int position) {
        selectedItem = item;
        // The -1 entry needs no resources: the slider is hidden and filter id -1 is sent straight
        // to the pipeline.
        if (selectedItem.getId() == -1) {
            intensitySeekBar.setVisibility(View.GONE);
            makeupParams.setFilterId(selectedItem.getId());
            applyMakeupAsync();
        } else {
            // Items not ready are fetched by filterRepository while the dialog is shown.
            // applyDownloadedFilter and onDownloadFailed are the methods that dismiss that dialog.
            if (FilterModel.isItemReady(selectedItem)) {
                applyDownloadedFilter();
            } else {
                loadingDialog.show();
                filterRepository.downloadItem(item);
            }
        }
    }

    // apply the selected filter once its resources are available
    public void applyDownloadedFilter() {
        // Guards against a call arriving before any item is selected.
        if (selectedItem == null) return;
        // When needsDownload still reports true, the item's archive is unpacked into its directory
        // before the filter id is used.
        if (FilterModel.needsDownload(selectedItem)) {
            ImageUtils.unzipFile(FilterModel.getItemPath(selectedItem), FilterModel.getItemDir(selectedItem));
        }
        loadingDialog.dismiss();
        intensitySeekBar.setVisibility(View.VISIBLE);
        // Each newly applied filter starts at 75, set on both the slider and the params so the two
        // agree.
        intensitySeekBar.setProgress(75);
        makeupParams.setFilterId(selectedItem.getId());
        makeupParams.setFilterIntensity(75);
        applyMakeupAsync();
        selectCurrentItem();
    }

    // filter download failed
    public void onDownloadFailed() {
        loadingDialog.dismiss();
        ToastUtils.show(com.jalsario.ai.R.string.edit_template_download_failed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.jalsario.ai.R.layout.activity_filter);
        initData();
        initViews();
    }

    // initiates the data here
    protected void initData() {
        // Without a face session the screen closes before any field is set. initViews makes the
        // same check, so it never touches a null makeupParams.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        FilterModel.loadData(context);
        makeupParams = new BlurParams(ImageHistory.getInstance().current());
        // Restores the previously applied item from its saved id, so selectCurrentItem can
        // highlight it.
        selectedItem = FilterModel.findItemById(makeupParams.getFilterId());
        loadingDialog = new SimpleLoadingDialog(context);
        filterRepository = new FilterModel(this);
        messageHandler = new FilterMessageHandler(this);
    }

    // initiates the view here
    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }

        TextView titleTv = findViewById(com.jalsario.ai.R.id.actv_name);
        titleTv.setText(com.jalsario.ai.R.string.edit_feature_filter);

        findViewById(com.jalsario.ai.R.id.aciv_confirm).setOnClickListener(this);
        findViewById(com.jalsario.ai.R.id.aciv_cancel).setOnClickListener(this);
        findViewById(com.jalsario.ai.R.id.tv_choose_filter).setOnClickListener(this);
        ImageView originaliv = findViewById(com.jalsario.ai.R.id.iv_original);
        touchView = findViewById(com.jalsario.ai.R.id.edit_touchView);
        bindImageView(touchView, originaliv);
        initItemList();
        initIntensitySeekBar();
        // Needs filterAdapter and itemsRecyclerView, so it runs after initItemList.
        selectCurrentItem();
        attachTouchToggle(com.jalsario.ai.R.id.aciv_compare, originaliv, findViewById(com.jalsario.ai.R.id.v_mask));
    }

    private void initItemList() {
        itemsRecyclerView = findViewById(com.jalsario.ai.R.id.feature_items_rv);
        ((SimpleItemAnimator) Objects.requireNonNull(itemsRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        filterAdapter = new FilterAdapter(itemsRecyclerView);
        filterAdapter.setItems(FilterModel.getItems2());
        filterAdapter.setOnFilterListener(this);

        ImageUtils.applyDefaultSpacing(itemsRecyclerView);
    }

    private void initIntensitySeekBar() {
        intensitySeekBar = findViewById(com.jalsario.ai.R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(this);
        intensitySeekBar.setProgress(makeupParams.getFilterIntensity());

        intensityValueView = findViewById(com.jalsario.ai.R.id.tv_intensity_value);
        // The slider is only shown when a filter other than -1 is applied.
        if (makeupParams.getFilterId() != -1) {
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
    }

    private boolean hasChanges() {
        BlurParams current = ImageHistory.getInstance().current();
        // Either field counts as a change. For example, the same filter at 60 instead of 75
        // returns true.
        return makeupParams.getFilterId() != current.getFilterId() ||
                makeupParams.getFilterIntensity() != current.getFilterIntensity();
    }

    private void runMakeup() {
        EffectPipeline.getInstance()
                .runStep(EffectPipeline.Step.doMakeup, null, makeupParams, makeupCallback);
    }

    // runs the makeup step off the UI thread
    private void applyMakeupAsync() {
        // The dialog shown here is dismissed by the handler when the result arrives.
        loadingDialog.show();
        new Thread(() -> runMakeup()).start();
    }

    // posts the resulting image to the UI thread
    private void onMakeupResult(EffectPipeline.Result result) {
        Message message = messageHandler.obtainMessage();
        // The image travels in obj, and tag 261 is the value handleMessage matches.
        message.obj = result.image;
        message.what = 261;
        messageHandler.sendMessage(message);
    }

    // picks a random filter other than the current one
    private void chooseRandomFilter() {
        Random random = new Random();
        ContentResponse.ContentGroup.ContentItem randomItem;
        // The loops below repeat until the drawn item's id differs from this one.
        int selectedItemId = makeupParams.getFilterId();

        // Index 0 is never drawn. With 10 items, size is 9 and nextInt gives 0 to 8; plus 1 gives
        // indexes 1 to 9.
        if (SubscriptionManager.INSTANCE.isSubscribing(context)) {
            int size = FilterModel.getItems2().size() - 1;
            do {
                int randomIndex = random.nextInt(size);
                randomItem = FilterModel.getItems2().get(randomIndex + 1);
            } while (randomItem.getId() == selectedItemId);
        } else {
            // Only non-pro items are eligible. The draw again skips the first entry: with 5 free
            // items, nextInt(4)+1 picks 1 to 4.
            int abledNum = 0;
            List<ContentResponse.ContentGroup.ContentItem> abledItems = new ArrayList<>();
            for (ContentResponse.ContentGroup.ContentItem item : FilterModel.getItems2()) {
                if (!item.getPro()) {
                    abledItems.add(item);
                    abledNum++;
                }
            }
            do {
                int randomIndex = random.nextInt(abledNum - 1);
                randomItem = abledItems.get(randomIndex + 1);
            } while (randomItem.getId() == selectedItemId);
        }

        // Index in the full list, not the free-only list; it stays 0 if no id matches.
        int position = 0;
        for (int i = 0; i < FilterModel.getItems2().size(); i++) {
            if (FilterModel.getItems2().get(i).getId() == randomItem.getId()) {
                position = i;
                break;
            }
        }

        onFilterApplied(randomItem, position);
    }

    private void selectCurrentItem() {
        for (int i = 0; i < FilterModel.getItems2().size(); i++) {
            // Matches by id. If no item matches, the adapter selection and scroll are left
            // unchanged.
            if (FilterModel.getItems2().get(i).getId() == selectedItem.getId()) {
                filterAdapter.selectPosition(i);
                itemsRecyclerView.scrollToPosition(i);
                break;
            }
        }
    }

    private void release() {
        if (filterRepository != null) {
            filterRepository.destroy();
        }
        // After a confirm, the image and params are kept. Otherwise the image is destroyed when
        // isImageUnused reports so, and the params are released.
        if (!saved) {
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }

            if (makeupParams != null) {
                makeupParams.release();
            }
        }
    }

    /**
     * Bound to the main looper so UI updates run there. The weak reference keeps a queued result
     * from holding the activity alive.
     */
    static class FilterMessageHandler extends Handler {
        private final WeakReference<FilterActivity> activityRef;

        public FilterMessageHandler(FilterActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterActivity activity = activityRef.get();
            // Results that arrive after the activity is gone or finishing are dropped, so no view
            // or dialog is used after release; the image is freed unless it is shown or in use.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 261) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }

            if (msg.what == 261) {
                activity.loadingDialog.dismiss();
                RawImage image = (RawImage) msg.obj;
                // A null result still dismisses the dialog but leaves the shown image as it is.
                if (image == null) return;
                // The old image is destroyed only if it is unused and is not the same object as
                // the new one, so an image handed back again is not freed before display.
                if (activity.isImageUnused(activity.rawImage)
                        && activity.rawImage != image){
                    activity.rawImage.destroyData();
                }
                activity.rawImage = image;
                activity.touchView.updateForeTexture(activity.rawImage, 0);
            }
        }
    }
}
