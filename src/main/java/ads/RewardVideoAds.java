package ads;

import android.app.Activity;
import android.content.Context;

import b9.c_2;
import b9.d_2;

import g8.g_2;
import g8.m_2;
import g8.n_2;
import g8.r_2;

import adbase.AdLoadCallback;
import adbase.AdShowCallback;
import adbase.Logger;

/**
 * reward video ad
 **/
public class RewardVideoAds implements r_2 {
    // 2 is the ad type reported to the callbacks for reward videos
    static String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    c_2 rewardedAd;
    AdLoadCallback loadCallback;
    AdShowCallback showCallback;
    private boolean loading = false;

    //-------------Single Instance Instance------------
    private static final class InstanceHolder {
        static final RewardVideoAds INSTANCE = new RewardVideoAds();
    }

    public static RewardVideoAds getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void a(b9.b_2 rewardItem) {
        // Reward is reported through d(2) here, not on dismissal as for interstitials.
        rewardedAd = null;
        if (showCallback != null) showCallback.d(2);

        Logger.log("AdmobRewardVideo", "onUserEarnedReward");
    }

    public boolean isReady() {
        // Only checks for a held ad; it does not look at the loading flag.
        return rewardedAd != null;
    }

    //loading call back
    public class LoadCallback extends d_2 {
        @Override
        public void a(n_2 loadAdError) {
            loading = false;
            rewardedAd = null;
            if (loadCallback != null) loadCallback.c(2, loadAdError.toString());
            Logger.log("AdmobRewardVideo", "onAdFailedToLoad");
        }

        @Override
        public void b(c_2 ad) {
            loading = false;
            rewardedAd = ad;
            if (loadCallback != null)
                loadCallback.b(2, ad.a().toString());
            Logger.log("AdmobRewardVideo", "onAdLoaded");
        }
    }

    public void load(Context context, AdLoadCallback callback) {
        // Replaced even when a load is already running, so the pending request reports to the
        // latest callback.
        loadCallback = callback;
        if (loading) {
            Logger.log("AdmobRewardVideo", "isLoading");
            return;
        }
        loading = true;
        Logger.log("AdmobRewardVideo", "request ad");
        g_2 adRequest = new g_2.a_2().g();
        c_2.b(context, AD_UNIT_ID, adRequest, new LoadCallback());
    }

    public class ShowCallback extends m_2 {
        @Override
        public void b() {
            super.b();
            if (showCallback != null) showCallback.e(2);
            Logger.log("AdmobRewardVideo", "onAdDismissedFullScreenContent");
        }

        @Override
        public void c(g8.b_2 adError) {
            rewardedAd = null;
            if (showCallback != null) showCallback.a(2, adError.toString());
            Logger.log("AdmobRewardVideo", "onAdFailedToShowFullScreenContent");
        }

        @Override
        public void e() {
            // Cleared once shown, so the same ad cannot be shown twice and isReady() stays false
            // until the next load completes.
            rewardedAd = null;
            Logger.log("AdmobRewardVideo", "onAdShowedFullScreenContent");
        }
    }

    public void show(Activity activity, AdShowCallback callback) {
        showCallback = callback;
        if (isReady()) {
            // Listeners are attached before showing; this instance receives the reward through
            // a().
            rewardedAd.c(new ShowCallback());
            rewardedAd.d(activity, this);
            Logger.log("AdmobRewardVideo", "show ad");
        } else {
            if (showCallback != null) showCallback.a(2, "Not ready");
            Logger.log("AdmobRewardVideo", "Not ready");
        }
    }
}
