/*
 * Holds at most one loaded Google interstitial ad and runs its load-and-show cycle, tagging every
 * reported outcome with type 3. load requests an ad only when none is loaded or loading. The
 * loading flag also acts as a guard: results that arrive after reset() cleared it are dropped.
 * show attaches the full-screen callbacks and displays the ad. Once the ad is on screen, or fails
 * to show, it is cleared so the next load can fetch a fresh one.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import adevents.AdStateListener;
import adevents.VideoAdListener;
import com.SelneTix.tools.Logger;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds {
    // 3 is the ad type reported to the callbacks for interstitials
    static String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    InterstitialAd ad;
    /**
     * Wall-clock time in milliseconds of the last successful show, written in
     * onAdShowedFullScreenContent.
     */
    long lastShownTime;

    boolean loading;
    AdStateListener loadCallback;
    /**
     * Replaced by each show call. The full-screen handlers read this field when they fire, so they
     * report to the most recent caller.
     */
    VideoAdListener showCallback;

    /**
     * Installed just before each show, so the handlers below act on this instance's fields.
     */
    private void attachCallbacks(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad dismissed.
                super.onAdDismissedFullScreenContent();
                // Dismissal reports onAdEvent then onAdShown, both with type 3.
                if (showCallback != null) showCallback.onAdEvent(3);
                if (showCallback != null) showCallback.onAdShown(3);
                Logger.logInfo("AdmobInterstitial", "onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                super.onAdFailedToShowFullScreenContent(adError);
                // Clearing the ad lets a new load start, since load returns early while ad is
                // non-null.
                reset();
                if (showCallback != null)
                    showCallback.onShowFailed(3, adError.toString());
                Logger.logInfo("AdmobInterstitial", "onAdFailedToShowFullScreenContent");
            }

            @Override
            public void onAdImpression() {
                // Called when impression is recorded for an ad.
                super.onAdImpression();
                Logger.logInfo("AdmobInterstitial", "onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
                // The ad is cleared as soon as it is on screen, so isReady turns false and a new
                // load may begin while the ad is still displayed.
                reset();
                lastShownTime = System.currentTimeMillis();
                Logger.logInfo("AdmobInterstitial", "onAdShowedFullScreenContent");
            }
        });
    }

    private static final class InstanceHolder {
        static final InterstitialAds INSTANCE = new InterstitialAds();
    }

    protected static InterstitialAds getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Drops the current ad and ends any pending load. A load result arriving after this is ignored
     * because loading is false.
     */
    public void reset() {
        ad = null;
        loading = false;
    }

    public boolean isReady() {
        // Requires both a loaded ad and no request in flight.
        return !loading && ad != null;
    }

    public void load(Context appContext, AdStateListener callback) {
        // A second call while loading or while holding an ad is ignored, and its callback is never
        // stored or invoked.
        if (loading) return;
        if (ad != null) return;
        loading = true;
        loadCallback = callback;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                appContext.getApplicationContext(),
                AD_UNIT_ID,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        if (!loading) return;
                        ad = null;
                        loading = false;
                        if (callback != null)
                            callback.onLoadFailed(3, adError.getMessage());
                        Logger.logInfo("AdmobInterstitial", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        if (!loading) return;
                        ad = interstitialAd;
                        loading = false;
                        // The result goes to the captured callback parameter, not to the
                        // loadCallback field.
                        if (callback != null)
                            callback.onLoaded(3, interstitialAd.getResponseInfo().toString());
                        Logger.logInfo("AdmobInterstitial", "onAdLoaded");
                    }
                });
    }

    public void show(AppCompatActivity activity, VideoAdListener callback) {
        showCallback = callback;
        if (isReady()) {
            attachCallbacks(ad);
            ad.show(activity);
        } else {
            // When no ad is ready, failure is reported to the caller directly instead of through
            // the full-screen callbacks.
            if (callback != null) callback.onShowFailed(3, "Not ready");
        }
    }
}
