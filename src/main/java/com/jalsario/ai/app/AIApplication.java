/*
 * Sets up app-wide services when the application process starts. onCreate stops early in any
 * process whose name differs from the package name, so no setup runs there. In the main process
 * initCore runs crash handling, AppInfo, the native library, language, activity tracking, routing
 * and the event bus in that order. It then calls initServices for billing, push, notification
 * channels, networking and local templates. Toast and remote-config setup run on the task
 * executor, so they can finish after onCreate returns.
 */
package com.jalsario.ai.app;

import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;

import ai.apicalls.ActivityTracker;
import ai.apicalls.ConsentManager;
import ai.apicalls.CrashHandler;
import ai.apicalls.EventBusIndex;
import ai.apicalls.HttpSetup;
import ai.apicalls.RemoteConfigManager;

import com.SelneTix.tools.AppInitializer;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.ProcessUtils;

import com.jalsario.ai.activity.subscribe.SubscriptionBillingManager;

import app.config.MakeupEngine;
import app.config.TemplateModel;

import app.image.ImageUtils;

import kotlin.Unit;

import app.loading.ZeroCountFilter;

import okhttp3.OkHttpClient;

import openapi.AuthConfig;
import openapi.OpenApi;

import route.RouteManager;

import startup.ExtraInitializer;

import app.state.AppInfo;

import executor.TaskExecutor;

import toast.ToastUtils;

import view.DarkModeOffEvent;
import view.TextViewCreator;

public class AIApplication extends Application {
    private static AIApplication instance;
    public static MakeupEngine shared;

    /**
     * Returns null until onCreate has passed the process check in the main process, and stays null
     * in every other process.
     */
    public static AIApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = ProcessUtils.getProcessName(this);
        if (!TextUtils.equals(processName, "com.jalsario.ai")) {
            return;
        }

        instance = this;
        initCore();

    }


    private void initServices() {
        TaskExecutor.getInstance().execute(this::initImageLibs);
        ConsentManager.applyConsent(this);

        // When the billing query reports back, refreshSubscription loads the product list.
        SubscriptionBillingManager.Companion.getInstance(this).queryBilling(this::refreshSubscription);

        PushTokenManager.holder.getInstance(this).registerPushService();
        PushTokenManager.holder.getInstance(this).retrievePushToken();


        NotificationProvider.Companion.getInstance(this).createNotificationChannels();

        OkHttpClient client = HttpSetup.createOkHttpClient();
        initNetwork(client);
        HttpSetup.initialize(this, client);

        TemplateModel.getInstance().loadLocalResources();
    }

    private void initCore() {
        CrashHandler.getInstance().init(this);
        // AppInfo, which initLib reads, takes the device id and files path from the application.
        AppInitializer.init(this);

        // The flag check keeps nativeInit from running a second time if the library was already
        // set up in this process.
        if (!Flawless.bIntial) {
            Flawless.initLib(getAssets());
        }


        LocaleUtils.initLanguage();

        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        RouteManager.getInstance().init(this, false);
        // initCore must run only once per process, since EventBus throws on a second
        // installDefaultEventBus.
        initTasks();
        initServices();
    }

    private void initNetwork(OkHttpClient httpClient) {
        // The builder flag is the inverse of the product-build check: a product build passes
        // false, any other build passes true.
        boolean isMainApp = AppInfo.INSTANCE.isProductBuild();
        AuthConfig authConfig = new AuthConfig.Builder(!isMainApp)
                .addBasicKeyPair(AppInfo.INSTANCE.getGuestYs(), AppInfo.INSTANCE.getGuestMm())
                .addContentKeyPair(AppInfo.INSTANCE.getGuestXys(), AppInfo.INSTANCE.getGuestXmm())
                .build();
        OpenApi.INSTANCE.init(this, authConfig, httpClient);
        OpenApi.INSTANCE.getBaseParams().put("clientVersion", "1.19.7");
    }

    private void initTasks() {
        org.greenrobot.eventbus.EventBus.builder()
                .addIndex(new EventBusIndex())
                .executorService(TaskExecutor.getInstance().getExecutor())
                .logNoSubscriberMessages(false)
                .installDefaultEventBus();

    }

    private void initImageLibs() {
        ToastUtils.init(this);
        // Picks the toast creator once from the current night-mode state, read through the static
        // instance that onCreate assigned before initCore.
        ToastUtils.setCreator(ImageUtils.isNightMode(instance) ? new TextViewCreator() : new DarkModeOffEvent());
        ToastUtils.setFilter(new ZeroCountFilter());
        ToastUtils.setGravity(Gravity.CENTER);
        ExtraInitializer.init(this);

        RemoteConfigManager.getInstance().fetchRemoteConfig();
    }

    /**
     * Kotlin-style callback, hence the Unit return; the Boolean result is not consulted, so
     * products are loaded whatever it is.
     */
    private Unit refreshSubscription(Boolean aBoolean) {
        SubscriptionBillingManager.Companion.getInstance(this).loadProducts();
        return Unit.INSTANCE;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
