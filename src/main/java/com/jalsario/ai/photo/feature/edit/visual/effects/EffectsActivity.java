/*
 * Runs the photo effects editor. It copies the current history entry into a BlurParams session,
 * lists effect items from EffectProcessor, and lets the user pick an item and tune intensity per
 * node. A cached item goes through selectItem to applyCurrentItem, which resets the node index,
 * rebuilds the node buttons and calls applyEffect. applyEffect renders on a new thread, and the
 * pipeline callback posts the resulting RawImage to EffectHandler on the main looper, which swaps
 * it into rawImage and the GL view. Confirm pushes the session to ImageHistory only when
 * hasChanged holds, and finish always runs release first.
 */
package com.jalsario.ai.photo.feature.edit.visual.effects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.HashUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.hintseekbar.VerticalSeekBarExLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.openapi.response.EffectConfigResponse;

import app.base.GLImageActivity;
import app.melrivan.AdjusterRegistry;
import app.config.MakeupEngine;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.ImageUtils;
import app.loading.LoadingDialog;
import app.makeup.adapter.FilterAdapter;
import app.router.Navigator;

import toast.ToastUtils;

import app.analytics.AnalyticsTracker;
import common.ResultCallback;

import params.BlurParams;

import listener.SeekBarLayoutListener;

import effect.EffectProcessor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Route(path = "/feature/photo/effects")
public class EffectsActivity extends GLImageActivity {

    /**
     * GL view that receives each rendered result in the handler; bindImageView pairs it with the
     * original-image view for comparison.
     */
    protected GLImageView editView;

    /**
     * Set only in confirmEdit after the session is pushed, so release then skips destroying
     * rawImage and the session.
     */
    private boolean applied = false;

    /**
     * Set when a seek-bar drag is committed, letting hasChanged report a change even when the item
     * id still matches the history entry.
     */
    private boolean intensityChanged = false;

    /**
     * Working copy of the current history entry; item id, config and per-config progress are
     * written here, and it is what the pipeline renders and confirm pushes.
     */
    private BlurParams session;

    /**
     * Last rendered result shown in editView; each new handler result replaces it, and the
     * previous one is destroyed when no longer in use.
     */
    private RawImage rawImage;

    private LoadingDialog loadingDialog;

    private FilterAdapter itemAdapter;

    private SmoothRecyclerView itemsRecycler;

    /**
     * Only used here to be closed in release; all other effect calls go through static
     * EffectProcessor methods.
     */
    private EffectProcessor repository;

    private TextView intensityText;

    private NestRadioGroup nodeGroup;

    // 动态节点相关：当前选中的节点索引和对应的配置文件 key
    private int selectedNodeIndex;
    private String currentConfig;

    /**
     * Wraps nodeGroup; it is scrolled to keep the checked node visible and is hidden together with
     * the bar when there are no nodes.
     */
    private HorizontalScrollView nodesScroll;

    private VerticalSeekBarExLayout intensityBar;

    // 效果结果回调
    private final ResultCallback<EffectPipeline.Result> resultCallback = this::onMakeupResult;

    /**
     * Created in initData; results from the pipeline thread reach the UI only through it.
     */
    private EffectHandler handler;

