package adbase;

/**
 * Told when the banner has been put into its container.
 */
public interface BannerCallback {
    void onBannerAttached();
}
