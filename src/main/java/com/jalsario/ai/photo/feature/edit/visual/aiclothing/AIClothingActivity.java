/*
 * Runs the AI clothing edit screen. A worker thread detects a subject mask, and the user picks a
 * style item, a custom color and three intensity sliders, each rendered through EffectPipeline.
 * Every committed choice becomes a ClothingEditParams snapshot in a local history list. Commit,
 * undo and redo all go through applyHistoryItem, which copies a snapshot into currentItem,
 * intensityBean and blurParams before a render is queued. Renders run one at a time on background
 * threads, and each result reaches ActivityHandler on the main looper, which swaps it into the GL
 * view as foreImage. Confirm pushes blurParams into ImageHistory only when hasChanges finds a
 * difference, and every finish path calls release.
 */
package com.jalsario.ai.photo.feature.edit.visual.aiclothing;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.SimpleItemAnimator;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;

import background.BackgroundAdapter;
import ai.clothing.background.BackgroundManager;
import app.base.GLImageActivity;
import common.ResultCallback;
import clothing.ClothingEditParams;
import app.colorpalette.ColorPaletteFragment;
import com.SelneTix.tools.HashUtil;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.photo.feature.edit.bean.aiclothing.ClothingIntensityBean;
import com.jalsario.ai.photo.feature.edit.bean.background.BGGroupData;
import com.jalsario.ai.photo.widgets.NestRadioGroup;
import com.jalsario.ai.photo.widgets.hintseekbar.SimpleHorizontalSeekBarLayout;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.ai.photo.widgets.tabbar.EditTabBarLayout;
import com.jalsario.ai.photo.widgets.tabbar.TabBarBuilder;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import app.config.TemplateViewModel;
import app.edit.BackgroundGroup;
import app.edit.MediaItem;
import app.edit.TaggedValue;
import app.engine.EffectPipeline;
import app.engine.ImageHistory;
import app.image.AppPrefs;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.makeup.IndexedValue;
import app.makeup.TypedPayload;
import params.BlurParams;
import app.permission.SubscriptionManager;
import app.router.Navigator;
import listener.SeekBarLayoutListener;
import app.state.AppPaths;
import toast.ToastUtils;
import alvorix.AlvoRixDialog;
import alvorix.AlvoRixView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives item taps from BackgroundAdapter through onSelected and slider events through
 * onProgressChanged and onStateChanged. onCreate calls initState before initViews, because the
 * views read the edit state, manager and groups that initState sets up.
 */
@Route(path = "/feature/photo/aiclothing")
public class AIClothingActivity extends GLImageActivity implements BackgroundAdapter.SelectionListener, SeekBarLayoutListener {

    // ====== 常量定义 ======
    private static final int MSG_WHAT_MAKEUP_OK = 261;
    /**
     * Shows the mask overlay and schedules MSG_WHAT_HELP_FADE one second later. It is sent after
     * the help video is dismissed, or at once when the help was already seen.
     */
    private static final int MSG_WHAT_HELP_START = 292;
    /**
     * Starts the 500 ms fade that hides the mask overlay again.
     */
    private static final int MSG_WHAT_HELP_FADE = 293;

    // ====== Views ======
    private EditTabBarLayout editTabBar;
    private ViewGroup adjustContainer;
    private ViewGroup templatesContainer;
    private ViewGroup extraContainer;
    private ViewGroup colorBoardContainer;
    /**
     * Draws the edited image and supplies the image-to-view matrix that the mask and original
     * overlays follow.
     */
    private GLImageView glImageView;
    private ImageView originalView;
    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * Overlay holding maskImage. It stays hidden except for the short flash after the help step.
     */
    private ImageView maskImageView;
    private SimpleHorizontalSeekBarLayout brightnessSeekBar;
    private SimpleHorizontalSeekBarLayout saturationSeekBar;
    private SimpleHorizontalSeekBarLayout detailSeekBar;
    private SmoothRecyclerView itemsRecyclerView;

    // ====== Core Data ======
    private List<BGGroupData> groups;
    private BackgroundAdapter backgroundAdapter;
    private BackgroundManager backgroundManager;
    private SimpleLoadingDialog loadingDialog;
    private ActivityHandler activityHandler;

