/*
 * Shows a Google Mobile Ads banner in the view handed to BaseBanner and reloads it on a timer.
 * setupAd creates the AdView, sets its size and unit id, turns the base class's refresh interval
 * from seconds into milliseconds, attaches AdLoadListener and sends the first request.
 * scheduleReload posts a delayed message to BannerHandler, which reloads only while the banner is
 * visible and in the foreground. The lifecycle callbacks pass pause, resume and destroy to the
 * base class and pause or resume the AdView. setupAd must run before scheduleReload, because it
 * creates bannerHandler.
 */
package com.jalsario.ads.admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

import me.BaseBanner;
import com.SelneTix.tools.Logger;

public class AdMobBanner extends BaseBanner implements DefaultLifecycleObserver {
    static String adUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    /**
     * Static, so every instance shares it and the latest setupAd call decides the delay for all of
     * them; a refresh interval of 30 gives 30000.
     */
    static int refreshIntervalMillis;
    private AdView adView;
    private BannerHandler bannerHandler;

    /**
     * Does nothing until setupAd has created adView; each reload sends a new, empty request.
     */
    private void reloadAd() {
        if (adView != null) {
            Logger.logDebug("AdMobBanner", "reloadAd");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Bound to the main looper, so reloads run on the UI thread; the weak reference lets a banner
     * be collected while a delayed message is still queued.
     */
    static class BannerHandler extends Handler {
        private final WeakReference<AdMobBanner> bannerRef;

        public BannerHandler(AdMobBanner adMobBanner) {
            super(Looper.getMainLooper());
            this.bannerRef = new WeakReference<>(adMobBanner);
        }

        @Override
        @SuppressLint("MissingPermission")
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Drops other queued messages with the same code, so several scheduleReload calls in a
            // row end in one reload.
            removeMessages(message.what);
            AdMobBanner adMobBanner = bannerRef.get();
            if (adMobBanner == null) {
                return;
            }
            // Delayed refresh: reload only while the banner is visible and in the foreground
            if (message.what == 12288) {
                // A hidden or backgrounded banner uses up the message without reloading, and
                // nothing here schedules another one.
                if (adMobBanner.isVisible && adMobBanner.isForeground) {
                    adMobBanner.reloadAd();
                }
            }
        }
    }

    private class AdLoadListener extends AdListener {
        private AdLoadListener() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (AdMobBanner.this.listener != null) {
                AdMobBanner.this.listener.onLoadFailed(1, loadAdError.toString());
            }
            Logger.logDebug("AdMobBanner", "onAdFailedToLoad");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The loaded flag is set before the listener is told, so the listener already sees the
            // banner as loaded.
            AdMobBanner.this.setAdLoaded(true);
            if (AdMobBanner.this.listener != null) {
                // Falls back to an empty string when there is no AdView or no response info.
                String responseId = "";
                if (!(AdMobBanner.this.adView == null || AdMobBanner.this.adView.getResponseInfo() == null)) {
                    responseId = AdMobBanner.this.adView.getResponseInfo().toString();
                }
                AdMobBanner.this.listener.onLoaded(1, responseId);
            }
            Logger.logDebug("AdMobBanner", "onAdLoaded");
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void start(Activity activity, ViewGroup adLayout) {
        super.start(activity, adLayout);
        Logger.logDebug("AdMobBanner", "startLife");
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        super.destroy();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        super.pause();
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        super.resume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    public void setupAd(Context context) {
        this.bannerHandler = new BannerHandler(this);
        // The same AdView is both given to the base class as its banner view and kept here for
        // reloads and lifecycle calls.
        setBannerView(this.adView = new AdView(context));
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.setAdUnitId(adUnitId);
        refreshIntervalMillis = getRefreshInterval() * 1000;
        AdLoadListener adLoadListener = new AdLoadListener();
        this.adView.setAdListener(adLoadListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    public void scheduleReload() {
        // Throws NullPointerException if setupAd has not run yet, because bannerHandler is still
        // null.
        this.bannerHandler.sendEmptyMessageDelayed(12288, refreshIntervalMillis);
    }
}
