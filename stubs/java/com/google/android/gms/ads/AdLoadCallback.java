// Stand-in for the Mobile Ads SDK's load callback of full-screen ads.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(AdT ad) {
    }

    /** The stand-in SDK has no ad to give: every load fails on the main thread. */
    public static <AdT> void failLater(AdLoadCallback<AdT> callback) {
        new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
