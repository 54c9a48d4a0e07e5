package adevents;

/**
 * Hears how showing a full-screen ad went: onAdShown once it has paid off (reward earned, or the
 * interstitial closed), onShowFailed when it could not be shown, onAdEvent when it closed.
 */
public interface VideoAdListener {
    void onAdEvent(int eventCode);

    void onAdShown(int eventCode);

    void onShowFailed(int eventCode, String adUnitId);
}
