/*
 * Lets the user pick a look, or an AI look when extra_from_where is not 1, for the current history
 * image, and tune intensity per effect node. Picking an item stores its id in params. A remote
 * item that is not yet downloaded is fetched through StyleModel, and an EventBus DownloadEvent
 * later calls applyItem. applyItem sets the style and renders, or starts a download of further
 * files. Renders come back through makeupCallback to a main-looper handler that swaps the
 * displayed image. Confirm pushes params when the style id or effect controller JSON changed.
 * finish releases unapplied state and unregisters from EventBus.
 */
package com.jalsario.ai.photo.feature.edit.visual.looks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import app.makeup.adapter.FilterAdapter;

import app.base.GLImageActivity;

import app.makeup.bridge.MakeupStyleUtil;

import app.config.MakeupEngine;

import app.download.event.DownloadEvent;

import app.engine.EffectPipeline;
import app.engine.ImageHistory;

import app.makeup.Placeholder;

import app.image.ImageUtils;

import app.loading.SimpleLoadingDialog;

import app.router.Navigator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import toast.ToastUtils;

import com.SelneTix.tools.HashUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.openapi.response.ContentResponse.ContentGroup.ContentItem;

import common.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import makeup.EffectController;
import makeup.EffectParam;

import params.BlurParams;

import listener.SeekBarLayoutListener;

import style2.StyleModel;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Style ("looks") picker page. Shows a list of style items
 * and an intensity seek bar for the nodes of the selected style.
 */
@Route(path = "/feature/photo/looks")
public class LooksActivity extends GLImageActivity implements FilterAdapter.FilterSelectListener {

    /**
     * Message code from onMakeupResult to LooksHandler; it has the same value as in the lights
     * page, but each page uses its own handler.
     */
    private static final int CMD_LOOKS_DONE = 0x105;

    private SimpleLoadingDialog loadingDialog;
    private LooksHandler handler;

    private BlurParams params;
    private RawImage image;
    /**
     * Null means no style is selected; set in initData from the caches and in onFilterApplied.
     * populateNodes shows no nodes for null.
     */
    private ContentItem currentItem;
    private final ResultCallback<EffectPipeline.Result> makeupCallback = result -> onMakeupResult(result);
    // Nodes panel
    private HorizontalScrollView nodeScroll;
    private NestRadioGroup nodeGroup;
    /**
     * Set by refreshNodes and onNodeChecked; falls back to SoftenSkin when the style has no nodes.
     */
    private EffectParam.EffectType currentNode;
    private VerticalSeekBarExLayout intensitySeekBar;
    private TextView valueText;

    // 1 for looks, otherwise AI looks
    private int fromWhere = 1;
    /**
     * Set only by applyAndExit after the push, so release then skips freeing image and params.
     */
    private boolean applied = false;