    // ====== Image & Edit State ======
    private RawImage foreImage;                    // 效果处理的结果图像
    /**
     * Resized in saveMask to the session image's width and height, and recycled in onDestroy.
     */
    private Bitmap maskBitmap;                     // AI 检测的背景 Mask (原始尺寸)
    /**
     * Rebuilt by updateMaskDisplay each time, which recycles the previous bitmap first.
     */
    private Bitmap maskImage;                      // 用于显示的 Mask Bitmap (经过裁剪/变换)
    /**
     * PNG of the detected mask, written once by saveMask and passed to the doodle screen as its
     * source mask.
     */
    private String maskFilePath;
    /**
     * Mask file of the current state. It starts equal to maskFilePath, is replaced by the doodle
     * result, is stored as the remark of each history entry and is restored from it on undo and
     * redo.
     */
    private String resultFilePath;

    private MediaItem currentItem;                 // 当前选中功能项
    private ClothingIntensityBean intensityBean;   // 强度参数
    private BlurParams blurParams;             // 编辑参数
    /**
     * Snapshots in commit order. Entry 0 is added by the detection thread in saveMask, and later
     * entries by commitEdit.
     */
    private ArrayList<ClothingEditParams> history; // 操作历史
    /**
     * Index of the snapshot on screen. Undo is possible while it is above 0 and redo while it is
     * below history.size() - 1.
     */
    private int historyIndex;
    /**
     * Renders asked for and not yet taken. They share the pipeline's images and blurParams, so a
     * render starts only once the one before it has been taken.
     */
    private int makeupRuns;

    // ====== 状态标志 ======
    private boolean isFinish = false;             // 是否已从手动修图返回结果
    private boolean isFinished = false;            // 标记编辑完成，防止finish时重复释放接管图像
    /**
     * Cleared by releaseAndSetResult after it has released foreImage itself, so release does not
     * destroy it a second time.
     */
    private boolean destroyData = true;           // release 时是否销毁 foreImage

    /**
     * Needs a face session with a detected face. Otherwise it finishes at once, and initViews then
     * returns early on the same check.
     */
    protected void initState() {
        //初始化
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            finish();
            return;
        }

        // The image size taken here is the size the detected mask is scaled to in saveMask.
        RawImage foreTexture = MakeupEngine.faceSession.getRawImage();
        int w = foreTexture.imageWidth();
        int h = foreTexture.imageHeight();

        blurParams = new BlurParams(ImageHistory.getInstance().current());
        // 编辑状态初始化
        currentItem = blurParams.getMediaItem();
        intensityBean = blurParams.getClothingIntensity();
        history = new ArrayList<>();
        historyIndex = 0;
        // Started once the edit state exists: the detection thread records it as the first entry.
        startDetectionMask(w, h);

        // Created after the detection thread starts, which is fine because that thread never
        // touches the handler. showHelpDialog in initViews does need it.
        activityHandler = new ActivityHandler(this);
        backgroundManager = new BackgroundManager(this);
        loadingDialog = new SimpleLoadingDialog(this);

        // 确保目录存在
        File dir = new File(BackgroundManager.getBaseDirectory());
        if (!dir.exists()) dir.mkdirs();
        // 加载分组数据
        backgroundManager.loadGroupsFromAssets(context);
        // The groups list feeds both the category tabs and the per-category item lists.
        groups = backgroundManager.getGroups();

