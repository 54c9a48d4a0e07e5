package adevents;

/**
 * Hears whether an ad of a kind (1 banner, 2 rewarded video, 3 interstitial) loaded.
 */
public interface AdStateListener {
    void onLoaded(int eventCode, String adUnitId);

    void onLoadFailed(int eventCode, String adUnitId);
}
