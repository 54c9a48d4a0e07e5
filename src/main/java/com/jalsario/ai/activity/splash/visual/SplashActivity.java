/*
 * Shows the launch screen, which waits a fixed time, shows a cached image ad or plays a cached
 * video ad, then routes onward and finishes itself. onCreate runs setupAnalyticsLocale, then
 * initData, which picks a splash entry only for plain launches, then initViews, which chooses
 * between a delayed MESSAGE_SHOW_SPLASH and the video path. SplashHandler runs on the main looper
 * and drives the timeline with three message codes. Each exit by timer, skip or end of video goes
 * through handleIntentAndFinish, which resolves the intent's data URI and falls back to
 * navigateToNextScreen. navigateToNextScreen chooses the welcome screen on first run, otherwise
 * the banner launcher, the edit screen or home, depending on which screens ActivityTracker reports
 * as open.
 */
package com.jalsario.ai.activity.splash.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.HashUtil;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import resources.ViewIds;
import com.jalsario.ai.photo.widgets.videoplayer.player.VideoView;
import com.jalsario.openapi.response.SplashResponse;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;

import ai.apicalls.ActivityTracker;

import banner.BannerLauncher;
import app.base.BaseActivity;
import app.config.TemplateModel;
import app.exoplayer.ExoVideoPlayerFactory;
import app.image.AppPrefs;
import app.router.DeepLinks;
import app.router.Navigator;
import app.router.ServiceHelper;
import app.route.Router;
import app.splash.SplashRepository;
import app.ui.WorkspaceFilesKt;
import app.ui3.StatusBarUtils;
import dynamiclink.DynamicLinkHandler;
import app.analytics.AnalyticsTracker;
import options.DisplayImageOptions;
import image.loader.ImageLoader;
import executor.TaskExecutor;
import openapi.OpenApi;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 启动页（启动动画 & 广告页）
 *
 * 核心流程：
 * 1. 检查是否是从 DeepLink 进入
 * 2. 加载启动页资源（图片/视频）
 * 3. 根据情况决定跳转目标（首次运行 → 引导页，已有 → 首页/广告/编辑页）
 */
@SuppressLint("CustomSplashScreen")
@Route(path = "/feature/photo/splash")
public class SplashActivity extends BaseActivity {
    /** 启动画面图片展示时长（ms） */
    private static final int SPLASH_SHOW_DURATION = 5000;
    /** 普通启动（无 Intent 数据且无包名）时的停留时长（ms） */
    private static final int SPLASH_VIDEO_MIN_DURATION = 1500;
    /** 带 Intent 数据或包名启动时的停留时长（ms） */
    private static final int SPLASH_NORMAL_DURATION = 50;

