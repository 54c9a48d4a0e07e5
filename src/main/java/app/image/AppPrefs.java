/*
 * Stores app-wide settings and counters as key/value preferences through PreferenceHelper, with
 * the application instance as the context. Most values live in one preferences file. Help flags
 * live in a second file under caller-chosen keys, so they cannot clash with the fixed keys. Each
 * getter returns a default when its key is absent, and each setter writes one key, except
 * setStudioRunFirst, which may write two. The counters read the stored value, add one and write
 * the result back.
 */
package app.image;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.ai.app.AIApplication;

public class AppPrefs {
    /**
     * File that holds every fixed key in this class; help flags use the separate file below.
     */
    private static final String SHARE_PRE_NAME = "shared_pref.xml";
    private static final String HELP_SHARE_PRE_NAME = "shared_help_pref.xml";

    public static int getAiPointsValue() {
        return PreferenceHelper.getInt(AIApplication.getInstance(), SHARE_PRE_NAME, "ai_points_value", 0);
    }

    public static int getAppOpenCount() {
        return PreferenceHelper.getInt(AIApplication.getInstance(), SHARE_PRE_NAME, "app_open_count", 0);
    }

    public static long getStudioStartTimestamp() {
        // With no stored value this returns the current time, so the period reads as starting now.
        return PreferenceHelper.getLong(AIApplication.getInstance(), SHARE_PRE_NAME, "studio_start_timestamp", System.currentTimeMillis());
    }

    public static String getCurrentFolderId() {
        return PreferenceHelper.getString(AIApplication.getInstance(), SHARE_PRE_NAME, "current_folder_id", "");
    }

    public static long getInterstitialTimestamp() {
        return PreferenceHelper.getLong(AIApplication.getInstance(), SHARE_PRE_NAME, "interstitial_timestamp", 0L);
    }

    public static String getPurchaseToken() {
        return PreferenceHelper.getString(AIApplication.getInstance(), SHARE_PRE_NAME, "key_purchase_token", "");
    }

    public static long getSaveCount() {
        return PreferenceHelper.getLong(AIApplication.getInstance(), SHARE_PRE_NAME, "save_count", 0L);
    }

    public static boolean isStudioRunFirst() {
        // Defaults to true, so an install that never wrote this key counts as a first run.
        return PreferenceHelper.getBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "studio_run_first", true);
    }

    public static boolean isGoogleReviewer() {
        return PreferenceHelper.getBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "google_reviewer", false);
    }

    public static boolean isOnBoardingShown() {
        return PreferenceHelper.getBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "on_boarding_show", false);
    }

    public static boolean isReviewed() {
        return PreferenceHelper.getBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "reviewed", false);
    }

    /**
     * The flag string itself is the key in the help file; an unknown flag reads as false.
     */
    public static boolean isHelpFlagSet(String flag) {
        return PreferenceHelper.getBoolean(AIApplication.getInstance(), HELP_SHARE_PRE_NAME, flag, false);
    }

    public static void markReviewed() {
        PreferenceHelper.putBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "reviewed", true);
    }

    public static void setAiPointsValue(int points) {
        PreferenceHelper.putInt(AIApplication.getInstance(), SHARE_PRE_NAME, "ai_points_value", points);
    }

    public static void incrementAppOpenCount() {
        int count = getAppOpenCount() + 1;
        // Skips storing Integer.MAX_VALUE, so the stored count stops at Integer.MAX_VALUE - 1 and
        // never wraps to a negative number; for example, a stored 2147483646 stays as it is.
        if (count == Integer.MAX_VALUE) return;
        PreferenceHelper.putInt(AIApplication.getInstance(), SHARE_PRE_NAME, "app_open_count", count);
    }

    public static void setCurrentFolderId(String id) {
        PreferenceHelper.putString(AIApplication.getInstance(), SHARE_PRE_NAME, "current_folder_id", id);
    }

    public static void setStudioRunFirst(boolean isFirst) {
        PreferenceHelper.putBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "studio_run_first", isFirst);
        // Leaving first-run state also stamps the current time under a separate key; passing true
        // leaves any earlier stamp in place.
        if (!isFirst) {
            PreferenceHelper.putLong(AIApplication.getInstance(), SHARE_PRE_NAME, "studio_run_first_time", System.currentTimeMillis());
        }
    }

    public static void setGoogleReviewer(boolean isReviewer) {
        PreferenceHelper.putBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "google_reviewer", isReviewer);
    }

    public static void markInterstitialShown() {
        PreferenceHelper.putLong(AIApplication.getInstance(), SHARE_PRE_NAME, "interstitial_timestamp", System.currentTimeMillis());
    }

    public static void setOnBoardingShown(boolean shown) {
        PreferenceHelper.putBoolean(AIApplication.getInstance(), SHARE_PRE_NAME, "on_boarding_show", shown);
    }

    public static void setPurchaseToken(String token) {
        PreferenceHelper.putString(AIApplication.getInstance(), SHARE_PRE_NAME, "key_purchase_token", token);
    }

    public static void incrementSaveCount() {
        long count = getSaveCount() + 1;
        // Same cap as the open counter: the stored save count stops at Long.MAX_VALUE - 1.
        if (count == Long.MAX_VALUE) return;
        PreferenceHelper.putLong(AIApplication.getInstance(), SHARE_PRE_NAME, "save_count", count);
    }

    public static void setHelpFlag(String flag, boolean value) {
        PreferenceHelper.putBoolean(AIApplication.getInstance(), HELP_SHARE_PRE_NAME, flag, value);
    }

    /**
     * Second name for isHelpFlagSet, reading the same help-file key.
     */
    public static boolean getHelpFlag(String flag) {
        return isHelpFlagSet(flag);
    }

    public static boolean isOnboardingDone() {
        return isOnBoardingShown();
    }

    /**
     * Counts one launch through incrementAppOpenCount, so that method's cap applies here too.
     */
    public static void markLaunched() {
        incrementAppOpenCount();
    }
}