    protected GLImageView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looks);
        initData();
        initViews();
    }

    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }

        params = new BlurParams(ImageHistory.getInstance().current());
        // Defaults to 2 when the extra is missing, so a missing extra selects the AI looks list.
        fromWhere = getIntent().getIntExtra("extra_from_where", 2);

        loadingDialog = new SimpleLoadingDialog(context);
        handler = new LooksHandler(this);

        // Ids -1 and -999 are treated as no style here and in populateNodes, so currentItem stays
        // null for them.
        if (params.getStyleId() != -1 && params.getStyleId() != -999) {
            if (fromWhere == 1) {
                int index = StyleModel.indexOfLook(params.getStyleId());
                currentItem = StyleModel.getLooksCache().get(index);
            } else {
                int index = StyleModel.indexOfAiLook(params.getStyleId());
                currentItem = StyleModel.getAiLooksCache().get(index);
            }
        }

        // Registered here and unregistered in both release and onDestroy; each checks
        // isRegistered, so unregistering twice is harmless.
        EventBus.getDefault().register(this);
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) return;
        ImageView targetImageView = findViewById(R.id.iv_original);
        editView = findViewById(R.id.edit_touchView);
        bindImageView(editView, targetImageView);

        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        initItemList();
        initNodeViews();

        // Must follow initNodeViews, which sets nodeGroup, intensitySeekBar and nodeScroll used by
        // refreshNodes.
        refreshNodes();

        View foregroundMask = findViewById(R.id.v_mask);
        attachTouchToggle(R.id.aciv_compare, targetImageView, foregroundMask);
    }

    @Override
    public void onFilterApplied(ContentItem filterItem, int position) {
        // The id is stored before any download, so hasParamChanges sees the new style even while
        // files are still pending.
        currentItem = filterItem;
        params.setStyleId(filterItem.getId());

        // Remote items take one of three paths: offline shows a toast, downloaded applies at once,
        // otherwise the dialog shows until onDLTransactionFinish. Local paths always apply at
        // once.
        if (filterItem.getFileUrl().startsWith("http")) {
            if (!HashUtil.isNetworkAvailable(context)) {
                ToastUtils.showToast(R.string.network_is_unavailable);
            } else if (StyleModel.isDownloaded(filterItem)) {
                applyItem(filterItem);
            } else {
                loadingDialog.show();
                StyleModel.download(filterItem);
            }
        } else {
            applyItem(filterItem);
        }
    }

    @Override
    public void onProItemClicked(ContentItem filterItem) {
        // The subscribe page receives 27 from the looks list and 28 from the AI looks list.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", fromWhere == 1 ? 27 : 28)
                .build()
                .navigateFrom(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent e) {
        // Only events whose mission StyleModel still lists as pending are handled. The pending
        // entry is removed only on success. On failure it stays pending and a toast is shown.
        if (e != null && !TextUtils.isEmpty(e.missionId) && StyleModel.isPending(e.missionId)) {
            loadingDialog.dismiss();
            if (e.success) {
                // Applies currentItem, the most recently picked item, not an item looked up from
                // the event.
                applyItem(currentItem);
                StyleModel.removePending(e.missionId);
            } else {
                ToastUtils.showToast(R.string.edit_template_download_failed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void applyDownloadStyleEvent(Placeholder placeholder) {
        // Ignored when no item is selected; otherwise rebuilds the nodes and re-renders.
        if (currentItem == null) return;
        refreshNodes();
        startMakeup();
    }

    @Override
    public void finish() {
        release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also unregistered here for the case where the activity is destroyed without finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog shows, so the page is not left during a
        // download or render.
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
                applyAndExit();
                break;

            case R.id.aciv_cancel:
                finish();
                break;
        }
    }

    private void applyAndExit() {
        // Params are pushed only if something changed and isContentReady is false.
        if (hasParamChanges() && !isContentReady()) {
            applied = true;
            // The params' style key is applied before the push, and the AI flag is set from
            // fromWhere.
            MakeupStyleUtil.applyMakeupStyle(params, params.getStyleKey());
            params.setAiMode(fromWhere != 1);
            ImageHistory.getInstance().push(params);
            releaseImage(image);
            EffectPipeline.getInstance().release();
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void startMakeup() {
        loadingDialog.show();
        // The style name is refreshed from currentItem before every render.
        params.setStyleName(StyleModel.getStyleName(currentItem));
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, params, makeupCallback);
    }

    private void initItemList() {
        TextView title = findViewById(R.id.actv_name);
        SmoothRecyclerView itemList = findViewById(R.id.feature_items_rv);
        SimpleItemAnimator animator = (SimpleItemAnimator) itemList.getItemAnimator();
        // Turning off change animations avoids a flash when selection changes; requireNonNull
        // throws if the list has no item animator.
        Objects.requireNonNull(animator).setSupportsChangeAnimations(false);

        FilterAdapter adapter = new FilterAdapter(itemList);
        // Highlights the style already in params, so reopening the page shows the entry's style.
        adapter.setSelectedId(params.getStyleId());
        adapter.setOnFilterListener(this);

        if (fromWhere == 1) {
            title.setText(R.string.edit_feature_looks);
            adapter.setItems(StyleModel.loadLooks(context));
            itemList.scrollToPosition(StyleModel.indexOfLook(params.getStyleId()));
        } else {
            title.setText(R.string.edit_feature_ai_looks);
            adapter.setItems(StyleModel.loadAiLooks(context));
            itemList.scrollToPosition(StyleModel.indexOfAiLook(params.getStyleId()));
        }

        ImageUtils.applyDefaultSpacing(itemList);
    }

    private void initNodeViews() {
        nodeScroll = findViewById(R.id.hsv_nodes);
        nodeGroup = findViewById(R.id.rg_nodes);
        nodeGroup.setOnCheckedChangeListener((group, checkedId) -> onNodeChecked(group, checkedId));

        ViewGroup intensityLayout = findViewById(R.id.llyt_intensity);
        intensitySeekBar = intensityLayout.findViewById(R.id.vhsb_intensity);
        intensitySeekBar.setSeekBarLayoutListener(new SeekBarLayoutListener() {
            @Override
            public void onProgressChanged(int id, int current, int max, int trackingType) {
                valueText.clearAnimation();
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(String.valueOf(current));
            }

            @Override
            public void onStateChanged(int id, int state) {
                if (state == 1) {
                    fadeOutText(valueText);
                    // On release, the intensity is stored in both the effect controller and
                    // StyleModel for the current node, then the image is re-rendered.
                    params.getEffectController().setIntensity(currentNode, intensitySeekBar.getProgress());
                    StyleModel.applyStyle(currentItem, currentNode, intensitySeekBar.getProgress());
                    startMakeup();
                }
            }
        });
        valueText = findViewById(R.id.tv_intensity_value);
    }

    private boolean hasParamChanges() {
        BlurParams originalParams = ImageHistory.getInstance().current();
        EffectController origin = originalParams.getEffectController();
        EffectController edited = params.getEffectController();
        // Effect controllers are compared by their JSON strings; a different style id or any
        // differing JSON counts as a change.
        return originalParams.getStyleId() != params.getStyleId()
                || !origin.toJsonString().equals(edited.toJsonString());
    }

    private boolean isContentReady() {
        boolean result = false;
        // True only when offline, an item is selected, and parsing its file URL gives a non-empty
        // map.
        if (!HashUtil.isNetworkAvailable(context)) {
            if (currentItem != null) {
                HashMap<String, File> files = StyleModel.parseStyleFile(currentItem.getFileUrl());
                if (files != null && !files.isEmpty()) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void onNodeChecked(NestRadioGroup group, int checkedId) {
        // checkedId is the 0-based id that populateNodes gave the button, passed back to look up
        // the node.
        currentNode = StyleModel.getStyleOption(currentItem, checkedId);
        int start = StyleModel.getStyleLevel(currentItem, currentNode);
        intensitySeekBar.setProgress(start);
        valueText.setText(String.valueOf(start));

        View selected = group.findViewById(checkedId);
        if (selected != null) {
            int[] position = new int[2];
            selected.getLocationInWindow(position);

            // Example: a button at x=300, width 120, padding 8, in a scroll view whose right edge
            // is 400. areaRight is 428, which gives scrollBy(28, 0).
            int areaLeft = position[0] - selected.getPaddingLeft();
            int areaRight = position[0] + selected.getWidth() + selected.getPaddingRight();

            // The left edge is checked first; overflow on the left gives a negative step, e.g.
            // areaLeft 20 with a left edge of 50 gives scrollBy(-30, 0).
            if (areaLeft < nodeScroll.getLeft()) {
                nodeScroll.scrollBy(areaLeft - nodeScroll.getLeft(), 0);
            } else if (areaRight > nodeScroll.getRight()) {
                nodeScroll.scrollBy(areaRight - nodeScroll.getRight(), 0);
            }
        }
    }

    private void onMakeupResult(EffectPipeline.Result result) {
        Message message = handler.obtainMessage();
        // The message carries only the result image to the main-looper handler.
        message.obj = result.image;
        message.what = CMD_LOOKS_DONE;
        handler.sendMessage(message);
    }

    private void applyItem(ContentItem item) {
        HashMap<String, File> fileMap = null;
        // For remote items, the style file is parsed from its local download path; for local
        // items, from the URL itself.
        if (item.getFileUrl().startsWith("http")) {
            fileMap = StyleModel.parseStyleFile(StyleModel.getLocalPath(item));
        } else {
            fileMap = StyleModel.parseStyleFile(item.getFileUrl());
        }
        // A null map stops here with no render and no toast.
        if (fileMap == null) return;

        // An empty map means nothing is left to fetch, so the style is set and rendered. A
        // non-empty map starts a download keyed id_key, and rendering waits for a later event.
        if (fileMap.isEmpty()) {
            params.setStyle(StyleModel.getStyle(currentItem));
            refreshNodes();
            startMakeup();
        } else {
            if (!HashUtil.isNetworkAvailable(context)) {
                ToastUtils.showToast(R.string.network_is_unavailable);
            } else {
                loadingDialog.show();
                StyleModel.downloadFiles(fileMap, item.getId() + "_" + item.getKey());
            }
        }
    }

    private void refreshNodes() {
        populateNodes(currentItem);
        // The first button's tag becomes the current node, matching the button populateNodes
        // checks.
        if (nodeGroup.getChildCount() > 0) {
            currentNode = (EffectParam.EffectType) ((RadioButton)
                    nodeGroup.getChildAt(0)).getTag();
            int progress = StyleModel.getStyleLevel(currentItem, currentNode);
            intensitySeekBar.setProgress(progress);
            intensitySeekBar.setVisibility(View.VISIBLE);
            nodeScroll.setVisibility(View.VISIBLE);
        } else {
            nodeScroll.setVisibility(View.GONE);
            intensitySeekBar.setVisibility(View.GONE);
            // With no nodes, both panels are hidden and currentNode falls back to SoftenSkin.
            currentNode = EffectParam.EffectType.SoftenSkin;
        }
    }

    private void populateNodes(ContentItem item) {
        // The group is cleared first, so a null or sentinel item leaves it empty and refreshNodes
        // hides the panel.
        nodeGroup.removeAllViews();
        if (item == null || item.getId() == -1 || item.getId() == -999)
            return;

        int count = 0;
        for (EffectParam.EffectType node : StyleModel.getStyleOptions(item)) {
            RadioButton button = (RadioButton) LayoutInflater.from(context)
                    .inflate(R.layout.layout_effect_node, null);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Ids run 0 to n-1 in option order; onNodeChecked passes them to getStyleOption.
            button.setId(count);
            button.setChecked(count == 0);
            button.setTag(node);
            button.setText(StyleModel.getStyleLabel(node));
            nodeGroup.addView(button, layout);
            count++;
        }
    }

    private void release() {
        // Once params are pushed (applied), image and params are left alone.
        if (!applied) {
            if (isImageUnused(image)) {
                image.destroyData();
            }

            if (params != null) {
                params.release();
            }
        }

        // EventBus is unregistered whether or not the edit was applied.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    static class LooksHandler extends Handler {
        /**
         * A weak reference keeps a pending message from holding a finished activity in memory.
         */
        private final WeakReference<LooksActivity> activityRef;

        public LooksHandler(LooksActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LooksActivity activity = activityRef.get();
            // A result that arrives while the activity is finishing goes to freeUnshownResult
            // instead of the view.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == CMD_LOOKS_DONE) {
                    activity.freeUnshownResult(msg.obj, activity.image);
                }
                return;
            }

            if (msg.what == CMD_LOOKS_DONE) {
                // The dialog is dismissed even when the result is null.
                activity.loadingDialog.dismiss();
                RawImage result = (RawImage) msg.obj;
                if (result == null) {
                    return;
                }
                // The old image is destroyed only if it differs from the new one, so the image
                // being shown is never freed.
                if (activity.isImageUnused(activity.image) && activity.image != result) {
                    activity.image.destroyData();
                }
                activity.image = result;
                activity.editView.updateForeTexture(result, 0);
            }
        }
    }
}