    private static final String TAG = "SplashActivity";

    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed activity
     * alive. Messages that arrive after the activity is gone or finishing are dropped.
     */
    static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            
            if (msg.what == MESSAGE_SHOW_SPLASH) {
                activity.handleIntentAndFinish();
            } else if (msg.what == MESSAGE_VIDEO_COMPLETE && !activity.mIsPlayingVideo) {
                Logger.logError(TAG, "======handleMessage mIsPlayingVideo======");
                activity.handleIntentAndFinish(); // 视频未能开始播放时的降级处理
            } else if (msg.what == MESSAGE_VIDEO_IDLE) {
                activity.playSplashVideo(); // 延迟启动视频播放
            }
        }
    }

    // ==================== Member Variables ====================
    private static final int MESSAGE_SHOW_SPLASH = 288;        // 结束启动页并跳转
    private static final int MESSAGE_VIDEO_COMPLETE = 295;    // 检查视频是否已开始播放
    private static final int MESSAGE_VIDEO_IDLE = 296;        // 开始播放启动视频

    private SplashResponse.SplashBean mSplashAD;                // 启动广告/动画数据
    private SplashHandler mSplashHandler;                        // 消息处理器（静态内部类避免内存泄漏）
    private RelativeLayout mSplashContainer;                    // 启动页容器
    private TextView mDescTextView;                            // 启动页描述
    private TextView mTitleTextView;                           // 启动页标题
    private TextView mButtonTextView;                          // 启动页按钮
    private VideoView mVideoView;
    private boolean mIsPlayingVideo = false;                    // 是否正在播放视频
    private boolean mIsClicked = false;                              // 是否已点击（防止重复点击）

    // ==================== Lifecycle ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system only brought an existing task forward and there is no URI to handle, the
        // splash closes at once, before any layout or data work.
        if (getIntent().getData() == null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }
        // 初始化语言设置
        setupAnalyticsLocale();
        setContentView(R.layout.activity_splash);
        initData();
        initViews();
    }

    protected void initData() {
        try {
            AvatarEntranceKt.syncConfigVersion();
        } catch (Exception e) {
            Logger.logError(TAG, "initData e"+e.getMessage());
        }
        // Clearing the workspace directory runs on TaskExecutor so the file deletion stays off the
        // UI thread during onCreate.
        TaskExecutor.getInstance().execute(() -> SplashActivity.this.initBackgroundTask());
        mSplashHandler = new SplashHandler(SplashActivity.this);
        // Only a plain launch, with no data URI and no target package, loads a splash entry. With
        // a deep link mSplashAD stays null and initViews falls back to the short timer.
        if (getIntent().getData() == null && getIntent().getPackage() == null) {
            SplashRepository.initFromCache();
            mSplashAD = SplashRepository.nextSplash();
        }
        //点击推送
        String pushMsg = getIntent().getStringExtra("extra_push_message");
        if (!TextUtils.isEmpty(pushMsg)) {
            AnalyticsTracker.getInstance().trackEvent(getString(R.string.event_push_click), getString(R.string.param_event_name), pushMsg);
        }

    }

    protected void initViews() {
        mSplashContainer = findViewById(ViewIds.rlyt_splash);
        mTitleTextView = findViewById(ViewIds.tv_splash_title);
        mDescTextView = findViewById(ViewIds.tv_splash_desc);
        mButtonTextView = findViewById(ViewIds.tv_splash_button);
        mVideoView = findViewById(ViewIds.vv_item_video);
        TextView animationTextView = findViewById(ViewIds.tv_splash_animation);
        // Resulting waits: a launch with data or a package waits 50 ms, a plain launch without an
        // ad waits 1500 ms, and an image ad waits 5000 ms. A ready video posts no exit timer, and
        // its play states end the splash.
        int delayTime = SPLASH_NORMAL_DURATION;
        boolean isSendHandlerDelayed = true;
        boolean isNormal = getIntent().getData() == null && getIntent().getPackage() == null;
        if (isNormal) {
            delayTime = SPLASH_VIDEO_MIN_DURATION;
        }
        if (mSplashAD != null) {
            // A type 1 entry that the repository does not report as ready matches neither branch.
            // It gets the timer with the plain 1500 ms wait, as does any type other than 1 or 2.
            boolean isVideo = mSplashAD.getFileType() == 1 && SplashRepository.isReady(mSplashAD);
            isSendHandlerDelayed = !isVideo;
            if (isVideo) {
                mVideoView.setPlayerFactory(ExoVideoPlayerFactory.create());
                startBlinkAnimation(animationTextView);
                mSplashHandler.sendEmptyMessageDelayed(MESSAGE_VIDEO_IDLE, 100);
            } else if (mSplashAD.getFileType() == 2) {
                delayTime = SPLASH_SHOW_DURATION;
                ImageView imgDisplay = findViewById(ViewIds.iv_item_image);
                imgDisplay.setVisibility(View.VISIBLE);
                startBlinkAnimation(animationTextView);

                DisplayImageOptions options = new DisplayImageOptions.ImageOptionsBuilder()
                        .cacheInMemory()
                        .setScaleType(2)
                        .cacheOnDisk()
                        .build();
                // The callback ignores the success flag, so the texts and click listeners are set
                // even if loading fails. The 5000 ms timer runs independently of the load.
                ImageLoader.getInstance().loadUrlWithCallback(context, mSplashAD.getFileUrl(), imgDisplay, options, (success, imgWidth, imgHeight) -> onImageLoaded(success, imgWidth, imgHeight));
            }
        }
        if (isSendHandlerDelayed) {
            mSplashHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_SPLASH, delayTime);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.INSTANCE.makeStatusBarTransparentIfCutout(getWindow());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case ViewIds.rlyt_splash:
                // Guards against a second tap routing again before finish() takes effect. A tap on
                // an entry without a link leaves the flag false, so skip still works.
                if (mIsClicked) return;
                if (mSplashAD != null && !TextUtils.isEmpty(mSplashAD.getLink())) {
                    mIsClicked = true;
                    //统计
                    SplashRepository.trackClick(mSplashAD);

                    // routeToUrl replaces the intent data with the ad link and navigates. Removing
                    // MESSAGE_SHOW_SPLASH keeps the timer from running handleIntentAndFinish a
                    // second time.
                    routeToUrl(mSplashAD.getLink());
                    if (mSplashHandler != null) {
                        mSplashHandler.removeMessages(MESSAGE_SHOW_SPLASH);
                    }
                    if (mVideoView != null) {
                        mVideoView.pause();
                    }
                    finish();
                }
                break;

            case ViewIds.tv_skip:
                if (mIsClicked) return;
                mIsClicked = true;
                if (mSplashHandler != null) {
                    mSplashHandler.removeMessages(MESSAGE_SHOW_SPLASH);
                }
                if (mVideoView != null) {
                    mVideoView.pause();
                }
                // Skip uses the same exit as the timer, so a URI in the original intent is still
                // honored.
                handleIntentAndFinish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) mVideoView.release();
        super.onDestroy();
    }

    // ==================== Private Methods ====================

    /**
     * 处理 Intent 判断逻辑并决定是否跳转
     */
    private void handleIntentAndFinish() {
        Intent intent = getIntent();
        // No data goes to the normal next screen. A known host goes to the dynamic link handler,
        // which routes its "url" query parameter. Any other URI is routed directly. finish() runs
        // as soon as handle() returns, without waiting for its callbacks.
        if (intent.getData() == null) {
            navigateToNextScreen();
        } else {
            Uri uri = intent.getData();
            if (DeepLinks.isKnownHost(uri)) {
                if (ServiceHelper.isServiceAvailable(this)){
                    DynamicLinkHandler handler =
                            (DynamicLinkHandler) Router.INSTANCE.navigateTo("/cloudMessage/dynamicLink");
                    if (handler != null) {
                        handler.handle(this, intent, new DynamicLinkHandler.DynamicLinkCallback() {
                            @Override
                            public void onSuccess(Uri linkUri) {
                                String path = linkUri.getQueryParameter("url");
                                SplashActivity.this.routeToUrl(path);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                checkLoginAndNavigate();
                            }
                        });
                    } else {
                        checkLoginAndNavigate();
                    }
                }
                else {
                    checkLoginAndNavigate();
                }
            } else {
                String path = intent.getDataString();
                routeToUrl(path);
            }
        }
        finish();
    }

    /**
     * 根据 ActivityTracker 的状态决定是否导航到下一个页面
     */
    private void checkLoginAndNavigate() {
        // If ActivityTracker already reports a running activity, nothing is launched, and the
        // splash simply finishes back into the open screens.
        if (!ActivityTracker.getInstance().hasRunningActivity()) {
            navigateToNextScreen();
        }
    }

    /**
     * 初始化语言设置，并写入接口公共参数
     */
    private void setupAnalyticsLocale() {
        LocaleUtils.initLanguage();
        // Without a network, language and country are not added to the shared request parameters
        // here, and the remote popup data is not requested.
        if (HashUtil.isNetworkAvailable(context)) {
            OpenApi.INSTANCE.getBaseParams().put("language", LocaleUtils.getLanguageCode());
            OpenApi.INSTANCE.getBaseParams().put("country", LocaleUtils.getDefaultCountry());
            TemplateModel.getInstance().loadRemotePopupData();
        }
    }

    /**
     * 后台任务
     */
    private void initBackgroundTask() {
        // 清空图片工作目录
        FileToolkit.clearDirectory(WorkspaceFilesKt.getWorkspaceDir(this));
    }

    /**
     * The success flag and image size are not used. Any completed load reveals the splash content.
     */
    private void onImageLoaded(boolean isSuccess, int imgWidth, int imgHeight) {
        showSplashContent();
    }

    private void playSplashVideo() {
        String localPath = SplashRepository.getLocalPath(mSplashAD);
        mVideoView.setUrl(localPath);
        mVideoView.start();
        // 1 秒后检查视频是否已开始播放
        mSplashHandler.sendEmptyMessageDelayed(MESSAGE_VIDEO_COMPLETE, 1000);
        // The listener is attached right after start(). The one-second MESSAGE_VIDEO_COMPLETE
        // check covers playback that never reaches state 2.
        mVideoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // 状态 2 视为已开始播放；4、5、6、-1 时直接跳转
                if (playState == 2) {
                    mIsPlayingVideo = true;
                    showSplashContent();
                } else if (playState == 5 || playState == 6 || playState == -1 || playState == 4) {
                    // mIsClicked and isFinishing stop an end or error state from navigating again
                    // after a click or an earlier exit.
                    if (!mIsClicked && !isFinishing()) {
                        handleIntentAndFinish();
                    }
                }
            }
        });

    }

    /**
     * 路由到指定 URL
     */
    private void routeToUrl(String url) {
        try {
            // Overwriting the intent data is how the target reaches navigateToNextScreen, which
            // reads getIntent(). If parsing throws, the error is logged and the previous data
            // stays in place.
            getIntent().setData(Uri.parse(url));
        } catch (Exception e) {
            Logger.logError(TAG, "route e=" + e.getMessage());
        }
        navigateToNextScreen();
    }

    private void startBlinkAnimation(View textView) {
        // Fades from opaque to invisible over 800 ms and then back, forever, for a full blink of
        // 1600 ms.
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        textView.setAnimation(animation);
    }

    private void showSplashContent() {
        // Listeners are attached only here, so the container and skip button respond only after
        // the image callback or play state 2. A plain launch without an ad never attaches them.
        mSplashContainer.setAlpha(1.0F);
        mSplashContainer.setOnClickListener(this);
        findViewById(ViewIds.tv_skip).setOnClickListener(this);
        mTitleTextView.setText(mSplashAD.getTitle());
        mDescTextView.setText(mSplashAD.getDesc());
        mButtonTextView.setText(mSplashAD.getButtonText());
        SplashRepository.recordImpression(mSplashAD);
    }

    /**
     * 跳转到下一个页面（引导页或首页）
     */
    private void navigateToNextScreen() {
        // The first-run flag is cleared by WelcomeActivity's onAgree, so every launch shows the
        // welcome screen until the user agrees.
        if (AppPrefs.isStudioRunFirst()) {
            startActivity(new Intent(context, WelcomeActivity.class));
        } else {
            boolean isHandled = false;
            if (ActivityTracker.getInstance().isHomeOpen() && getIntent().getDataString() != null) {
                if (!getIntent().getDataString().contains("com.jalsario.ai://video_edit")) {
                    Intent intent = getIntent();
                    intent.putExtra("transferUri", DeepLinks.getDeepLink(getIntent().getData()));
                    new BannerLauncher().launch(this, intent);
                    isHandled = true;
                }
            } else if (ActivityTracker.getInstance().isEditOpen() && getIntent().getDataString() != null) {
                if (getIntent().getDataString().contains("com.jalsario.ai://video_edit")) {
                    Uri uri = getIntent().getData();
                    Intent intent = new Intent(this, VideosEditActivity.class);
                    if (uri != null) {
                        // 获取参数
                        Set<String> params = uri.getQueryParameterNames();
                        // cid is forwarded only when present and non-empty. Otherwise the edit
                        // screen opens without it.
                        if (params.contains("cid")) {
                            String cid = uri.getQueryParameter("cid");
                            if (!TextUtils.isEmpty(cid)) {
                                intent.putExtra("cid", cid);
                            }
                        }
                    }
                    startActivity(intent);
                    isHandled = true;
                } else if (!getIntent().getDataString().contains("com.jalsario.ai://edit")) {
                    Intent intent = getIntent();
                    intent.putExtra("transferUri", DeepLinks.getDeepLink(getIntent().getData()));
                    new BannerLauncher().launch(this, intent);
                    isHandled = true;
                }
            }
            // Home receives transferUri derived from the current data, which may have been
            // replaced by routeToUrl.
            if (!isHandled) {
                new Navigator.NavigationBuilder("/feature/photo/home")
                        .withParcelable("transferUri", DeepLinks.getDeepLink(getIntent().getData()))
                        .build()
                        .navigateFrom(this);
            }
        }

    }
}
