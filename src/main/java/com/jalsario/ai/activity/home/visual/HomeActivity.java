/*
 * Hosts the home screen: it adds the home fragment, turns launch and new intents into navigation
 * to other screens, and shows an AI points welcome popup once free points have been fetched.
 * onCreate runs initData (reads the intent, creates the main-thread handler, registers for events)
 * before initViews (adds the fragment and popup listeners, then either opens the onboarding end
 * page or starts post-launch tasks). The ids read by handleIntent stay in fields until onResume,
 * where handlePendingAction opens a screen for them and then clears them. Delayed handler messages
 * fetch the free points and release the fragment's bottom bar. finish and onDestroy undo the
 * registrations made at creation.
 */
package com.jalsario.ai.activity.home.visual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.HashUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.PreferenceHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.subscribe.ExtraFeaturesInitialization;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.app.LocaleBroadcast;
import com.jalsario.soreal.AiFeature;
import com.jalsario.soreal.AvatarEntranceKt;
import com.jalsario.soreal.avatar.UpscaleVideoParameterForServer;
import com.jalsario.videos.feature.edit.visual.main.VideosEditActivity;
import com.jalsario.videos.gallery.visual.PickerActivity;

import ads.AdmobManager;

import app.analytics.AnalyticsTracker;

import app.base.BaseActivity;

import ai.apicalls.ApiCallsKt;
import ai.apicalls.BannerLayoutHelper;
import ai.apicalls.RemoteConfigManager;

import app.state.AppInfo;
import app.state.AppPaths;

import decor.ActivityDecorator;

import app.event.ApiRefreshEvent;

import privacy.ConsentChecker;

import resources.FFmpegManager;
import resources.PlatformCallback;

import app.home.HomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import banner.BannerLauncher;
import app.banner.PopupModel;

import media.MediaFileInfo;

import app.ui.HttpRequestsKt;

import ui.popup.PopupController;

import app.image.AppPrefs;

import app.feature.RateManager;

import app.router.Navigator;

import sdk.SdkRegistry;

import app.splash.SplashRepository;

import app.permission.SubscriptionManager;

import app.config.TemplateModel;

import video2.VideoUtils;

import app.loading.DebouncedClickListener;

import app.ui3.StatusBarUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/feature/photo/home")
public class HomeActivity extends BaseActivity implements PlatformCallback {

    /**
     * Read from the "tid" extra. handlePendingAction reads it on resume and then clears it. The
     * value "ff5" also makes handleIntent store webUrl.
     */
    private String templateId;
    private String groupId;
    private String categoryId;
    /**
     * Set to -1 when the "extra_from_where" extra is absent. A value of 1 sends a user who has not
     * finished onboarding to the onboarding end page, and openSubscribe replaces any value of 0 or
     * below with 17.
     */
    private int fromWhere;
    private String webUrl;
    /**
     * True from onPause until the end of onResume and false before the first pause. Message 289
     * and the delayed popup check both skip their work while it is set.
     */
    private boolean paused;
    /**
     * Set when post-launch tasks are deferred for the onboarding end page. It makes the first
     * onResume after a pause run those tasks once.
     */
    private boolean pendingPopup = false;

    /**
     * Bound in initViews. hidePopup, onBackPressed and showFreePointsToast dereference it, so they
     * need initViews to have run first.
     */
    private ViewGroup popupLayout;

    private HomeFragment homeFragment;
    private PopupController popupController;

    /**
     * Gives openGallery a fixed "tid" for this one call only. Afterward templateId is null, even
     * if it held an id before, so handlePendingAction does not act on it.
     */
    public void openDefaultGallery() {
        templateId = "1001";
        openGallery();
        templateId = null;
    }

