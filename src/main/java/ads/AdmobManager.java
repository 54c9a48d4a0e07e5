/*
 * Coordinates Google Mobile Ads for the app. It starts the SDK, keeps one banner, and forwards
 * interstitial and rewarded requests to the InterstitialAds and RewardVideoAds singletons. The
 * static initialized flag is set only when the SDK reports completion, and it gates every load and
 * bind method. Calls made before then either return early, or report a failure and trigger
 * initialization. The banner goes through loadBanner (create it and register a listener),
 * bindBanner (tie it to a lifecycle and parent, then attach or reload) and attachBanner (move the
 * view into its container and notify the BannerCallback given to setBannerListener).
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.SelneTix.tools.DensityUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.jalsario.ads.admob.AdMobBanner;

import adevents.AdStateListener;
import adevents.VideoAdListener;
import adbase.BannerCallback;
import adbase.BannerHolder;
import com.SelneTix.tools.Logger;

public class AdmobManager {
    /**
     * Set only from the SDK's initialization callback. While it is false, loadBanner and
     * bindBanner do nothing, and the interstitial and rewarded loads fail at once.
     */
    public static boolean initialized = false;

    AdMobBanner banner;
    /**
     * True after the last banner load succeeded and false after a failure. bindBanner reads it to
     * choose between attaching now and scheduling a reload.
     */
    private boolean bannerLoaded = false;
    AdStateListener bannerListener;
    /**
     * Notified from attachBanner each time the banner view is put into its container; it may be
     * null.
     */
    private BannerCallback bannerCallback;

    private static final class InstanceHolder {
        static final AdmobManager INSTANCE = new AdmobManager();
    }

    /**
     * The nested holder creates the single instance on the first call, and JVM class
     * initialization already makes that creation happen once.
     */
    public static synchronized AdmobManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdmobManager() {
        this.bannerLoaded = false;
    }

    private static void onInitComplete(InitializationStatus status) {
        initialized = true;
        Logger.logInfo("AdmobManager", "init");
    }

    /**
     * Moves the banner view into its holder's container at a fixed height, centered at the top,
     * and shows the container. Returning when the view already sits in that container keeps a
     * second call from adding it twice. A view whose parent is not a ViewGroup cannot be removed
     * here, so it is left where it is and not attached.
     */
    private void attachBanner(BannerHolder holder) {
        //--------adjust detach from prev parent--------
        ViewParent parent = holder.getView().getParent();
        if (parent == holder.getContainer()) return;
        if (parent != null) {
            if (!(parent instanceof ViewGroup)) return;
            ((ViewGroup) (parent)).removeView(holder.getView());
        }
        //--------banner-size-------
        int dpLayoutHeight = 50;//dp
        // Math.round turns the fractional pixel value into whole pixels; for example, 137.5
        // becomes 138.
        int pxLayoutHeight = Math.round(DensityUtils.dpToPx(dpLayoutHeight));
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        pxLayoutHeight);

        //-------banner-align-------
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.getView().setLayoutParams(layoutParams);
        //----banner-attach to container-----
        holder.getContainer().addView(holder.getView());
        holder.getContainer().setVisibility(View.VISIBLE);

        //callback
        if (bannerCallback != null) bannerCallback.onBannerAttached();
    }

    public void resetInterstitial() {
        InterstitialAds.getInstance().reset();
    }

    public void initAds(Context context) {
        //init sdk
        try {
            // The lambda runs when the SDK finishes, so initialized turns true later, not when
            // this call returns. A thrown error is only logged and leaves the flag false.
            MobileAds.initialize(context, status -> onInitComplete(status));
        } catch (Throwable e) {
            Logger.logInfo("AdmobManager", "init error=" + e.getMessage());
        }
    }

    public void loadBanner(Context context) {
        if (!initialized) return;
        // The banner and its listener are built once. Later calls find banner set and change
        // nothing, so the banner keeps the first context passed.
        if (banner == null) {
            banner = new AdMobBanner();
            banner.setupAd(context);
            bannerListener = new AdStateListener() {
                @Override
                public void onLoadFailed(int type, String msg) {
                    //fail to load
                    Logger.logInfo("AdmobManager", "onAdFailedToLoad=" + msg);
                    bannerLoaded = false;
                    // A reload is scheduled after every failure.
                    banner.scheduleReload();
                }

                @Override
                public void onLoaded(int type, String msg) {
                    //load success
                    Logger.logInfo("AdmobManager", "onAdLoaded=" + msg);
                    bannerLoaded = true;
                    // Attaching also requires the banner itself to report loaded, beyond this
                    // callback having fired.
                    if (banner.isLoaded()) {
                        attachBanner(banner);
                    }
                }
            };
            banner.setListener(bannerListener);
        }
    }

    public void setBannerListener(Context context, BannerCallback bannerCallback) {
        this.bannerCallback = bannerCallback;
        this.loadBanner(context);
    }

    public boolean isInterstitialReady() {
        return InterstitialAds.getInstance().isReady();
    }

    /**
     * @param context appContext
     * @return ready or not
     */
    public boolean loadInterstitial(Context context, AdStateListener callback) {
        // Before initialization this starts the SDK and reports failure with type 3 at once, so
        // the caller has to call again once the SDK is up.
        if (!initialized) {
            initAds(context);
            if (callback != null) callback.onLoadFailed(3, "Admob init failed!");
            Logger.logInfo("AdmobManager", "Admob init failed!");
            return false;
        }
        // The result is the state before any new request. True means an ad is already waiting.
        // False means a load was requested, which InterstitialAds ignores, callback included,
        // while another load is running or an ad is held.
        boolean ready = InterstitialAds.getInstance().isReady();
        if (!ready) {
            InterstitialAds.getInstance().load(context.getApplicationContext(), callback);
        }
        return ready;
    }

    /**
     * @param context appContext
     * @return ready or not
     */
    public boolean loadRewardVideo(Context context, AdStateListener callback) {
        if (!initialized) {
            initAds(context);
            if (callback != null) callback.onLoadFailed(2, "Admob init failed!");
            Logger.logInfo("AdmobManager", "Admob init failed!");
            return false;
        }
        // Unlike the interstitial path, RewardVideoAds.load keeps the newest callback even while a
        // request is running, so the latest caller hears the result.
        boolean ready = RewardVideoAds.getInstance().isReady();
        if (!ready) {
            RewardVideoAds.getInstance().load(context.getApplicationContext(), callback);
        }
        return ready;
    }

    public void bindBanner(FragmentActivity lifecycleOwner, ViewGroup parent) {
        // Does nothing before initialization. Afterwards, loadBanner guarantees that banner is
        // non-null for the calls below.
        if (!initialized) return;
        // Creates the banner through loadBanner() if it does not exist yet.
        loadBanner(lifecycleOwner);
        lifecycleOwner.getLifecycle().addObserver(banner);
        banner.start(lifecycleOwner, parent);

        // If an earlier load already succeeded, the view is attached now. Otherwise a reload is
        // scheduled, and onLoaded attaches the view once a load succeeds.
        if (bannerLoaded) {
            attachBanner(banner);
        } else {
            //try to reload
            banner.scheduleReload();
        }
    }

    /**
     * @param activity show in
     * @return shown
     */
    public boolean showInterstitial(AppCompatActivity activity, VideoAdListener callback) {
        // Unlike InterstitialAds.show, nothing reaches the callback when no ad is ready; the
        // caller only sees false.
        boolean ready = InterstitialAds.getInstance().isReady();
        if (ready) {
            InterstitialAds.getInstance().show(activity, callback);
        }
        return ready;
    }

    public boolean showRewardVideo(Activity activity, VideoAdListener callback) {
        // As with interstitials, a missing ad is signalled only by the false return, never through
        // the callback.
        boolean ready = RewardVideoAds.getInstance().isReady();
        if (ready) {
            RewardVideoAds.getInstance().show(activity, callback);
        }
        return ready;
    }
}
