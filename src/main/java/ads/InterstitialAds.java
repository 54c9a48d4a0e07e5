package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import g8.g_2;
import g8.m_2;
import g8.n_2;

import adbase.AdLoadCallback;
import adbase.AdShowCallback;
import adbase.Logger;

import t8.a_2;
import t8.b_2;

/**
 * One shared instance holds at most one loaded interstitial at a time.
 */
public class InterstitialAds {
    // 3 is the ad type reported to the callbacks for interstitials
    static String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    a_2 ad;
    long lastShownTime;

    boolean loading;
    AdLoadCallback loadCallback;
    AdShowCallback showCallback;

    private void attachCallbacks(a_2 ad) {
        ad.c(new m_2() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                // Called when ad dismissed.
                super.b();
                // Dismissal reports e then d, both with type 3.
                if (showCallback != null) showCallback.e(3);
                if (showCallback != null) showCallback.d(3);
                Logger.log("AdmobInterstitial", "onAdDismissedFullScreenContent");
            }

            @Override
            public void c(g8.b_2 adError) {
                // Called when ad fails to show.
                super.c(adError);
                // A failed show also drops the ad, so a new load can be requested.
                reset();
                if (showCallback != null)
                    showCallback.a(3, adError.toString());
                Logger.log("AdmobInterstitial", "onAdFailedToShowFullScreenContent");
            }

            @Override
            public void d() {
                // Called when impression is recorded for an ad.
                super.d();
                Logger.log("AdmobInterstitial", "onAdImpression");
            }

            @Override
            public void e() {
                // Called when ad is shown.
                super.e();
                // The ad is dropped once shown, so isReady() turns false and the next load() can
                // fetch a new one.
                reset();
                lastShownTime = System.currentTimeMillis();
                Logger.log("AdmobInterstitial", "onAdShowedFullScreenContent");
            }
        });
    }

    private static final class InstanceHolder {
        static final InterstitialAds INSTANCE = new InterstitialAds();
    }

    protected static InterstitialAds getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reset() {
        ad = null;
        loading = false;
    }

    public boolean isReady() {
        return !loading && ad != null;
    }

    public void load(Context appContext, AdLoadCallback callback) {
        // Skipped while a request is running or an ad is held; the callback passed in that case is
        // never called.
        if (loading) return;
        if (ad != null) return;
        loading = true;
        loadCallback = callback;
        g_2 adRequest = new g_2.a_2().g();
        a_2.b(
                appContext.getApplicationContext(),
                AD_UNIT_ID,
                adRequest,
                new b_2() {
                    @Override
                    public void a(n_2 adError) {
                        super.a(adError);
                        // If reset() ran while the request was pending, loading is already false
                        // and this late result is dropped without notifying the callback.
                        if (!loading) return;
                        ad = null;
                        loading = false;
                        if (callback != null)
                            callback.c(3, adError.c());
                        Logger.log("AdmobInterstitial", "onAdFailedToLoad");
                    }

                    @Override
                    public void b(a_2 interstitialAd) {
                        super.b(interstitialAd);
                        // Same guard as the failure path, so a reset during loading discards the
                        // ad.
                        if (!loading) return;
                        ad = interstitialAd;
                        loading = false;
                        if (callback != null)
                            callback.b(3, interstitialAd.a().toString());
                        Logger.log("AdmobInterstitial", "onAdLoaded");
                    }
                });
    }

    public void show(AppCompatActivity activity, AdShowCallback callback) {
        // Stored before the readiness check; the listeners read this field when each event fires,
        // so a later show() redirects them.
        showCallback = callback;
        if (isReady()) {
            attachCallbacks(ad);
            ad.e(activity);
        } else {
            if (callback != null) callback.a(3, "Not ready");
        }
    }
}
