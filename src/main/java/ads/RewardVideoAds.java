/*
 * Loads and shows one Google rewarded ad at a time and reports results with type 2. load stores
 * the listener even when a request is already running, so the last caller receives the outcome
 * delivered by LoadCallback. show installs ShowCallback and passes this object as the reward
 * listener. The held ad is cleared when it is shown, fails to show, or grants a reward, so isReady
 * returns false until another load succeeds.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import adevents.AdStateListener;
import adevents.VideoAdListener;
import com.SelneTix.tools.Logger;

/**
 * reward video ad
 **/
public class RewardVideoAds implements OnUserEarnedRewardListener {
    // 2 is the ad type reported to the callbacks for reward videos
    static String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    RewardedAd rewardedAd;
    AdStateListener loadCallback;
    VideoAdListener showCallback;
    /**
     * Guards against overlapping requests; both results in LoadCallback clear it.
     */
    private boolean loading = false;

    //-------------Single Instance Instance------------
    private static final class InstanceHolder {
        static final RewardVideoAds INSTANCE = new RewardVideoAds();
    }

    public static RewardVideoAds getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Reward is reported through onAdShown(2) here, not on dismissal as for interstitials.
        rewardedAd = null;
        if (showCallback != null) showCallback.onAdShown(2);

        Logger.logInfo("AdmobRewardVideo", "onUserEarnedReward");
    }

    public boolean isReady() {
        // Checks only the held ad, not the loading flag, so a loaded ad stays ready while a new
        // request runs.
        return rewardedAd != null;
    }

    //loading call back
    public class LoadCallback extends RewardedAdLoadCallback {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            loading = false;
            rewardedAd = null;
            if (loadCallback != null) loadCallback.onLoadFailed(2, loadAdError.toString());
            Logger.logInfo("AdmobRewardVideo", "onAdFailedToLoad");
        }

        @Override
        public void onAdLoaded(RewardedAd ad) {
            loading = false;
            rewardedAd = ad;
            if (loadCallback != null)
                loadCallback.onLoaded(2, ad.getResponseInfo().toString());
            Logger.logInfo("AdmobRewardVideo", "onAdLoaded");
        }
    }

    public void load(Context context, AdStateListener callback) {
        // The callback is replaced before the loading check. A caller arriving mid-request
        // therefore takes over the pending result, and the earlier caller hears nothing.
        loadCallback = callback;
        if (loading) {
            Logger.logInfo("AdmobRewardVideo", "isLoading");
            return;
        }
        loading = true;
        Logger.logInfo("AdmobRewardVideo", "request ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Unlike InterstitialAds.load, the context is passed as given; AdmobManager already hands
        // in the application context.
        RewardedAd.load(context, AD_UNIT_ID, adRequest, new LoadCallback());
    }

    public class ShowCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Dismissal only reports onAdEvent; the reward itself was already reported in
            // onUserEarnedReward.
            if (showCallback != null) showCallback.onAdEvent(2);
            Logger.logInfo("AdmobRewardVideo", "onAdDismissedFullScreenContent");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            rewardedAd = null;
            if (showCallback != null) showCallback.onShowFailed(2, adError.toString());
            Logger.logInfo("AdmobRewardVideo", "onAdFailedToShowFullScreenContent");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Clearing the ad here makes isReady false while the ad is on screen.
            rewardedAd = null;
            Logger.logInfo("AdmobRewardVideo", "onAdShowedFullScreenContent");
        }
    }

    public void show(Activity activity, VideoAdListener callback) {
        showCallback = callback;
        if (isReady()) {
            rewardedAd.setFullScreenContentCallback(new ShowCallback());
            // Passing this as the listener routes the reward to onUserEarnedReward.
            rewardedAd.show(activity, this);
            Logger.logInfo("AdmobRewardVideo", "show ad");
        } else {
            if (showCallback != null) showCallback.onShowFailed(2, "Not ready");
            Logger.logInfo("AdmobRewardVideo", "Not ready");
        }
    }
}
