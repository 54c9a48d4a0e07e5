/*
 * Decides whether to ask for a Play in-app review and runs the two-step Play Core flow.
 * requestReviewFlow fetches a ReviewInfo, its completion listener passes it to launchReviewFlow,
 * and that flow's completion marks the app reviewed in AppPrefs. check applies the full rule set
 * in shouldShowRate, while showRateIfOnline needs only the reviewed flag unset and a network. The
 * reviewed flag in AppPrefs is the state both entry points share.
 */
package app.feature;

import android.app.Activity;
import android.content.Context;

import com.SelneTix.tools.Logger;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.gms.tasks.Task;

import com.SelneTix.tools.NetworkUtils;

import app.ui3.MmkvStore;

import app.image.AppPrefs;

public class RateManager {
    
    /**
     * Conditions short-circuit left to right, so once the app is marked reviewed no network check
     * runs. With a save count of 2 the result is false; at 3 or more it is true only if the
     * network is up and the purchase flag in the configFile store is false, which is also its
     * value when absent.
     */
    public static boolean shouldShowRate(Context context) {
        return !AppPrefs.isReviewed() 
            && NetworkUtils.isNetworkAvailable(context) 
            && AppPrefs.getSaveCount() >= 3
            && !MmkvStore.getBoolean("configFile", "isAvatarOrderPurchased", false, context);
    }
    
    /**
     * Marks reviewed whatever task.isSuccessful() reports, so neither entry point requests the prompt again.
     */
    private static void onFlowComplete(Task<Void> task) {
        Logger.logInfo("RateManager", "======flow#addOnCompleteListener=====" + task.isSuccessful());
        AppPrefs.markReviewed();
    }
    
    private static void requestReviewFlow(ReviewManager manager, Activity activity, Task<ReviewInfo> task) {
        Logger.logInfo("RateManager", "======task.isSuccessful()=====" + task.isSuccessful());
        // When task.isSuccessful() is false nothing launches and reviewed stays unset, so a later call tries
        // again.
        if (task.isSuccessful()) {
            // A failure in getResult or launchReviewFlow is only logged and leaves reviewed unset.
            try {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flowTask = manager.launchReviewFlow(activity, reviewInfo);
                Logger.logInfo("RateManager", "======manager#launchReviewFlow=====");
                flowTask.addOnCompleteListener(result -> onFlowComplete(result));
            } catch (Exception e) {
                Logger.logError("RateManager", "======launchReviewFlow==ERROR===" + e.getMessage());
            }
        }
    }
    
    private static void launchRateDialog(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> infoTask = manager.requestReviewFlow();
        Logger.logInfo("RateManager", "======launchRateDialog=====");
        // The ReviewInfo arrives through a Task, so the launch step runs inside this listener with
        // the same manager and activity.
        infoTask.addOnCompleteListener(result -> requestReviewFlow(manager, activity, result));
    }
    
    public static void check(Activity activity) {
        if (shouldShowRate(activity)) {
            launchRateDialog(activity);
        }
    }
    
    public static void showRateIfOnline(Activity activity) {
        if (!AppPrefs.isReviewed() && NetworkUtils.isNetworkAvailable(activity)) {
            launchRateDialog(activity);
        }
    }
}