        observeViewModel();
    }

    /**
     * The ViewModel is scoped to this activity. Its payloads arrive on the main thread while the
     * activity is at least started, and are routed to handleTypedPayload.
     */
    private void observeViewModel() {
        TemplateViewModel vm = new ViewModelProvider(this).get(TemplateViewModel.class);
        vm.liveData.observe(this, payload -> handleTypedPayload(payload));
    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        // 校验图像数据
        if (MakeupEngine.faceSession == null || !MakeupEngine.hasFaceDetected()) {
            return;
        }

        initImageView();
        bindClickListeners();
        initRadioGroup();
        initSeekBars();
        // setupTabBar must run before initRecyclerView, since setupCategoryTabs attaches the tabs
        // to the editTabBar field that setupTabBar assigns.
        setupTabBar();
        initRecyclerView();
        attachTouchToggle(com.jalsario.ai.R.id.aciv_compare, originalView, findViewById(com.jalsario.ai.R.id.v_mask));
        showHelpDialog("ai_clothing", com.jalsario.ai.R.raw.ai_background, com.jalsario.ai.R.string.help_ai_clothing);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        findViewById(com.jalsario.ai.R.id.aciv_bottom_cancel).setOnClickListener(this);
        findViewById(com.jalsario.ai.R.id.aciv_bottom_confirm).setOnClickListener(this);
        findViewById(com.jalsario.ai.R.id.iv_manual_edit).setOnClickListener(this);

        undoButton = findViewById(com.jalsario.ai.R.id.iv_undo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(com.jalsario.ai.R.id.iv_redo);
        redoButton.setOnClickListener(this);
        // Both buttons must be assigned first. With an empty history and index 0, canUndo is false
        // and canRedo checks 0 < -1, so both start disabled.
        updateNavBtnState();
    }

    /**
     * 初始化分组 RadioButton (模板/调节切换)
     */
    private void initRadioGroup() {
        templatesContainer = findViewById(com.jalsario.ai.R.id.llyt_clothing_templates);
        adjustContainer = findViewById(com.jalsario.ai.R.id.llyt_clothing_adjust);
        NestRadioGroup radioGroup = findViewById(com.jalsario.ai.R.id.rg_group);
        // INVISIBLE rather than GONE keeps both panels' space, so the layout does not jump when
        // switching.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == com.jalsario.ai.R.id.rb_template) {
                templatesContainer.setVisibility(View.VISIBLE);
                adjustContainer.setVisibility(View.INVISIBLE);
            } else {
                templatesContainer.setVisibility(View.INVISIBLE);
                adjustContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化强度调节 SeekBar
     */
    private void initSeekBars() {
        // 亮度SeekBar
        brightnessSeekBar = findViewById(com.jalsario.ai.R.id.sbly_brightness_intensity);
        brightnessSeekBar.setSeekBarLayoutListener(this);
        // Sliders start from the intensity values of the ImageHistory entry that blurParams was
        // built from.
        brightnessSeekBar.setProgress(intensityBean.getBrightness());
        // 饱和度SeekBar
        saturationSeekBar = findViewById(com.jalsario.ai.R.id.sbly_saturation_intensity);
        saturationSeekBar.setSeekBarLayoutListener(this);
        saturationSeekBar.setProgress(intensityBean.getSaturation());
        // 细节SeekBar
        detailSeekBar = findViewById(com.jalsario.ai.R.id.sbly_detail_intensity);
        detailSeekBar.setSeekBarLayoutListener(this);
        detailSeekBar.setProgress(intensityBean.getDetail());
    }

    // ==================== 编辑操作 ====================

    /**
     * SeekBar 进度变化回调
     */
    @Override
    public void onProgressChanged(int viewId, int progress, int oldProgress, int widthValue) {
        // 根据不同的 SeekBar ID 设置对应的强度值
        if (viewId == brightnessSeekBar.getId()) {
            intensityBean.setBrightness(progress);
        } else if (viewId == saturationSeekBar.getId()) {
            intensityBean.setSaturation(progress);
        } else if (viewId == detailSeekBar.getId()) {
            intensityBean.setDetail(progress);
        }
    }

    /**
     * SeekBar 状态变化回调，状态为 1 时提交编辑
     */
    @Override
    public void onStateChanged(int viewId, int state) {
        if (state == 1) {
            commitEdit();
        }
    }

    // ==================== Mask 处理逻辑 ====================

    /**
     * 更新 Mask 显示
     * 根据当前图像变换矩阵，将 Mask 映射到屏幕坐标
     */
    private void updateMaskDisplay(Bitmap maskBitmap) {
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            return;
        }

        // 1. 获取原始图像尺寸
        RectF targetRect = new RectF();
        targetRect.set(0, 0, MakeupEngine.faceSession.getImageWidth(),
                MakeupEngine.faceSession.getImageHeight());

        // 2. 计算变换后的矩形位置
        Matrix transformMatrix = glImageView.makeImg2ViewMatrix(null);
        // If this yields the image's on-screen bounds, then an image of 1000×800 shown at scale
        // 0.5 gives a 500×400 rect.
        GLImageView.NewBoundsAfterTransform(transformMatrix, targetRect);

        // 3. 通过逆矩阵映射需要显示的区域
        RectF displayRect = new RectF(0, 0, targetRect.width(), targetRect.height());
        // Mapping that on-screen size back through the inverse matrix gives the size in image
        // pixels, 1000×800 in the example. The next line moves it to the origin so it matches the
        // new bitmap.
        mapRectToImage(displayRect);
        displayRect.set(0, 0, displayRect.width(), displayRect.height());

        // 4. 释放旧的 Bitmap，创建新的
        ImageUtils.recycleBitmap(maskImage);
        maskImage = createMaskedBitmap(displayRect, maskBitmap);
        // 5. 更新 View 显示
        maskImageView.setImageBitmap(maskImage);
    }

    /**
     * Stores the seen flag so later visits skip the video, then starts the same mask flash as the
     * no-video path.
     */
    private void onAlvoRixDismissed(String helpKey, DialogInterface dialogInterface) {
        AppPrefs.setHelpFlag(helpKey, true);
        activityHandler.sendEmptyMessage(MSG_WHAT_HELP_START);
    }

    /**
     * 首次进入时显示视频帮助对话框，否则直接显示 Mask
     */
    protected void showHelpDialog(String helpKey, int videoRes, int textRes) {
        if (!AppPrefs.getHelpFlag(helpKey)) {
            String videoUri = "android.resource://" + getPackageName() + "/" + videoRes;
            AlvoRixDialog dialog = AlvoRixDialog.create(context, com.jalsario.ai.R.style.help_dialog);
            AlvoRixDialog helpDialog = dialog.setVideoView(
                    AlvoRixView.create(context, context.getString(textRes), videoUri));
            helpDialog.setExternalDismissListener(dialogInterface -> onAlvoRixDismissed(helpKey, dialogInterface));
            AlvoRixDialog.showSafely(helpDialog);
        } else {
            activityHandler.sendEmptyMessage(MSG_WHAT_HELP_START);
        }
    }

    /**
     * AlphaAnimation does not change the view's own alpha, so the view is set to GONE when the
     * animation ends to keep it hidden.
     */
    private void fadeOutAndHide(View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Animation start callback.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Animation repeat callback.
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 应用图像变换矩阵到遮罩视图
     */
    private void refreshOverlays() {
        applyImageMatrix(glImageView, maskImageView);
        updateOverlayTransform(glImageView, originalView);
    }

    /**
     * Converts a rect from view coordinates to image coordinates in place. If the matrix cannot be
     * inverted, Matrix.invert leaves inverse as the identity, so the rect comes back unchanged.
     */
    private void mapRectToImage(RectF rect) {
        Matrix m = glImageView.makeImg2ViewMatrix(null);
        Matrix inverse = new Matrix();
        inverse.reset();
        m.invert(inverse);
        inverse.mapRect(rect);
    }

    /**
     * 创建裁剪后的 Mask Bitmap
     */
    private Bitmap createMaskedBitmap(RectF rect, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#CCE7C072"));
        paint.setXfermode(null);
        canvas.drawRect(rect, paint);
        // 使用 DST_IN 模式实现 Mask 效果
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A null source rect draws the whole mask stretched over rect.
        canvas.drawBitmap(mask, null, rect, paint);
        canvas.save();
        canvas.restore();
        return result;
    }

    // ==================== 系统回调 ====================

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.jalsario.ai.R.layout.activity_ai_clothing);
        initState();
        initViews();
    }

    /**
     * Reads blurParams while the render runs. This is why a new render waits for the previous
     * result before starting.
     */
    private void runMakeupEffect() {
        EffectPipeline.getInstance()
                .runStep(EffectPipeline.Step.doMakeup, null, blurParams, effectCallback);
    }

    /**
     * 在后台线程执行效果处理
     */
    private void startMakeupTask() {
        loadingDialog.show();
        if (makeupRuns++ == 0) {
            new Thread(() -> runMakeupEffect()).start();
        }
    }

    /**
     * Runs on the main thread after the result message. Each taken result decrements the counter,
     * and another render starts while requests remain, unless the activity is finishing.
     */
    private void onMakeupTaken() {
        if (--makeupRuns > 0 && !isFinishing()) {
            loadingDialog.show();
            new Thread(() -> runMakeupEffect()).start();
        }
    }

    /**
     * 效果处理结果回调
     */
    private final ResultCallback<EffectPipeline.Result> effectCallback = result -> postEffectResult(result);

    /**
     * Sends the result first and the follow-up second on the same main-looper handler, so the new
     * image is installed before the next render can start. The posted runnable does not go through
     * handleMessage, so onMakeupTaken still runs when the result itself is dropped.
     */
    private void postEffectResult(EffectPipeline.Result result) {
        Message msg = activityHandler.obtainMessage();
        msg.obj = result.image;
        msg.what = MSG_WHAT_MAKEUP_OK;
        activityHandler.sendMessage(msg);
        activityHandler.post(() -> onMakeupTaken());
    }

    // ==================== 其他方法 ====================

    /**
     * 显示颜色选择器
     */
    private void showColorPalette() {
        // 订阅检查
        if (!SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        extraContainer.setVisibility(View.INVISIBLE);
        colorBoardContainer.setVisibility(View.VISIBLE);

        int defaultColor = -1;
        if (currentItem != null && currentItem.colorSource != null) {
            defaultColor = currentItem.getColor();
        }

        ColorPaletteFragment colorPaletteFragment = ColorPaletteFragment.newInstance(
                defaultColor,
                "AiClothing",
                "AiClothing",
                false
        );

        getSupportFragmentManager().beginTransaction()
                .add(com.jalsario.ai.R.id.flyt_color_board_container, colorPaletteFragment, "colorPalette")
                .commit();
    }

    /**
     * 打开订阅页面
     */
    private void openSubscribe() {
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", 24)
                .build().navigateFrom(this);
    }

    /**
     * 构建分类导航
     */
    private void setupCategoryTabs(List<BackgroundGroup> categories) {
        new TabBarBuilder()
                .setItems(categories)
                .setLinearContainer(true)
                .setListener(new TabBarBuilder.TabBarListener<BackgroundGroup>() {
                    @Override
                    public void onTabClicked(BackgroundGroup data) {
                    }

                    @Override
                    public void onTabSelected(BackgroundGroup data) {
                        if (data == null || groups == null) {
                            return;
                        }

                        blurParams.setClothingStyleId(data.getPath());
                        backgroundAdapter.setItems(backgroundManager.getItemsForCategory(context, groups, data.getPath()));
                    }
                })
                .attachTo(editTabBar);
    }

    /**
     * 提交编辑并记录历史
     */
    public void commitEdit() {
        // 截断历史并添加新状态
        truncateHistory();
        history.add(new ClothingEditParams(currentItem, blurParams.getClothingStyleId(), intensityBean, resultFilePath));
        // The argument is the index before the increment, which applyHistoryItem uses as the old
        // entry.
        applyHistoryItem(++historyIndex - 1);
        startMakeupTask();
    }

    /**
     * Removes every entry after historyIndex. With an empty list and index 0, size()-1 is -1 and
     * size() > 1 is false, so nothing is cleared.
     */
    private void truncateHistory() {
        if (historyIndex != history.size() - 1 && history.size() > historyIndex + 1) {
            history.subList(historyIndex + 1, history.size()).clear();
        }
    }

    /**
     * 检查是否有未保存的变更
     */
    private boolean hasChanges() {
        BlurParams currentParams = ImageHistory.getInstance().current();
        // 比较关键参数是否有变化
        return !currentItem.id.equals(currentParams.getMediaItem().id)
                || currentItem.selectedIndex != currentParams.getMediaItem().selectedIndex
                || intensityBean.getBrightness() != currentParams.getClothingIntensity().getBrightness() ||
                intensityBean.getSaturation() != currentParams.getClothingIntensity().getSaturation() ||
                intensityBean.getDetail() != currentParams.getClothingIntensity().getDetail() ||
                (currentItem.selectedIndex == 1 && currentItem.getColor() != currentParams.getMediaItem().getColor());
    }

    /**
     * On a real change with nothing left to download, blurParams goes to ImageHistory. isFinished
     * is set first so release in finish leaves blurParams and foreImage alone, since they have
     * just been handed over or released here. Without a change, a returned doodle result still
     * runs releaseAndSetResult. The screen closes in every case.
     */
    private void confirm() {
        // 有变化且没有同步下载任务待完成时，执行提交
        if (hasChanges() && !needsNetworkDownload()) {
            // 标记已提交，finish() 不需要再释放接管的图像
            isFinished = true;
            ImageHistory.getInstance().push(blurParams);

            releaseImage(foreImage);
            EffectPipeline.getInstance().release();

            setResult(RESULT_OK);
        } else if (isFinish) {
            releaseAndSetResult();
        }
        finish();
    }

    private boolean canUndo() {
        return historyIndex > 0;
    }

    private boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    /**
     * The argument is the index before the decrement. For example, at index 2 undo moves to 1 and
     * applies entry 1 with entry 2 as the old one.
     */
    private void undo() {
        if (!canUndo()) return;
        // 参数为撤销前的历史索引
        applyHistoryItem(--historyIndex + 1);
        startMakeupTask();
    }

    private void redo() {
        if (!canRedo()) return;
        applyHistoryItem(++historyIndex - 1);
        startMakeupTask();
    }

    /**
     * Copies the entry at historyIndex into the live objects, then refreshes only what differs
     * from the entry at oldIndex. The tab and item list change when the style differs, and the
     * selection and scroll change when the item id differs. Sliders and the undo/redo buttons are
     * always refreshed.
     */
    private void applyHistoryItem(int oldIndex) {
        ClothingEditParams oldClothingMakeupParams = history.get(oldIndex);
        ClothingEditParams newClothingMakeupParams = history.get(historyIndex);

        // 恢复功能项
        currentItem.copyFrom(newClothingMakeupParams.getOptions());
        blurParams.setClothingStyleId(newClothingMakeupParams.getStyleId());
        intensityBean.setValues(newClothingMakeupParams.getIntensity());
        resultFilePath = newClothingMakeupParams.getRemark();

        // 恢复 UI 状态
        if (!oldClothingMakeupParams.getStyleId().equals(newClothingMakeupParams.getStyleId())) {
            editTabBar.selectTabByTitle(newClothingMakeupParams.getStyleId());
            backgroundAdapter.setItems(backgroundManager.getItemsForCategory(context, groups, blurParams.getClothingStyleId()));
        }
        if (!currentItem.id.equals(oldClothingMakeupParams.getOptions().id)) {
            backgroundAdapter.setSelectedId(currentItem.id);
            int position = backgroundManager.indexOfItem(currentItem.id, blurParams.getClothingStyleId());
            itemsRecyclerView.scrollToPosition(position);
        }

        brightnessSeekBar.setProgress(newClothingMakeupParams.getIntensity().getBrightness());
        saturationSeekBar.setProgress(newClothingMakeupParams.getIntensity().getSaturation());
        detailSeekBar.setProgress(newClothingMakeupParams.getIntensity().getDetail());
        updateNavBtnState();
    }

    private void updateNavBtnState() {
        undoButton.setEnabled(canUndo());
        redoButton.setEnabled(canRedo());
    }

    /**
     * The pre-draw listener waits until the GL view has a size. It then sets the target region to
     * the whole view, loads the display image (or the raw image if there is none) and the preview
     * bitmap, and calls onImageReady. After that it removes itself and returns false to skip that
     * frame. While the activity is finishing or the session is gone it keeps returning true and
     * stays registered.
     */
    private void initImageView() {
        extraContainer = findViewById(com.jalsario.ai.R.id.clyt_feature_extra);
        colorBoardContainer = findViewById(com.jalsario.ai.R.id.flyt_color_board_container);
        originalView = findViewById(com.jalsario.ai.R.id.iv_original);
        maskImageView = findViewById(com.jalsario.ai.R.id.iv_mask);
        glImageView = findViewById(com.jalsario.ai.R.id.edit_touchView);
        glImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (glImageView.getWidth() > 0 && glImageView.getHeight() > 0) {
                    if (!isFinishing() && MakeupEngine.faceSession != null) {
                        Rect rect = new Rect(0, 0, glImageView.getWidth(), glImageView.getHeight());
                        glImageView.setTargetRegion(rect, false);
                        glImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (MakeupEngine.faceSession.getDisplayImage() == null) {
                            ImageViewHelper.setImage(glImageView, MakeupEngine.faceSession.getRawImage());
                        } else {
                            ImageViewHelper.setImage(glImageView, MakeupEngine.faceSession.getDisplayImage());
                        }

                        originalView.setImageBitmap(MakeupEngine.previewBitmap);

                        onImageReady();
                        return false;
                    }
                }
                return true;
            }
        });

        glImageView.addShowMatrixChangedListener(() -> refreshOverlays());
    }

    /**
     * 图像初始化完成后的处理
     */
    private void onImageReady() {
        if (glImageView != null && glImageView.RawImageObj() != null) {
            // 同步 maskImageView 的尺寸为图像的尺寸
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                    maskImageView.getLayoutParams();
            params.width = glImageView.RawImageObj().imageWidth();
            params.height = glImageView.RawImageObj().imageHeight();
            maskImageView.setLayoutParams(params);
            // 更新 Mask 显示
            updateMaskDisplay(maskBitmap);
        }
        resizeOverlayLayout(glImageView, originalView);
    }

    // ==================== 资源释放with结果更新 ====================

    /**
     * 释放接管的效果图像并设置结果
     * 仅在"取消"或"确认无变化"时调用，"应用"时不调用此方法
     */
    private void releaseAndSetResult() {
        if (!ImageHistory.getInstance().current().getMediaItem().id.equals("original")) {
            releaseImage(foreImage);
            EffectPipeline.getInstance().release();
            destroyData = false;
        }
        setResult(RESULT_OK);
    }

    @Override
    public void finish() {
        release();
        super.finish();
    }

    /**
     * Once confirm has handed the state to ImageHistory, only the manager's data is cleared.
     * Otherwise foreImage is destroyed when isImageUnused reports true and destroyData is still
     * set, and blurParams is released.
     */
    private void release() {
        if (backgroundManager != null) {
            backgroundManager.clearData();
        }
        if (!isFinished) {
            if (isImageUnused(foreImage) && destroyData) {
                foreImage.destroyData();
            }
            if (blurParams != null) {
                blurParams.release();
            }
        }
    }


    @Override
    public void onSelected(TaggedValue taggedValue, int position) {
        if (12 == taggedValue.index && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            openSubscribe();
            return;
        }
        MediaItem newItem = (MediaItem) taggedValue.value;
        // 自定义颜色项特殊处理
        if (1 == newItem.selectedIndex) {
            showColorPalette();
            return;
        }
        // 更新当前选中项
        currentItem.copyFrom(newItem);
        if (taggedValue.index == 5) return;
        // 根据类型处理
        switch (currentItem.selectedIndex) {
            case 0:
                // 网络背景处理
                if (currentItem.pro && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
                    openSubscribe();
                } else if (BackgroundManager.isDownloaded(currentItem)) {
                    commitEdit();
                } else if (HashUtil.isNetworkAvailable(context)) {
                    showLoadingDialog();
                    backgroundManager.download(currentItem, true);
                } else {
                    ToastUtils.show(com.jalsario.ai.R.string.network_is_unavailable);
                }
                break;
            case 2:
            case 4:
                commitEdit();
                break;
            default:
                break;
        }
    }


    /**
     * 处理手动修图（涂鸦编辑）返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            // 更新 mask 为涂鸦修图后的结果
            resultFilePath = data.getStringExtra("extra_file_name");
            isFinish = true;
            commitEdit();
        }
    }

    /**
     * 开始 Mask 检测任务
     * 在后台线程执行 AI 检测，完成后更新 Mask 显示
     */
    private void startDetectionMask(int w, int h) {
        final SimpleLoadingDialog progressDialog = new SimpleLoadingDialog(context);
        progressDialog.show();
        // 后台线程执行
        new Thread(() -> detectMaskAndApply(w, h, progressDialog)).start();
    }

    /**
     * 执行 Mask 检测并应用结果
     */
    private void detectMaskAndApply(int w, int h, SimpleLoadingDialog progressDialog) {
        // 检测人像背景 Mask
        APLMattingMask mask = APLMattingProcessor
                .createMattingProcessor()
                .detctWithRawImage(MakeupEngine.faceSession.getRawImage(), true,
                        Bitmap.Config.ARGB_8888);
        // 获取 Mask Bitmap
        saveMask(mask.getMaskImage(), w, h);
        mask.destroyMaskData();

        // 回到主线程更新 UI
        if (maskBitmap != null) {
            runOnUiThread(() -> applyMaskAndDismiss(progressDialog));
        }
    }

    /**
     * 应用 Mask 并关闭对话框
     */
    private void applyMaskAndDismiss(SimpleLoadingDialog progressDialog) {
        updateMaskDisplay(maskBitmap);

        // 关闭进度对话框
        progressDialog.dismiss();
    }

    /**
     * 保存 Mask 文件并记录历史
     */
    private void saveMask(Bitmap bitmap, int w, int h) {
        // 缩放至指定尺寸
        maskBitmap = BitmapUtil.resizeExact(bitmap, w, h);
        String fileName = ImageUtils.currentTimestamp() + "_orgMask.png";
        resultFilePath = maskFilePath = AppPaths.saveDir + fileName;
        // 保存至本地
        BitmapUtil.saveAsPng(maskBitmap, AppPaths.saveDir, fileName);
        // 记录历史
        history.add(new ClothingEditParams(currentItem, blurParams.getClothingStyleId(), intensityBean, maskFilePath));
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        itemsRecyclerView = findViewById(com.jalsario.ai.R.id.feature_items_rv);
        ((SimpleItemAnimator) Objects.requireNonNull(itemsRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        ImageUtils.applyDefaultSpacing(itemsRecyclerView);

        // 构建分类导航
        setupCategoryTabs(backgroundManager.getCategories(context, groups));
        // 创建适配器
        backgroundAdapter = new BackgroundAdapter(itemsRecyclerView);
        backgroundAdapter.setSelectedId(currentItem.id);
        // 设置初始数据
        backgroundAdapter.setItems(
                backgroundManager.getItemsForCategory(context, groups, blurParams.getClothingStyleId()));
        if (!currentItem.id.equals("original")) {
            int position = backgroundManager.indexOfItem(currentItem.id, blurParams.getClothingStyleId());
            itemsRecyclerView.scrollToPosition(position);
        }

        backgroundAdapter.listener = this;
    }

    /**
     * 初始化 TabBarLayout
     */
    private void setupTabBar() {
        // 使用 ViewTreeObserver 等待布局完成后再选中
        editTabBar = findViewById(com.jalsario.ai.R.id.edit_up_tablayout);
        editTabBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 检查是否已布局完成且 Activity 未销毁
                if (editTabBar.getWidth() > 0 && !isFinishing()) {
                    editTabBar.selectTabByTitle(blurParams.getClothingStyleId());
                    editTabBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 检查网络背景是否需要下载
     */
    private boolean needsNetworkDownload() {
        // 有网络、选中的不是网络背景或已下载时，不需要等待下载
        if (HashUtil.isNetworkAvailable(context)
                || currentItem.selectedIndex != 0 || BackgroundManager.isDownloaded(currentItem))
            return false;
        // 无网络且选中的网络背景未下载
        return true;
    }

    /**
     * 处理 ViewModel 下发的数据
     */
    private void handleTypedPayload(TypedPayload payload) {
        switch (payload.type) {
            case -127:
                showExtraContainer();
                break;
            case -128:
                int color = (int) payload.value;
                int intColor = 0xff << 24 | color;
                applyColor(intColor);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the live item into a custom-color entry: the color and its hex string, the original
     * id, selectedIndex 1 and the color label. selectedIndex 1 is what makes hasChanges compare
     * colors. It then moves the list selection and commits.
     */
    private void applyColor(int color) {
        currentItem.colorSource = new IndexedValue(color, ImageUtils.colorToHex(color));
        currentItem.id = BackgroundManager.ORIGINAL_ID;
        currentItem.selectedIndex = 1;
        currentItem.label = BackgroundManager.COLOR_CATEGORY_ID;
        backgroundAdapter.setSelectedId(currentItem.id);
        this.commitEdit();
    }


    private void showExtraContainer() {
        extraContainer.setVisibility(View.VISIBLE);
        colorBoardContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放 Mask 相关 Bitmap
        ImageUtils.recycleBitmap(maskBitmap);
        ImageUtils.recycleBitmap(maskImage);
    }

    @Override
    public void onBackPressed() {
        if (loadingDialog.isShowing()) return;
        if (isFinish) {
            releaseAndSetResult();
        }
        finish();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.jalsario.ai.R.id.aciv_bottom_cancel:
                if (isFinish) {
                    releaseAndSetResult();
                }
                finish();
                break;
            case com.jalsario.ai.R.id.aciv_bottom_confirm:
                confirm();
                break;
            case com.jalsario.ai.R.id.iv_manual_edit:
                // 启动涂鸦修图并等待结果
                Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder("/feature/photo/aidoodle");
                String directory = MakeupEngine.faceSession.getFileName();
                builder.withString("extra_file_name", directory);
                builder.withString("extra_mask_file", maskFilePath);
                builder.withString("extra_mask_result_file", resultFilePath);
                builder.withRequestCode(7);
                builder.build().navigateFrom(this);
                overridePendingTransition(0, 0);
                break;
            case com.jalsario.ai.R.id.iv_undo:
                undo();
                break;
            case com.jalsario.ai.R.id.iv_redo:
                redo();
                break;
            default:
                break;
        }
    }

    // 主线程消息处理Handler，使用 WeakReference 避免内存泄漏
    static class ActivityHandler extends Handler {
        /**
         * Weak reference, so delayed messages such as the one-second fade do not keep a closed
         * activity in memory.
         */
        private final WeakReference<AIClothingActivity> activityRef;

        public ActivityHandler(AIClothingActivity activity) {
            // Bound to the main looper, so every case below runs on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        /**
         * All messages are dropped once the activity is gone or finishing.
         */
        @Override
        public void handleMessage(Message msg) {
            AIClothingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_MAKEUP_OK:
                    // 效果处理完成
                    activity.hideLoadingDialog();
                    RawImage resultImage = (RawImage) msg.obj;
                    // A null result still hides the loading dialog but leaves the current image in
                    // place.
                    if (resultImage == null) return;

                    // 释放旧的 foreImage
                    if (activity.isImageUnused(activity.foreImage) && activity.foreImage != resultImage) {
                        activity.foreImage.destroyData();
                    }

                    // 设置新的 foreTexture
                    activity.foreImage = resultImage;
                    activity.glImageView.updateForeTexture(resultImage, 0);
                    break;

                case MSG_WHAT_HELP_START:
                    // 显示 Mask 视图
                    activity.maskImageView.setVisibility(View.VISIBLE);
                    // Keeps the mask visible for one second before the fade starts.
                    this.sendEmptyMessageDelayed(MSG_WHAT_HELP_FADE, 1000);
                    break;

                case MSG_WHAT_HELP_FADE:
                    // 淡出隐藏 Mask 视图
                    activity.fadeOutAndHide(activity.maskImageView);
                    break;
            }
        }
    }

}
