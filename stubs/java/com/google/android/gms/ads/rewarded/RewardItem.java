// Stand-in for the Mobile Ads SDK's reward item.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