    @Override
    public void showTrimDialog(final AppCompatActivity activity, String path, int trimIn, int trimOut, int singleSize, int videoSetting) {
        // Takes the text after the last dot. If the path has no dot, lastIndexOf returns -1 and
        // the whole path becomes the type.
        final String fileType = path.substring(path.lastIndexOf(".") + 1);
        File file = new File(path);
        float size = file.length();
        // Bytes to megabytes, rounded to two decimals. For example, 1,000,000 bytes gives 0.9537,
        // then 95.37 after multiplying by 100, 95 after rounding, and "0.95". A missing file has
        // length 0 and gives "0.0".
        float mb = (size * 1.0f) / (1024 * 1024);
        float sp = Math.round(mb * 100) / 100.0f;
        String fileSize = String.valueOf(sp);
        Uri uri = Uri.fromFile(file);
        UpscaleVideoParameterForServer parameterForServer = new UpscaleVideoParameterForServer(singleSize, videoSetting, trimOut, trimIn, fileSize, fileType);
        AvatarEntranceKt.commitUpscaleVideoOrder(activity, parameterForServer, uri);
    }

    @Override
    public void requestStoragePermission(Activity activity, int requestCode) {
        // Opens the subscribe route and passes requestCode as the source value. No system
        // permission dialog is requested here.
        new Navigator.NavigationBuilder("/feature/photo/subscribe")
                .withInt("extra_from_where", requestCode)
                .build()
                .navigateFrom(activity);
    }

    private void showHomeFragment() {
        // The static height is reset before each new fragment instance; recreate resets it as
        // well.
        HomeFragment.contentHeight = 0; // Reset the shared content height
        homeFragment = new HomeFragment();
        // A fragment may already exist under this tag, for example one the fragment manager
        // restored after recreation. Removing it first keeps two copies from being stacked in the
        // container.
        Fragment fragHomeFragmentA = getSupportFragmentManager().findFragmentByTag("homeFragmentA");
        if (fragHomeFragmentA != null) {
            getSupportFragmentManager().beginTransaction().remove(fragHomeFragmentA).commit();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flyt_container, homeFragment, "homeFragmentA")
                .commit();
    }

    @Override
    public String getTempDirPath() {
        return AppPaths.tempDir;
    }

    public void openGallery() {
        // "tid" and "gid" are added only when they are non-null. The source value 6 and request
        // code 4 are always sent.
        Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder("/feature/photo/gallery");
        if (templateId != null) {
            builder.withString("tid", templateId);
        }
        if (groupId != null) {
            builder.withString("gid", groupId);
        }
        builder.withInt("extra_from_where", 6)
                .withRequestCode(4)
                .build()
                .navigateFrom(this);
    }

    public void openNotifications() {
        new Navigator.NavigationBuilder("/feature/photo/notification")
                .build()
                .navigateFrom(this);
    }

