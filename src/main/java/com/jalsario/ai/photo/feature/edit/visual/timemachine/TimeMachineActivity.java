/*
 * Runs an age-transformation editor over the current face session: it fetches a list of age
 * styles, splits it by gender tag, and asks a remote call to render the selected style for the
 * user's age. Results arrive through a callback, are cached per style code, decoded into a
 * RawImage and handed to a main-thread handler that swaps the preview and, after a delay, offers a
 * rating popup. Changing the age after a result exists first shows a warning, then discards every
 * cached result and rating. On confirm, the shown result is written to the temp directory and
 * returned to the caller, and other results can be saved to the gallery on a worker thread.
 */
package com.jalsario.ai.photo.feature.edit.visual.timemachine;

import app.avatar.WheelPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import app.base.GLImageActivity;
import app.config.ImageViewHelper;
import app.config.MakeupEngine;
import kotlin.Pair;
import kotlin.Unit;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import app.loading.SimpleLoadingDialog;
import app.payment.AppBridge;
import app.state.AppPaths;
import app.timemachine.ui.TimeMachineAdapter;
import app.ui2.ChoicePopup;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.NetworkUtils;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.app.LikeParams;
import com.jalsario.ai.app.TimeMachineStyle;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.tools.StyledDialogsKt;

import ai.apicalls.ApiCallsKt;

import app.dialog.ResultDialogBase;

import toast.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Registered under an ARouter path and acts as the adapter's style-selection listener; onCreate
 * needs initData to run before initViews because the views use the handler, dialogs and lists that
 * initData creates.
 */
@Route(path = "/feature/photo/timemachine")
public class TimeMachineActivity extends GLImageActivity implements TimeMachineAdapter.OnStyleSelectedListener {

    // Static inner class to prevent memory leaks
    static class MessageHandler extends Handler {
        /**
         * Holds the activity weakly so queued or delayed messages do not keep a finished activity
         * alive; messages 261, 291 and 294 are the only ones handled.
         */
        private final WeakReference<TimeMachineActivity> activityRef;

        public MessageHandler(TimeMachineActivity activity) {
            // Bound to the main looper so every branch below may touch views, even when messages
            // are sent from network callbacks.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TimeMachineActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                // A result image that arrives after the activity is gone is passed to
                // freeUnshownResult unless it is the session's edited image, which belongs to the
                // session.
                if (activity != null && msg.what == 261 && msg.obj != MakeupEngine.faceSession.getEditedImage()) {
                    activity.freeUnshownResult(msg.obj, activity.currentImage);
                }
                return;
            }
            