    /**
     * Item the user last tapped; it can differ from the session's item while a download is
     * pending, because the session item id changes only in applyCurrentItem.
     */
    private ContentResponse.ContentGroup.ContentItem currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        // initData must run first because initViews reads currentItem and the session it creates.
        initData();
        initViews();
    }

    protected void initData() {
        // Without a face session the screen closes at once, and initViews checks the same
        // condition so it touches no views.
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(this);
        handler = new EffectHandler(this);
        // 从 ImageHistory 获取历史图片
        session = new BlurParams(ImageHistory.getInstance().current());
        
        repository = new EffectProcessor(this);
        // Resolved from the session's item id so the list selection and node buttons match the
        // history entry.
        currentItem = EffectProcessor.findItem(session.getItemId());

        // 将当前配置保存到 EffectProcessor
        EffectProcessor.saveConfig(currentItem, session.getConfigValue());

        EffectProcessor.init(context);

        EffectProcessor.preload();
    }

    @Override
    public void finish() {
        // Releasing here covers every exit path: cancel, confirm and the early bail-out in
        // initData.
        release();
        super.finish();
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) return;
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);
        TextView tvName = findViewById(R.id.actv_name);
        tvName.setText(R.string.edit_group_effects);
        
        // 初始化图像比较
        ImageView ivOriginal = findViewById(R.id.iv_original);
        editView = findViewById(R.id.edit_touchView);
        bindImageView(editView, ivOriginal);
        
        // 初始化 RecyclerView
        initItemList();
        // Order matters: initItemList creates nodeGroup and nodesScroll, and initIntensityBar
        // creates intensityBar, which showNodes and updateIntensityVisibility both write to.
        initIntensityBar();
        showNodes(currentItem);
        updateIntensityVisibility();
        attachTouchToggle(R.id.aciv_compare, ivOriginal, findViewById(R.id.v_mask));

        // The list selection is restored from EffectProcessor's index for the current item and
        // scrolled into view.
        int selectedPosition = EffectProcessor.getSelectedIndex(currentItem.getId());
        itemAdapter.selectPosition(selectedPosition);
        itemsRecycler.scrollToPosition(selectedPosition);
    }

    /**
     * 初始化效果列表 RecyclerView
     */
    private void initItemList() {
        itemsRecycler = findViewById(R.id.feature_items_rv);
        RecyclerView.ItemAnimator itemAnimator = itemsRecycler.getItemAnimator();
        // Throws if the recycler has no animator; with change animations off, notifyItemChanged
        // rebinds without the default cross-fade.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        
        itemAdapter = new FilterAdapter(itemsRecycler);
        itemAdapter.setOnFilterListener(new FilterAdapter.FilterSelectListener() {
            @Override
            public void onFilterApplied(ContentResponse.ContentGroup.ContentItem item, int position) {
                // Compared against the session's item, not currentItem, so tapping the applied
                // item again is ignored but tapping an item whose download is pending goes
                // through.
                if (item.getId() == session.getItemId()) {
                    return; // 相同项目，不处理
                }
                
                // Updated before the cache check so selectItem or the download works on the tapped
                // item.
                currentItem = item;
                
                if (EffectProcessor.isCached(item)) {
                    selectItem();
                    return;
                }
                
                if (!HashUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToast(R.string.network_is_unavailable);
                    return;
                }
                // Loading stays up until hideLoading runs, either from onDownloadFailed or when
                // the handler receives a result.
                showLoading();
                EffectProcessor.download(item);
            }

            @Override
            public void onProItemClicked(ContentResponse.ContentGroup.ContentItem item) {
                openSubscribe();
            }
        });
        
        itemAdapter.setItems(EffectProcessor.getItems());
        ImageUtils.applyDefaultSpacing(itemsRecycler);
        nodesScroll = findViewById(R.id.hsv_nodes);
        nodeGroup = findViewById(R.id.rg_nodes);
        nodeGroup.setOnCheckedChangeListener(this::onNodeChecked);
    }

    private void initIntensityBar() {
        ViewGroup intensityLayout = findViewById(R.id.llyt_intensity);
        intensityBar = intensityLayout.findViewById(R.id.vhsb_intensity);
        intensityBar.setSeekBarLayoutListener(new SeekBarLayoutListener() {
            @Override
            public void onProgressChanged(int id, int progress, int minProgress, int maxProgress) {
                // Cancels any running fade so the value label stays visible while dragging.
                intensityText.clearAnimation();
                intensityText.setVisibility(View.VISIBLE);
                intensityText.setText(String.valueOf(progress));
            }

            @Override
            public void onStateChanged(int id, int state) {
                // Only state 1 commits the value; other states just let the label follow the drag.
                if (state == 1) {
                    // 淡出文本
                    fadeOutText(intensityText);

                    // 保存进度：先保存到 ImageHistory session，然后保存到 EffectProcessor
                    session.setConfigProgress(currentConfig, intensityBar.getProgress());
                    // Progress is stored twice: in the session under currentConfig for rendering,
                    // and in EffectProcessor per item and node index so onNodeChecked and
                    // showNodes can restore it.
                    EffectProcessor.saveProgress(EffectProcessor.findItem(session.getItemId()), selectedNodeIndex, intensityBar.getProgress());
                    intensityChanged = true;
                    // Every committed drag re-renders the whole effect.
                    applyEffect();
                }
            }
        });

        intensityText = findViewById(R.id.tv_intensity_value);
    }

    /**
     * A changed item id or a committed intensity adjustment counts as a change.
     */
    private boolean hasChanged() {
        // The baseline is the history entry the session was copied from in initData.
        BlurParams origin = ImageHistory.getInstance().current();
        // 比较项目ID是否变化
        return origin.getItemId() != session.getItemId() || intensityChanged;
    }

    private void onNodeChecked(NestRadioGroup group, int checkedId) {
        ContentResponse.ContentGroup.ContentItem item = EffectProcessor.findItem(session.getItemId());
        // The checked id doubles as the node index because buildNodeButtons assigns ids 0, 1, 2 in
        // order.
        int progress = EffectProcessor.getProgress(item, checkedId);
        intensityBar.setProgress(progress);
        intensityText.setText(String.valueOf(progress));

        // 记录当前选中节点与对应配置文件
        this.selectedNodeIndex = checkedId;
        // Later seek-bar commits save progress under this config key.
        this.currentConfig = EffectProcessor.getDefaultConfig(item, checkedId);

        final View child = group.findViewById(checkedId);
        if (child != null) {
            final int[] pos = new int[2];
            child.getLocationInWindow(pos);
            // The node is scrolled just into view. For example, with the scroll view's left at 40
            // and the child at x 20 with no padding, left is 20, and scrollBy(-20, 0) shifts it
            // right. If right is 500 against a scroll right of 480, the view scrolls by 20.
            final int left = pos[0] - child.getPaddingLeft();
            final int right = pos[0] + child.getWidth() + child.getPaddingRight();
            if (left < nodesScroll.getLeft()) {
                nodesScroll.scrollBy(left - nodesScroll.getLeft(), 0);
            } else if (right > nodesScroll.getRight()) {
                nodesScroll.scrollBy(right - nodesScroll.getRight(), 0);
            }
        }
    }

    private void onMakeupResult(EffectPipeline.Result result) {
        // Called on the pipeline thread, so the result is passed to the main-looper handler
        // instead of touching views.
        Message msg = handler.obtainMessage();
        msg.obj = result.image;
        // 261 equals 0x105, the code EffectHandler tests for.
        msg.what = 261;
        handler.sendMessage(msg);
    }

    private void updateIntensityVisibility() {
        ContentResponse.ContentGroup.ContentItem currentItem = EffectProcessor.findItem(session.getItemId());
        // Id -1 marks the None item.
        if (currentItem.getId() != -1) {
            // 非 None 项目，根据节点数量显示强度条
            if (nodeGroup.getChildCount() <= 0) {
                nodesScroll.setVisibility(View.GONE);
                intensityBar.setVisibility(View.GONE);
            } else {
                int progress = EffectProcessor.getProgress(currentItem, selectedNodeIndex);
                intensityBar.setProgress(progress);
                intensityBar.setVisibility(View.VISIBLE);
                nodesScroll.setVisibility(View.VISIBLE);
            }
        } else {
            // None 项目，隐藏强度条和节点
            intensityBar.setVisibility(View.GONE);
            nodesScroll.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.aciv_cancel) {
            finish();
        } else if (id == R.id.aciv_confirm) {
            confirmEdit();
        }
    }

    private void confirmEdit() {
        // An unchanged confirm just finishes, and with applied still false, release frees the
        // session and working image as a cancel would.
        if (hasChanged()) {
            applied = true;
            // 保存最终配置到 EffectProcessor
            EffectProcessor.saveConfig(currentItem, session.getConfigValue());
            // 将修改后的 session 推入历史
            ImageHistory.getInstance().push(session);
            // Freed here because applied now stops release from destroying them.
            releaseImage(rawImage);
            EffectPipeline.getInstance().release();
            setResult(Activity.RESULT_OK);
        }

        finish();
    }

    private void release() {
        // Only an uncommitted edit frees its image and session; a pushed session must stay usable
        // by the history.
        if (!applied) {
            if (isImageUnused(rawImage)) {
                rawImage.destroyData();
            }
            
            if (session != null) {
                session.release();
            }
        }
        
        if (repository != null) {
            repository.close();
        }
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void selectItem() {
        // Guards against a selection before any item is set.
        if (currentItem == null) return;

        // An item that is not yet downloaded is unzipped and fetched, and the completion callback
        // moves to the UI thread before applying.
        if (!EffectProcessor.isDownloaded(currentItem)) {
            ImageUtils.unzipFile(EffectProcessor.getZipUrl(currentItem), EffectProcessor.getZipPath(currentItem));
            EffectProcessor.downloadEffect(currentItem, done -> runOnUiThread(this::applyCurrentItem));
        } else {
            applyCurrentItem();
        }
    }

    private void applyCurrentItem() {
        AnalyticsTracker.getInstance().trackEvent(getString(R.string.event_effects_click),
                getString(R.string.param_template_name), currentItem.getTrackName());
        // The session's item and config change only here, which is what hasChanged later compares.
        session.setItemId(currentItem.getId());
        session.setConfig(EffectProcessor.getConfigKey(currentItem));
        // Resets to the first node, matching buildNodeButtons, which checks the button with index
        // 0.
        selectedNodeIndex = 0;
        currentConfig = EffectProcessor.getDefaultConfig(currentItem, selectedNodeIndex);

        // 重新构建节点按钮
        showNodes(currentItem);
        updateIntensityVisibility();

        applyEffect();
    }

    // 重建节点按钮，并为非 None 项目同步强度条
    private void showNodes(ContentResponse.ContentGroup.ContentItem item) {
        buildNodeButtons(item);
        // For the None item the bar is left as it is; updateIntensityVisibility hides it right
        // after.
        if (item.getId() != -1) {
            int progress = EffectProcessor.getProgress(item, selectedNodeIndex);
            intensityBar.setProgress(progress);
            intensityBar.setVisibility(View.VISIBLE);
        }
    }

    private void buildNodeButtons(ContentResponse.ContentGroup.ContentItem item) {
        HashMap<String, AdjusterRegistry.AdjusterMapping.Adjuster> adjusters = EffectProcessor.getAdjusterMap(item);
        // Clearing before the None check leaves the None item with an empty group, which
        // updateIntensityVisibility treats as having no nodes.
        nodeGroup.removeAllViews();
        if (item.getId() == -1 || adjusters == null) return;

        int index = 0;
        // Buttons follow HashMap iteration order, not any source order, and get ids 0 to n-1.
        for (Map.Entry<String, AdjusterRegistry.AdjusterMapping.Adjuster> entry : adjusters.entrySet()) {
            AdjusterRegistry.AdjusterMapping.Adjuster adjuster = entry.getValue();
            // Inflating with a null parent drops the XML layout params, so explicit params are
            // passed to addView.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.layout_effect_node, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            radioButton.setId(index);
            radioButton.setText(localizeConfig(adjuster.getTitle()));
            radioButton.setChecked(index == 0);
            nodeGroup.addView(radioButton, layoutParams);
            index++;
        }
    }

    /**
     * A trimmed title matched against a server config's origin returns that config's value. When
     * the server list is missing, empty or has no match, the bundled English and localized arrays
     * are used.
     */
    private String localizeConfig(String configName) {
        List<EffectConfigResponse.ConfigBean> configList = EffectProcessor.getConfigList();
        if (configList == null || configList.isEmpty()) {
            return ImageUtils.localizeString(this, configName, R.array.effect_configs_en, R.array.effect_configs);
        }
        for (EffectConfigResponse.ConfigBean cfg : configList) {
            if (configName.trim().equals(cfg.getOrigin())) {
                return cfg.getValue();
            }
        }
        return ImageUtils.localizeString(this, configName, R.array.effect_configs_en, R.array.effect_configs);
    }

    public void hideLoading() {
        // Dismisses only a dialog that is actually showing, so repeated calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void onDownloadFailed() {
        hideLoading();
        ToastUtils.showToast(R.string.edit_template_download_failed);
    }

    public void applyEffect() {
        // Rendering runs off the main thread; loading is hidden when the handler receives the
        // result message.
        showLoading();
        new Thread(this::runMakeup).start();
    }

    private void runMakeup() {
        EffectPipeline.getInstance().runStep(EffectPipeline.Step.doMakeup, null, session, resultCallback);
    }

    public void openSubscribe() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 30)
                .build()
                .navigateFrom(this);
    }

    /**
     * Holds the activity weakly, so a message still in the queue does not keep a closed screen
     * reachable.
     */
    static class EffectHandler extends Handler {

        private final WeakReference<EffectsActivity> activityRef;

        public EffectHandler(EffectsActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EffectsActivity activity = activityRef.get();
            // A result that arrives while finishing is never shown and is passed to
            // freeUnshownResult along with the current image.
            if (activity == null || activity.isFinishing()) {
                if (activity != null && msg.what == 0x105) {
                    activity.freeUnshownResult(msg.obj, activity.rawImage);
                }
                return;
            }

            if (msg.what == 0x105) {
                activity.hideLoading();
                final RawImage image = (RawImage) msg.obj;
                // A null result keeps the current image on screen.
                if (image == null) {
                    return;
                }

                // The previous image is destroyed only when isImageUnused reports it and it is not
                // the same object as the new result, so the image about to be shown is never
                // freed.
                if (activity.isImageUnused(activity.rawImage) && activity.rawImage != image) {
                    activity.rawImage.destroyData();
                }

                activity.rawImage = image;

                // 更新编辑视图
                activity.editView.updateForeTexture(activity.rawImage, 0);
            }
        }
    }
}