    public void hidePopup() {
        // isShown is true only while the view and all of its ancestors are visible and attached,
        // so a popup that is already hidden is left untouched.
        if (popupLayout.isShown()) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    protected void initData() {
        // A failure to observe the balance is logged and swallowed so the rest of startup still
        // runs.
        try {
            ApiCallsKt.observeGarreTecBalance(this);
        } catch (Exception e) {
            Logger.logError("HomeActivity", "initData====" + e.getMessage());
        }
        TemplateModel.getInstance().loadLocalResources();
        // The handler must exist before initViews, because startPostLaunchTasks posts to it.
        handler = new ActivityHandler(this);
        // Fills the id fields that the first onResume consumes through handlePendingAction.
        handleIntent(getIntent());
        registerEventBus();
    }

    protected void initViews() {
        showHomeFragment();
        // One debounced listener serves three views and tells them apart by id. The points area
        // and "learn more" both open the avatar home, logging the click values "1" and learn-more
        // respectively. The OK button opens the avatar category. Each path then hides the popup.
        DebouncedClickListener debouncedListener = new DebouncedClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.llyt_ai_points || v.getId() == R.id.tv_ai_point_learn_more) {
                    if (v.getId() == R.id.tv_ai_point_learn_more) {
                        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_aipoints_welcome_toast), getString(R.string.param_click), getString(R.string.value_learn_more));
                    } else {
                        AnalyticsTracker.getInstance().logEvent(getString(R.string.event_aipoints_welcome_toast), getString(R.string.param_click), "1");
                    }
                    AvatarEntranceKt.goAvatarHome(HomeActivity.this);
                } else {
                    AnalyticsTracker.getInstance().logEvent(getString(R.string.event_aipoints_welcome_toast), getString(R.string.param_click), getString(R.string.value_ok));
                    AvatarEntranceKt.goByCategory(HomeActivity.this, AiFeature.Avatar.INSTANCE);
                }

                popupLayout.setVisibility(View.GONE);
            }
        };
        popupLayout = findViewById(R.id.llyt_point_popup);
        findViewById(R.id.llyt_ai_points).setOnClickListener(debouncedListener);
        findViewById(R.id.tv_ai_point_ok).setOnClickListener(debouncedListener);
        findViewById(R.id.tv_ai_point_learn_more).setOnClickListener(debouncedListener);

        // Defer post-launch tasks until the onboarding end page returns
        if (fromWhere == 1 && !AppPrefs.isOnboardingDone()) {
            pendingPopup = true;
            openOnboardingEnd();
        } else {
            startPostLaunchTasks();
        }
    }

    /**
     * Runs on the main looper and holds the activity only weakly. Messages that arrive after the
     * activity is collected or finishing are dropped.
     */
    static class ActivityHandler extends Handler {
        private final WeakReference<HomeActivity> activityRef;

        public ActivityHandler(HomeActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // Message 289 comes from scheduleNotificationCheck. If the activity is paused at that
            // moment, the message is dropped and not sent again. Otherwise the fetch is bound to
            // the activity lifecycle, and its result fills the popup.
            if (msg.what == 289) {
                if (activity.paused) return;

                HttpRequestsKt.fetchFreePoints(activity.getLifecycle(), result -> showFreePointsToast(activity, result));
            } else if (msg.what == 262) {
                if (activity.homeFragment != null && activity.homeFragment.isBottomBarReady()) {
                    activity.homeFragment.releaseBottomBar();
                }
            }
        }

        private static void showFreePointsToast(HomeActivity activity, Integer result) {
            Logger.logInfo("jdoe", "result=" + result);
            AnalyticsTracker.getInstance().logEvent(activity.getString(R.string.event_aipoints_welcome_toast), activity.getString(R.string.param_impression), "1");
            // The point count fills the format string. A null result would be printed as "null" by
            // String.format.
            String format = String.format(activity.getString(R.string.got_4_points_for_free_title), result);
            ((TextView) activity.popupLayout.findViewById(R.id.tv_ai_points_title)).setText(format);
            activity.popupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created in initData. It carries both the delayed messages and the posted runnables.
     */
    private ActivityHandler handler;

    /**
     * Reached from initViews, or from onResume once the onboarding end page returns. pendingPopup
     * keeps the onResume path to a single run.
     */
    private void startPostLaunchTasks() {
        // The remote config flag selects the path. When it is off, only the splash list is set.
        // When it is on, the popup model is loaded and the popup controller is created.
        if (!RemoteConfigManager.getInstance().isEnabled()) {
            SplashRepository.setSplashes(TemplateModel.getInstance().getSplashList());
        } else {
            PopupModel.initPopupFromConfig();
            popupController = new PopupController(this);
        }

        // After 3s, show the popup if still in the foreground
        handler.postDelayed(() -> {
            hideBannerIfNeeded();
        }, 3000);

        // Below API 33 notifications need no runtime permission, so the permission counts as held.
        // From API 33 on, the grant is checked.
        boolean hasNotification = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                hasNotification = false;
            }
        }

        // Without the permission, the request is made after 500 ms. Its result, granted or not,
        // reaches onRequestPermissionsResult with code 101, which schedules the points check. With
        // the permission, the check is scheduled at once.
        if (!hasNotification) {
            handler.postDelayed(() -> {
                requestNotificationPermission();
            }, 500);
        } else {
            scheduleNotificationCheck();
        }

        handler.sendEmptyMessageDelayed(262, 200);
    }

    private void hideBannerIfNeeded() {
        // Shows only while in the foreground, with a controller (remote flag on) that agrees the
        // popup should show.
        if (!paused && popupController != null && popupController.shouldShowPopup()) {
            popupController.show();
        }
    }

    private void requestNotificationPermission() {
        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Every extra is read again on each call, so an absent extra overwrites the earlier field with
     * null, or with -1 for fromWhere.
     */
    private void handleIntent(Intent intent) {
        templateId = intent.getStringExtra("tid");
        groupId = intent.getStringExtra("gid");
        categoryId = intent.getStringExtra("cid");
        fromWhere = intent.getIntExtra("extra_from_where", -1);
        String uri = intent.getStringExtra("extra_file_name");
        String push_message = intent.getStringExtra("extra_push_message");
        if (!TextUtils.isEmpty(push_message)) {
            AnalyticsTracker.getInstance().logEvent(getString(R.string.event_push_click), getString(R.string.param_event_name), push_message);
        }

        // webUrl is read only for "ff5". For other ids it keeps any earlier value.
        if (templateId != null && templateId.equals("ff5")) {
            webUrl = intent.getStringExtra("url");
        }
        // Without a file name, the intent goes to BannerLauncher. If the named file is missing,
        // the method returns early and leaves templateId and groupId set, so handlePendingAction
        // still acts on them.
        if (TextUtils.isEmpty(uri)) {
            new BannerLauncher().launch(this, intent);
        } else {
            if (!new File(uri).exists()) {
                return;
            }
            // Reads getIntent(); onNewIntent calls setIntent first, so this is the same intent.
            // Type 2, the default, opens the photo editor. Type 1 opens the video editor with a
            // one-item list. Any other type opens nothing.
            int type = getIntent().getIntExtra("extra_type", 2);
            if (type == 2) {
                Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder("/feature/photo/edit");
                if (!TextUtils.isEmpty(templateId)) {
                    builder.withString("tid", templateId);
                }
                if (!TextUtils.isEmpty(groupId)) {
                    builder.withString("gid", groupId);
                }
                builder
                        .withString("extra_file_name", uri)
                        .build()
                        .navigateFrom(this);
            } else if (type == 1) {
                Intent editIntent = new Intent(this, VideosEditActivity.class);
                MediaFileInfo mediaInfo = VideoUtils.createVideoInfo(uri);
                Bundle bundle = new Bundle();
                ArrayList<MediaFileInfo> list = new ArrayList<>();
                list.add(mediaInfo);
                bundle.putSerializable("extra_file_name", list);
                editIntent.putExtras(bundle);
                startActivity(editIntent);
            }
            // Clearing these keeps the next onResume from also opening a screen for the ids
            // already used here. categoryId is kept.
            templateId = null;
            groupId = null;
        }
    }

    /**
     * Passed to AdmobManager as the banner listener in setupAdView.
     */
    private void refreshHomeFragmentAd() {
        if (homeFragment != null) {
            homeFragment.adjustContentHeight(true);
        }
    }

    @Override
    protected void setupAdView() {
        // Runs on every onResume. Subscribers get the ad container hidden and the fragment told to
        // adjust its content height with false. Everyone else gets the banner bound and a remove
        // button.
        ViewGroup layoutAd = (ViewGroup) findViewById(R.id.layout_ad);
        if (layoutAd == null) return;
        if (SubscriptionManager.INSTANCE.isSubscribing(this)) {
            layoutAd.setVisibility(View.GONE);
            if (homeFragment != null) {
                homeFragment.adjustContentHeight(false);
            }
        } else {
            AdmobManager.getInstance().setBannerListener(context, () -> refreshHomeFragmentAd());
            findViewById(R.id.aciv_remove).setOnClickListener(this::onRemoveAdClick);
            BannerLayoutHelper.layoutBannerView(this, findViewById(R.id.aciv_remove));
            AdmobManager.getInstance().bindBanner(this, layoutAd);

        }
    }

    private void onRemoveAdClick(View view) {
        // Opens the subscribe page with source value 99.
        openSubscribePage(99);
    }

    public void openSubscribe() {
        Navigator.NavigationBuilder builder = new Navigator.NavigationBuilder("/feature/photo/subscribe");
        int where = this.fromWhere;
        // Fall back to a default source when none was given
        if (where <= 0) {
            where = 17;
        }
        builder.withInt("extra_from_where", where)
                .build()
                .navigateFrom(this);
    }

    public void openSettings() {
        new Navigator.NavigationBuilder("/feature/photo/setting")
                .build()
                .navigateFrom(this);
    }

    public void openPicker() {
        Intent intent = new Intent(context, PickerActivity.class);
        // "cid" is sent only when a category id is held.
        if (categoryId != null) {
            intent.putExtra("cid", categoryId);
        }
        startActivity(intent);
    }

    public void openWebView() {
        // Does nothing unless handleIntent stored a URL for "ff5".
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        new Navigator.NavigationBuilder("/feature/photo/webview")
                .withString("extra_web_url", webUrl).build().navigate();
    }

    @Override
    public void finish() {
        // release runs before super.finish. It unregisters the event bus and the locale receiver,
        // which is why onDestroy checks both before undoing them again.
        release();
        super.finish();
    }

    @Override
    public boolean isDebugMode() {
        return SubscriptionManager.INSTANCE.isSubscribing(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatusBarUtils.INSTANCE.makeStatusBarTransparentIfCutout(getWindow());
    }

    @Override
    public void onBackPressed() {
        // Check if Home Menu is open first
        if (homeFragment != null && homeFragment.closeMenuIfOpen()) {
            return;
        }
        if (popupLayout.isShown()) {
            return;
        }
        if (popupController != null && popupController.isPopupVisible()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the decorator and the init steps that look up its
        // views. initData must run before initViews because initViews needs handler and fromWhere.
        super.onCreate(savedInstanceState);
        clearDisplayCutoutFlag();
        registerLocaleReceiver();
        AppPrefs.markLaunched();
        getLifecycle().addObserver(new ExtraFeaturesInitialization(getApplication()));
        setContentView(R.layout.activity_home);
        ActivityDecorator.INSTANCE.apply(this);
        initData();
        initViews();
        // initViews always assigns homeFragment through showHomeFragment, so mFirstCreate is
        // cleared on each creation.
        if (homeFragment != null) {
            mFirstCreate = false;
        }
        RateManager.check(this);
        // The six temporary directories are emptied each time the activity is created.
        deleteTempFiles();
        FFmpegManager.getInstance().init(AIApplication.getInstance(), this);
    }

    @Override
    protected void onDestroy() {
        // finish may already have unregistered through release, so both steps check before
        // undoing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterLocaleReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent() for handleIntent's type lookup. The onResume that follows then runs
        // handlePendingAction on the new ids.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (homeFragment != null) {
            homeFragment.pauseViews();
        }
        if (popupController != null && popupController.isPopupVisible()) {
            popupController.pausePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101, the notification request, is handled.
        switch (requestCode) {
            case 101:
                scheduleNotificationCheck();

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters. Pending actions run on each resume but only act once, since they clear
        // their ids. The pendingPopup check must read paused before it is reset to false below.
        checkGdprConsent();
        handlePendingAction();

        if (homeFragment != null) {
            homeFragment.resumeViews();
        }

        // IF we WERE paused AND we have a PENDING popup, it means we just returned from Onboarding
        if (paused && pendingPopup) {
            startPostLaunchTasks();
            // Cleared so later resumes do not start the tasks again.
            pendingPopup = false;
        }

        paused = false;

        if (popupController != null && popupController.isPopupVisible()) {
            popupController.resumePlayer();
        }

        // Called on every resume, so the ad layout follows the current subscription state.
        setupAdView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * templateId takes priority, then groupId (gallery), then categoryId (picker). An unknown
     * templateId falls back to the gallery. All three ids are cleared afterward so later resumes
     * do not repeat the navigation.
     */
    private void handlePendingAction() {
        if (templateId == null) {
            if (groupId != null) {
                openGallery();
            } else if (categoryId != null) {
                openPicker();
            }
        } else {
            switch (templateId) {
                case "ff5":
                    openWebView();
                    break;
                case "fff":
                    openSubscribe();
                    break;
                case "ff2":
                    AvatarEntranceKt.goAvatarHome(this);
                    break;
                case "ff0":
                    AvatarEntranceKt.goByCategory(this, AiFeature.Avatar.INSTANCE);
                    break;
                case "ff1":
                    AvatarEntranceKt.goTextToImage(this);
                    break;
                case "ff3":
                    openPicker();
                    break;
                case "ff6":
                    AvatarEntranceKt.goByCategory(this, AiFeature.AiFashion.INSTANCE);
                    break;
                case "ff7":
                    AvatarEntranceKt.goByCategory(this, AiFeature.Colorize.INSTANCE);
                    break;
                case "ff8":
                    AvatarEntranceKt.goByCategory(this, AiFeature.InstantAiBackground.INSTANCE);
                    break;
                case "ff9":
                    AvatarEntranceKt.goByCategory(this, AiFeature.UpscaleVideo.INSTANCE);
                    break;
                case "ffa":
                    AvatarEntranceKt.goByCategory(this, AiFeature.UpscaleImage2.INSTANCE);
                    break;
                case "ffb":
                    AvatarEntranceKt.goByCategory(this, AiFeature.TimeMachine2.INSTANCE);
                    break;
                default:
                    openGallery();
                    break;
            }
        }
        templateId = null;
        groupId = null;
        categoryId = null;
    }

    @Override
    public void recreate() {
        super.recreate();
        // Reset after super.recreate, matching the reset made before each new fragment.
        HomeFragment.contentHeight = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshApiData(ApiRefreshEvent event) {
        // Only splash refresh events are handled; other types are ignored.
        if (event.type == ApiRefreshEvent.REFRESH_SPLASH) {
            SplashRepository.setSplashes(TemplateModel.getInstance().getSplashList());
        }
    }

    private void checkGdprConsent() {
        // Defaults to true when nothing is stored yet. The flag is cleared only inside the consent
        // callback, so the request repeats on each resume until the callback runs.
        if (!PreferenceHelper.getBoolean(this, "file_GDPR", "gdpr_first_shown", true)) return;

        // If no consent SDK is registered under this key, nothing happens and the stored flag
        // stays set.
        ConsentChecker sdk = (ConsentChecker) SdkRegistry.getInstance().get("/sdk/featureSdk");

        if (sdk != null) {
            sdk.requestConsent(this, true, consent -> {
                PreferenceHelper.putBoolean(this, "file_GDPR", "gdpr_first_shown", false);
                return null;
            });
        }
    }

    private void scheduleNotificationCheck() {
        // Message 289 fires after one second and leads to the free points fetch in
        // ActivityHandler.
        handler.sendEmptyMessageDelayed(289, 1000);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private LocaleBroadcast localeReceiver;

    private void registerLocaleReceiver() {
        // Registered in onCreate and removed by unregisterLocaleReceiver. From API 33 on, the
        // overload with the export flag is used; earlier versions use the two-argument one.
        localeReceiver = new LocaleBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(localeReceiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(localeReceiver, filter);
    }

    private void deleteTempFiles() {
        FileToolkit.deleteFile(new File(AppPaths.TEMP_DIR));
        FileToolkit.deleteFile(new File(AppPaths.CACHE_DIR));
        FileToolkit.deleteFile(new File(AppPaths.EXPORT_TEMP_DIR));
        FileToolkit.deleteFile(new File(AppPaths.IMPORT_TEMP_DIR));
        FileToolkit.deleteFile(new File(AppPaths.THUMBNAIL_DIR));
        FileToolkit.deleteFile(new File(AppPaths.DOWNLOAD_TEMP_DIR));
    }

    /**
     * The field is nulled so a second call, from finish and then onDestroy, does nothing.
     */
    private void unregisterLocaleReceiver() {
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }

    private void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Expired splash files are removed only when HashUtil reports availability for this
        // context.
        if (HashUtil.isAvailable(this)) {
            SplashRepository.removeExpiredFiles(TemplateModel.getInstance().getSplashList());
        }
        unregisterLocaleReceiver();
        if (homeFragment != null) {
            // The fragment's managers are released and the field is nulled, so later null checks
            // skip the fragment.
            homeFragment.releaseManagers();
            homeFragment = null;
        }
        if (popupController != null) {
            // popupController keeps its reference; only its player is released.
            popupController.releasePlayer();
        }
    }


    private void openOnboardingEnd() {
        // Opened while post-launch tasks are deferred. Returning from it triggers them in
        // onResume.
        new Navigator.NavigationBuilder("/feature/photo/onboardingend")
                .build()
                .navigateFrom(this);
    }

}