            switch (msg.what) {
                case 261:
                    // 更新预览
                    if (msg.obj == null) {
                        return;
                    }
                    RawImage image = (RawImage) msg.obj;
                    // The old preview is destroyed only when isImageUnused allows it, when it is
                    // not the incoming image and when it is not the session's edited image.
                    if (activity.isImageUnused(activity.currentImage) && activity.currentImage != image && activity.currentImage != MakeupEngine.faceSession.getEditedImage()) {
                        activity.currentImage.destroyData();
                    }
                    activity.currentImage = image;
                    ImageViewHelper.setImage(activity.editView,activity.currentImage);
                    activity.editView.updateForeTexture(activity.currentImage, 0);
                    activity.resizeOverlayLayout(activity.editView, activity.originalView);
                    activity.adapter.selectStyle(activity.selectedStyle, false);
                    // The rating popup is scheduled 500 ms after the preview swap; onStyleSelected
                    // and the original-image path remove this pending message so a stale popup
                    // does not appear.
                    sendEmptyMessageDelayed(294, 500);
                    activity.reportView.setVisibility(View.VISIBLE);
                    break;
                case 291:
                    // 显示原图
                    if (MakeupEngine.faceSession.getEditedImage()==null) {
                        ImageViewHelper.setImage(activity.editView,MakeupEngine.faceSession.getOriginalImage());
                        activity.editView.updateForeTexture(MakeupEngine.faceSession.getOriginalImage(), 0);
                    } else {
                        ImageViewHelper.setImage(activity.editView,MakeupEngine.faceSession.getEditedImage());
                        activity.editView.updateForeTexture(MakeupEngine.faceSession.getEditedImage(), 0);
                    }
                    activity.resizeOverlayLayout(activity.editView, activity.originalView);
                    activity.adapter.selectStyle(activity.selectedStyle, false);
                    activity.reportView.setVisibility(View.GONE);
                    break;
                case 294:
                    // 显示评分弹窗
                    String styleCode = activity.selectedStyle.getStyleCode();
                    View itemView = activity.adapter.getSelectedItemView();
                    // The popup appears only for a real style (id not -1) whose item view is still
                    // attached; a style with no stored rating opens with -1 as the preselected
                    // value.
                    if (itemView != null && !TextUtils.isEmpty(styleCode) && activity.selectedStyle.getId() != -1) {
                        if (activity.pointsMap.get(styleCode) == null) {
                            activity.choicePopup.showAt(itemView, -1);
                        } else {
                            activity.choicePopup.showAt(itemView, activity.pointsMap.get(styleCode));
                        }
                    }
                    break;
            }
        }
    }

    private GLImageView editView;
    private ImageView originalView;
    private ImageView maleView;
    private ImageView femaleView;
    /**
     * Decoded result currently in the preview; owned by this activity unless it is the session's
     * edited image.
     */
    private RawImage currentImage;
    /**
     * Temp JPEG of the starting image, sent as the request id until the server returns a session
     * id, and deleted in release.
     */
    private String originalPath;
    private TextView ageView;
    private TextView reportView;

    private List<TimeMachineStyle> maleStyles;
    private List<TimeMachineStyle> femaleStyles;
    private List<TimeMachineStyle> currentStyles;
    /**
     * Set from the first result callback and then reused in place of originalPath for every later
     * request.
     */
    private String sessionId;
    private TimeMachineAdapter adapter;
    private SimpleLoadingDialog loadingDialog;

    private MessageHandler messageHandler;

    /**
     * Generated results keyed by style code, shared across both gender lists and cleared when the
     * age changes after a result.
     */
    private HashMap<String, LikeParams> likeResults;
    private ActivityResultLauncher<Intent> pickImageLauncher;
    private ResultDialogBase cameraPicker;

    /**
     * Style whose result should be shown; a callback for any other style is cached but not
     * displayed.
     */
    private TimeMachineStyle selectedStyle;
    /**
     * Last rating chosen per style code, used to preselect the popup.
     */
    private HashMap<String, Integer> pointsMap;
    private ChoicePopup choicePopup;

    /**
     * 1 selects the male list and 2 the female list; it starts from MakeupEngine.faceShapeIndex.
     */
    private int gender;
    private int age;
    /**
     * True once any result has been loaded, so the age editor warns before opening.
     */
    private boolean ageChanged = false;


    private String resultPath; // 当前结果图路径
    /**
     * Tells finishWithResult whether resultPath should be returned; cleared when the original is
     * shown or the age is reset.
     */
    private boolean resultReady = false;

    /**
     * 核心处理函数：结果回调接收
     */
    private void onLikeResult(Pair<String, LikeParams> result, TimeMachineStyle requestedStyle) {
        // The session id is kept from the first callback only, even if that callback carries no
        // result file.
        if (sessionId == null) {
            sessionId = result.getFirst();
        }

        LikeParams params = result.getSecond();
        // A missing result leaves the cache and preview untouched; the toast appears only when the
        // failure coincides with no network.
        if (params == null || requestedStyle == null || params.getResultFile() == null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.show(R.string.network_is_unavailable);
            }
            return;
        }

        // 更新缓存
        likeResults.put(requestedStyle.getStyleCode(), params);

        // 加载结果图
        if (requestedStyle == selectedStyle) {
            // Identity comparison with the style captured at request time: if the user switched
            // styles while waiting, the result stays cached for a later tap but is not shown.
            loadResultImage(params.getResultFile());
        }
    }

    /**
     * 加载结果图：处理图片加载与预览更新
     */
    private void loadResultImage(File resultFile) {
        // Called both for fresh results and for cached files, so both paths mark a result as ready
        // and lock the age.
        this.resultReady = true;
        this.resultPath = resultFile.getAbsolutePath();
        // 标记已生成结果，修改年龄前需提示
        this.ageChanged = true;
        // 解码结果图
        Bitmap bitmap = BitmapUtils.decodeFile(resultPath);
        // The bitmap is copied into a RawImage (format 5) because the GL preview takes RawImage;
        // the bitmap is recycled right after the copy and the RawImage goes to the handler.
        RawImage image = RawImage.createBy(bitmap.getWidth(), bitmap.getHeight(), 5);
        image.copyBitmap(bitmap);
        // 立即回收 Bitmap（省内存）
        ImageUtils.recycleBitmap(bitmap);
        // Posting message 261 instead of updating directly lets this run from callback threads and
        // routes freeing through the handler's finishing check.
        Message msg = messageHandler.obtainMessage(261, image);
        messageHandler.sendMessage(msg);
    }


    @Override
    public void onStyleSelected(TimeMachineStyle style) {
        // Tapping the already selected item does nothing, so no request or popup is repeated.
        if (style == adapter.getSelectedStyle()) {
            return;
        }
        choicePopup.dismiss();
        // The id -1 entry is the untouched image; it skips the near-age check and any request.
        if (style.getId() == -1) {
            // 原图
            resultReady = false;
            selectedStyle = style;
            messageHandler.sendEmptyMessage(291);
            messageHandler.removeMessages(294);
            return;
        }

        // 检查年龄接近度
        if (isNearAgeStyle(currentStyles, currentStyles.indexOf(style))) {
            // A style next to the user's own age is refused with a warning and the selection is
            // not changed; see isNearAgeStyle.
            showAgeWarning(R.string.near_age_message);
            return;
        }

        messageHandler.removeMessages(294);
        selectedStyle = style;

        // 检查是否已有缓存结果
        LikeParams likeParams = likeResults.get(style.getStyleCode());
        // A cached result is reused only if its file still exists on disk; otherwise the style is
        // requested again.
        if (likeParams != null && likeParams.getResultFile() != null && likeParams.getResultFile().exists()) {
            loadResultImage(likeParams.getResultFile());
        } else {
            // 付费处理
            if (!style.getFree()) {
                // Paid styles first show the template reminder, and generation starts only from
                // its confirm callback.
                StyledDialogsKt.showAiTemplatesReminder(context, false, getString(R.string.value_time_machine), () -> onGenerateConfirmed());
            } else {
                // 免费处理
                onStyleItemClick();
            }
        }
    }


    /**
     * Ends the activity when there is no face session, since every image operation reads
     * MakeupEngine.faceSession.
     */
    protected void initData() {
        if (MakeupEngine.faceSession == null) {
            finish();
            return;
        }
        // Gender and age are seeded from MakeupEngine.faceShapeIndex and MakeupEngine.faceType as
        // the code reads them.
        gender = MakeupEngine.faceShapeIndex;
        age = MakeupEngine.faceType;
        // 初始化时间机器数据列表
        maleStyles = new ArrayList<>();
        femaleStyles = new ArrayList<>();
        currentStyles = new ArrayList<>();
        likeResults = new HashMap<>();
        loadingDialog = new SimpleLoadingDialog(context);
        messageHandler = new MessageHandler(this);
        pointsMap = new HashMap<>();
        // 初始化 ActivityResult 回调 (Result Launcher)
        initLaunchers();

        // 处理原始图像
        Bitmap bitmap = MakeupEngine.faceSession.getEditedImage()==null ? MakeupEngine.faceSession.getOriginalImage().resample2JavaBmp(Bitmap.Config.ARGB_8888) : MakeupEngine.faceSession.getEditedImage().resample2JavaBmp(Bitmap.Config.ARGB_8888);
        String name = ImageUtils.currentTimestamp() + ".jpg";
        String outPath = AppPaths.tempDir;
        BitmapUtil.saveAsJpeg(bitmap, outPath, name);
        // The timestamped name keeps each temp copy distinct inside AppPaths.tempDir; the path is
        // built by plain concatenation, so tempDir is expected to end with a separator.
        originalPath = outPath + name;
        ImageUtils.recycleBitmap(bitmap);
    }

    // 点击按钮
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch covers only this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aciv_confirm:
                if (hasGeneratedResults()) {
                    showSaveGenerationsDialog();
                } else {
                    finishWithResult();
                }
                break;
            case R.id.aciv_cancel:
                finish();
                break;
            case R.id.iv_gender_male:
                // 男性
                if (gender == 1) {
                    return;
                }
                choicePopup.dismiss();
                // Switching gender closes the rating popup and rebuilds the list, but keeps
                // selectedStyle and the cached results.
                gender = 1;
                updateGenderButtons();
                refreshStyleList();
                break;
            case R.id.iv_gender_female:
                // 女性
                if (gender == 2) {
                    return;
                }
                choicePopup.dismiss();
                gender = 2;
                updateGenderButtons();
                refreshStyleList();
                break;
            case R.id.tv_report:
                // 举报处理
                reportCurrentStyle();
                break;
            case R.id.tv_age_edit:
                // 年龄编辑处理
                onAgeEditClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_machine);
        // If initData called finish, initViews returns at its own faceSession check instead of
        // binding views.
        initData();
        initViews();
    }

    protected void initViews() {
        if (MakeupEngine.faceSession == null) {
            return;
        }
        TextView nameView = findViewById(R.id.actv_name);
        nameView.setText(R.string.time_machine);
        findViewById(R.id.aciv_confirm).setOnClickListener(this);
        findViewById(R.id.aciv_cancel).setOnClickListener(this);

        originalView = findViewById(R.id.iv_original);
        editView = findViewById(R.id.edit_touchView);
        // 性别
        maleView = findViewById(R.id.iv_gender_male);
        femaleView = findViewById(R.id.iv_gender_female);
        // 点击监听
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        updateGenderButtons();
        reportView = findViewById(R.id.tv_report);
        reportView.setOnClickListener(this);
        // 特征列表
        SmoothRecyclerView recyclerView = findViewById(R.id.feature_items_rv);
        // The adapter must exist before loadStyleList, because the list callback calls
        // refreshStyleList, which pushes styles into it.
        adapter = new TimeMachineAdapter(recyclerView);
        adapter.setListener(this);
        // Any scroll closes the rating popup, since it is anchored to an item view that moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(choicePopup!=null){
                    choicePopup.dismiss();
                }
            }
        });
        ImageUtils.applyDefaultSpacing(recyclerView);

        // Binds the preview to the original overlay so the compare touch toggle below can show the
        // untouched image.
        bindImageView(editView, originalView);
        initPopup();
        // 对比按钮
        attachTouchToggle(R.id.aciv_compare, originalView, findViewById(R.id.v_mask));
        // 加载特征列表
        loadStyleList();
        // 初始化年龄显示
        initAgeView();
    }

    /**
     * 执行退出逻辑：如果有结果则保存并返回路径，否则直接关闭
     */
    private void finishWithResult() {
        // With no ready result the activity closes without setResult, so the caller gets the
        // default canceled result.
        if (resultReady) {
            String outPath = AppPaths.tempDir;
            String fileName = "result.jpg";
            String path = outPath + fileName;
            saveImageFile(resultPath, outPath, fileName);
            Intent intent = new Intent();
            intent.putExtra("extra_file_name", path);
            // The caller receives the full path of result.jpg, re-encoded at the session's size by
            // saveImageFile.
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 检查是否有生成结果
     */
    private boolean hasGeneratedResults() {
        // True when there is a result besides the one being returned. Example: only style A cached
        // and A shown gives size 1 with id not -1, so false and no dialog; A cached but the
        // original shown gives true.
        return likeResults.size() > 1 || (likeResults.size() == 1 && adapter.getSelectedId() == -1);
    }

    /**
     * 保存所有结果图到相册
     */
    private void saveResultsInBackground() {
        // Runs on the thread from startSaveTask and touches no views until the final
        // runOnUiThread.
        for (Map.Entry<String, LikeParams> entry : likeResults.entrySet()) {
            File file = entry.getValue().getResultFile();
            // The selected style is skipped because finishWithResult returns that one; each other
            // file keeps its own name in AppPaths.outputDir.
            if (!selectedStyle.getStyleCode().equals(entry.getKey()) && file != null) {
                String outPath = AppPaths.outputDir;
                String name = file.getName();
                outPath = outPath + name;
                saveImageFile(file.getAbsolutePath(), AppPaths.outputDir, file.getName());
                // 通知相册刷新
                ImageUtils.scanMediaFile(context, outPath);
            }
        }
        // Finishing is posted back to the UI thread because it dismisses the loading dialog and
        // ends the activity.
        runOnUiThread(() -> onSaveFinished());
    }

    /**
     * Callback from the camera picker; returns null to satisfy the Kotlin Unit function type, and
     * a request is made only when unlocked and a style is selected.
     */
    private Unit onUnlockResult(Boolean isUnlock) {
        if (selectedStyle != null && isUnlock) {
            // Uses the server session id once known, otherwise the temp file path, as
            // onStyleItemClick does.
            String id = sessionId == null ? originalPath : sessionId;
            TimeMachineStyle requestedStyle = selectedStyle;
            ApiCallsKt.timeMachineAfterVideoUnlock(this, id, age, requestedStyle, result -> onLikeResult(result, requestedStyle));
        }
        return null;
    }

    /**
     * Always finishes with the shown result after the background save completes.
     */
    private void onSaveFinished() {
        loadingDialog.dismiss();
        finishWithResult();
    }

    /**
     * Re-encodes a result at the session's dimensions, swapping width and height when
     * needsDimensionSwap reports it for the session key; if decoding yields null the file is
     * copied unchanged.
     */
    private void saveImageFile(String resultPath, String path, String fileName) {
        int targetWidth = MakeupEngine.faceSession.getWidth();
        int targetHeight = MakeupEngine.faceSession.getHeight();
        boolean hasSwap = ImageUtils.needsDimensionSwap(MakeupEngine.faceSession.getKey());
        if (hasSwap) {
            targetWidth = MakeupEngine.faceSession.getHeight();
            targetHeight = MakeupEngine.faceSession.getWidth();
        }
        Bitmap bmp;
        // A result whose aspect ratio matches is scaled directly; otherwise the oriented decoder
        // is used.
        if (ImageUtils.isAspectMatching(resultPath, targetWidth, targetHeight)) {
            bmp = BitmapUtil.decodeFileScaled(resultPath, targetWidth, targetHeight);
        } else {
            bmp = BitmapUtil.decodeFileScaledOriented(resultPath, targetWidth, targetHeight);
        }
        if (bmp != null) {
            BitmapUtil.saveAsJpeg(bmp, path, fileName);
            ImageUtils.recycleBitmap(bmp);
        } else {
            FileToolkit.copyFile(resultPath, path + fileName);
        }
    }

    // 性别相关--------------------------------------------------------
    /**
     * 更新性别按钮显示状态
     */
    private void updateGenderButtons() {
        // Any gender other than 1 highlights the female button.
        if (gender == 1) {
            maleView.setImageResource(R.drawable.ic_gender_male_selected);
            femaleView.setImageResource(R.drawable.ic_gender_female_normal);
        } else {
            maleView.setImageResource(R.drawable.ic_gender_male_normal);
            femaleView.setImageResource(R.drawable.ic_gender_female_selected);
        }
    }

    // 年龄相关--------------------------------------------------------
    /**
     * 显示年龄编辑点击处理
     */
    private void onAgeEditClick() {
        // Once a result exists, the warning shows first; its OK button leads to the picker through
        // confirmAgeReset.
        if (ageChanged) {
            showAgeWarning(R.string.age_fixed_message);
        } else {
            showAgePicker();
        }
    }

    private Unit onAgeSelected(Integer value) {
        // The picker reports a zero-based index over the values 1 to 100, so index 0 becomes age
        // 1.
        age = value + 1;
        ageView.setText(String.valueOf(age));

        // Resetting only when a result exists: cached results and ratings were made for the old
        // age, so they are dropped and the view returns to entry 0 and the session image.
        if (ageChanged) {
            if (!likeResults.isEmpty()) {
                likeResults.clear();
            }
            if (!pointsMap.isEmpty()) {
                pointsMap.clear();
            }
            adapter.selectPosition(0);
            selectedStyle = currentStyles.get(0);
            resultReady = false;
            messageHandler.sendEmptyMessage(291);
            ageChanged = false;
        }
        return null;
    }

    /**
     * 初始化年龄视图
     */
    private void initAgeView() {
        ageView = findViewById(R.id.tv_age_text);
        ageView.setText(String.valueOf(age));
        findViewById(R.id.tv_age_edit).setOnClickListener(this);
    }

    /**
     * Registering the launcher inside onCreate, before the activity starts, is required by the
     * Activity Result API.
     */
    private void initLaunchers() {
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPickResult
        );
        AppBridge appBridge = AvatarEntranceKt.getModuleDependency();
        // Fails fast if the module dependency is null, before the camera picker is created.
        Objects.requireNonNull(appBridge);
        // The picker's unlock callback feeds onUnlockResult.
        cameraPicker = appBridge.createCameraPicker(this, this::onUnlockResult);
    }

    private void initPopup() {
        // The popup's selection callback stores and sends ratings through onPopupSelected.
        choicePopup = new ChoicePopup(context, 6.0f, this::onPopupSelected);
    }

    // ========================= 列表加载与处理 =========================
    /**
     * 加载特征列表数据
     */
    private void loadStyleList() {
        // The dialog stays up until onStyleListLoaded dismisses it on the UI thread.
        loadingDialog.show();
        ApiCallsKt.getTimeMachineList(this, this::postStyleListLoaded);
    }


    /**
     * Entry 0 goes first into both gender lists and becomes the initial selection; the list must
     * hold at least that entry.
     */
    private void onStyleListLoaded(List<TimeMachineStyle> list) {
        // A style whose tags match both checks is added to both lists.
        femaleStyles.add(list.get(0));
        maleStyles.add(list.get(0));
        for (TimeMachineStyle temp : list) {
            if (temp.getTags() != null) {
                if (temp.getTags().contains("female")) {
                    femaleStyles.add(temp);
                }
                if (temp.getTags().contains("male")) {
                    maleStyles.add(temp);
                }
            }
        }
        refreshStyleList();
        // Set after refreshStyleList, so the first selection is entry 0 whichever gender is
        // active.
        selectedStyle = list.get(0);
        loadingDialog.dismiss();
    }

    /**
     * The style-list callback is moved onto the UI thread before any list or adapter change.
     */
    private void postStyleListLoaded(List<TimeMachineStyle> list) {
        runOnUiThread(() -> onStyleListLoaded(list));
    }
    /**
     * 刷新特征列表:过滤当前列表，把匹配当前性别的特征添加到currentStyles中
     */
    private void refreshStyleList() {
        // Any gender other than 2 gets the male list; the same list instance is passed to the
        // adapter after refilling.
        currentStyles.clear();
        if (gender == 2) {
            currentStyles.addAll(femaleStyles);
        } else {
            currentStyles.addAll(maleStyles);
        }
        adapter.setStyles(currentStyles);
    }

    /**
     * Treats entries 1 to size-1 as ages in ascending order and reports whether index is a style
     * bracketing the user's age. Example with ages 10, 30, 50 at indices 1 to 3: age 25 blocks 1
     * and 2, age 5 blocks 1, age 60 blocks 3. The list needs at least two entries.
     */
    private boolean isNearAgeStyle(List<TimeMachineStyle> list, int index) {
        // The upper bound stops one short so list.get(i + 1) stays in range.
        for (int i = 1; i < list.size() - 1; i++) {
            if (age >= list.get(i).getAge() && age < list.get(i + 1).getAge()) {
                return index == i || index == i + 1;
            }
        }
        // Ages under the first style block only that first style.
        if (age < list.get(1).getAge()) {
            return index == 1;
        }
        // Ages at or above the last style block only the last one.
        if (age >= list.get(list.size() - 1).getAge()) {
            return index == list.size() - 1;
        }
        return false;
    }

    /**
     * Saving decodes and writes several files, so it runs off the UI thread behind the loading
     * dialog.
     */
    private void startSaveTask() {
        loadingDialog.show();
        new Thread(this::saveResultsInBackground).start();
    }

    /**
     * Ratings are ignored while the original entry is selected.
     */
    private Unit onPopupSelected(Integer value) {
        TimeMachineStyle selected = adapter.getSelectedStyle();
        if (selected.getId() == -1) {
            return null;
        }
        // The rating is remembered even without a cached result; the like action and notice dialog
        // need a result's parameters.
        pointsMap.put(selected.getStyleCode(), value);
        LikeParams likeParams = likeResults.get(selected.getStyleCode());
        if (likeParams != null) {
            ApiCallsKt.doLikeAction(this, likeParams, value);
            StyledDialogsKt.showNoticeDialog(context);
        }
        return null;
    }

    /**
     * A successful return from the launched picker retries generation for the current selection.
     */
    private void onPickResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            onStyleItemClick();
        }
    }

    /**
     * 核心处理函数：生成所选风格的结果
     */
    private void onStyleItemClick() {
        if (selectedStyle != null) {
            // The style is captured in a local so the callback is matched against the requested
            // style, not whatever is selected when it returns.
            TimeMachineStyle requestedStyle = selectedStyle;
            ApiCallsKt.timeMachineItemClick(this, pickImageLauncher, cameraPicker, sessionId == null ? originalPath : sessionId, age, requestedStyle, result -> onLikeResult(result, requestedStyle));
        }
    }

    /**
     * 显示年龄选择器
     */
    private void showAgePicker() {
        choicePopup.dismiss();
        // Offers ages 1 to 100 and preselects age - 1, so age must lie in 1 to 100 for that index
        // to exist.
        WheelPickerDialog spinnerDialog = new WheelPickerDialog();
        Bundle bundle = new Bundle();
        String[] values = new String[100];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(i + 1);
        }
        bundle.putStringArray("array", values);
        bundle.putString("title", getString(R.string.select_your_age));
        bundle.putInt("chosen", age - 1);
        spinnerDialog.setArguments(bundle);
        spinnerDialog.setOnIndexSelectedListener(this::onAgeSelected);
        // The dialog is added as a fragment under the tag ageEdit; onAgeSelected receives the
        // chosen index.
        getSupportFragmentManager()
                .beginTransaction()
                .add(spinnerDialog, "ageEdit")
                .commit();
    }

    /**
     * 举报当前风格
     */
    private void reportCurrentStyle() {
        // Reporting needs a selected style with a code and a cached result carrying a picture URL;
        // otherwise the click does nothing.
        if (selectedStyle == null || TextUtils.isEmpty(selectedStyle.getStyleCode())) {
            return;
        }
        if (likeResults.isEmpty()) {
            return;
        }
        LikeParams params = likeResults.get(selectedStyle.getStyleCode());
        if (params == null || TextUtils.isEmpty(params.getPicUrl())) {
            return;
        }
        StyledDialogsKt.showContentReportDialog(context, params.getPicUrl(), params.getPicUuid(), true, null, params.getOrderId());
    }

    /**
     * 显示年龄警告对话框
     *
     * @param messageRes 警告消息的资源ID
     */
    @SuppressLint("MissingInflatedId")
    private void showAgeWarning(int messageRes) {
        // Shared by the near-age and age-locked warnings; Cancel only closes, OK opens the age
        // picker.
        choicePopup.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_warning_age_reset, null);

        TextView tvMessage = dialogView.findViewById(R.id.tv_message_content);
        tvMessage.setText(messageRes);
        AlertDialog dialog = builder.setView(dialogView).create();
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener((v) -> dismissDialog(dialog, v));
        dialogView.findViewById(R.id.tv_ok).setOnClickListener((v) -> confirmAgeReset(dialog, v));
        dialog.show();
    }

    /**
     * 显示保存生成的图像对话框
     */
    private void showSaveGenerationsDialog() {
        // Cancel returns only the shown result; OK also saves the other results to the gallery
        // first.
        choicePopup.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_save_generations, null);
        AlertDialog dialog = builder.setView(dialogView).create();
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener((v) -> cancelSaveGenerations(dialog, v));
        dialogView.findViewById(R.id.tv_ok).setOnClickListener((v) -> confirmSaveGenerations(dialog, v));
        dialog.show();
    }


    /**
     * 确认重置年龄
     * 显示年龄选择器
     */
    private void confirmAgeReset(AlertDialog dialog, View v) {
        // Closing the warning before showing the picker keeps only one dialog on screen.
        dialog.dismiss();
        showAgePicker();
    }


    // 释放资源
    private void release() {
        // Frees the preview under the same ownership rule as the handler and deletes the temp copy
        // of the starting image.
        if (isImageUnused(currentImage) && currentImage != MakeupEngine.faceSession.getEditedImage()) {
            currentImage.destroyData();
            currentImage = null;
        }

        // 清理临时保存的原图
        if (!TextUtils.isEmpty(originalPath)) {
            FileToolkit.deleteFile(originalPath);
        }

        if (femaleStyles != null) {
            femaleStyles.clear();
        }
        if (maleStyles != null) {
            maleStyles.clear();
        }
        if (currentStyles != null) {
            currentStyles.clear();
        }
        if (likeResults != null) {
            likeResults.clear();
        }
        if (pointsMap != null) {
            pointsMap.clear();
        }
    }

    @Override
    public void finish() {
        // Overridden so cleanup runs on every exit path, including cancel and the saving flows.
        release();
        super.finish();
    }

    //---------------------------------------------------------------------------------------------------------------

    private static void dismissDialog(AlertDialog dialog, View v) {
        // The view argument only matches the click-listener signature.
        dialog.dismiss();
    }

    /**
     * 取消保存生成的图像
     */
    private void cancelSaveGenerations(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Skipping the save still returns the currently shown result, if any.
        finishWithResult();
    }

    /**
     * Returns null for the Kotlin Unit callback of the paid-template reminder.
     */
    private Unit onGenerateConfirmed() {
        onStyleItemClick();
        return null;
    }

    /**
     * 确认保存生成的图像
     */
    private void confirmSaveGenerations(AlertDialog dialog, View v) {
        dialog.dismiss();
        // The dialog is closed before the background save so the loading dialog is the only one
        // shown.
        startSaveTask();
    }
}
