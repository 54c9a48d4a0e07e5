/*
 * Holds the process-wide set of splash screens that may be shown, plus per-splash display counters
 * saved in preferences, and picks the next one to show. setSplashes, called directly or through
 * initFromCache, filters the server list, queues downloads of missing files and then rebuilds the
 * counter records. nextSplash reads both static lists, so it finds nothing before that.
 * recordImpression and trackClick bump a counter, save every record and send an analytics event.
 */
package app.splash;

import android.text.TextUtils;

import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import app.image.ImageUtils;
import app.state.AppPaths;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.PreferenceHelper;
import com.SelneTix.tools.ScreenUtils;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.R;
import com.jalsario.ai.activity.splash.bean.SplashShowBean;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.response.SplashResponse;

import app.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import reflect.TypeToken;

import util.cache.ObjectCache;

public class SplashRepository {

    /**
     * Counter records, rebuilt by checkData in the same order as splashBeans and serialized to
     * preferences whenever a count changes.
     */
    private static List<SplashShowBean> splashShowBeans;

    /**
     * The splashes kept by the latest non-empty setSplashes call; null until setSplashes first
     * runs.
     */
    public static List<SplashResponse.SplashBean> splashBeans;

    /**
     * Generated once per process, so every downloadFiles call looks up the same download mission
     * in ObjectCache.
     */
    private static final UUID SPLASH_MISSION_ID = UuidUtils.randomUuid();

    /**
     * Feeds the result list of the last saved server response to setSplashes; a missing file,
     * empty text or malformed JSON changes nothing, and the parse error is logged.
     */
    public static void initFromCache() {
        String path = AppPaths.splashCachePath;
        File file = new File(path);
        if (file.exists()) {
            String text = FileToolkit.readFile(path);
            if (!TextUtils.isEmpty(text)) {
                try {
                    SplashResponse splashListRespon = GsonUtil.getInstance().fromJson(text, SplashResponse.class);
                    if (splashListRespon != null) setSplashes(splashListRespon.getResult());
                } catch (JsonSyntaxException ee) {
                    Logger.logError("SplashModel", "initSplashFromCache ee=" + ee.getMessage());
                }
            }
        }
    }

    public static void setSplashes(List<SplashResponse.SplashBean> arraySplash) {
        // The list is created before the empty-input return, so after any call splashBeans is
        // non-null; a null or empty input keeps the previous selection and queues no downloads.
        if (splashBeans == null) splashBeans = new ArrayList<>();

        if (arraySplash == null || arraySplash.isEmpty()) return;

        if (!splashBeans.isEmpty()) splashBeans.clear();

        // A splash is kept only when the canUseFeature, isWithinRange and isAiPointsSufficient
        // checks all pass.
        for (int i = 0; i < arraySplash.size(); i++) {
            SplashResponse.SplashBean splashItem = arraySplash.get(i);
            boolean canUseFeature = ImageUtils.canUseFeature(AIApplication.getInstance(), splashItem.getUserRange());
            boolean isWithinRange = ImageUtils.isWithinRange(splashItem.getDateStart(), splashItem.getDateEnd());
            boolean citeriaIsOk = ImageUtils.isAiPointsSufficient(splashItem.getAipointsCondition());
            if (canUseFeature && isWithinRange && citeriaIsOk) {
                splashBeans.add(splashItem);
            }
        }

        // For any language id other than 1, splashes whose link matches one of the two excluded
        // links are dropped.
        boolean isEnglish = LocaleUtils.getLanguageId() == 1;
        if (!isEnglish && !splashBeans.isEmpty()) {
            splashBeans.removeIf(it -> isExcludedLink(it));
        }
        // Downloads use the unfiltered input; buildFileMap repeats most filters but checks only
        // isExpired on the end date instead of isWithinRange, so the start date has no effect on
        // downloads.
        downloadFiles(arraySplash);
        checkData();
    }

    /**
     * Adds one impression to the splash's record and saves all records, then sends an impression
     * event tagged with its tracking name.
     */
    public static void recordImpression(SplashResponse.SplashBean splashBean) {
        SplashShowBean showBean = findShowBean(splashBean.getId());
        showBean.setCurImpressive(showBean.getCurImpressive() + 1);
        saveShowBeans(splashShowBeans);

        AnalyticsTracker.getInstance().trackEvent(AIApplication.getInstance().getString(R.string.event_splash_impression), AIApplication.getInstance().getString(R.string.param_name), splashBean.getTrackingName());
    }

    /**
     * Like recordImpression, but for the click counter and the click event.
     */
    public static void trackClick(SplashResponse.SplashBean splashBean) {
        SplashShowBean showBean = findShowBean(splashBean.getId());
        showBean.setCurClick(showBean.getCurClick() + 1);
        saveShowBeans(splashShowBeans);

        AnalyticsTracker.getInstance().trackEvent(AIApplication.getInstance().getString(R.string.event_splash_click), AIApplication.getInstance().getString(R.string.param_name), splashBean.getTrackingName());
    }

    /**
     * Queues downloads for each usable splash whose file is missing, keyed by the URL chosen for
     * this screen; an entry whose target file has no parent directory is skipped.
     */
    public static void downloadFiles(List<SplashResponse.SplashBean> splashes) {
        Map<String, File> dict = buildFileMap(splashes);
        if (dict.isEmpty()) return;

        List<DownloadTask> downloadTasks = new ArrayList<>();

        Set<String> keys = dict.keySet();
        for (String key : keys) {
            File file = dict.get(key);
            if (file != null && file.getParent() != null) {
                DownloadTask downloadTask = new DownloadTask(key, file.getParent(), file.getName());
                downloadTasks.add(downloadTask);
            }
        }

        UUID missionId = SPLASH_MISSION_ID;
        MultiDownloadMission mission = ObjectCache.getInstance().get(missionId.toString());
        mission.setMissionId(missionId);
        // While the shared mission is running, nothing new is queued; files still missing can be
        // queued by a later call, since buildFileMap checks for them again.
        if (mission.isRunning()) return;
        mission.createGroup(downloadTasks, 100).startAll();
    }

    /**
     * Fallback that ignores counters: the lowest priority value among ready splashes wins, the
     * strict comparison lets the earlier entry win ties, and null comes back when none is ready.
     */
    private static SplashResponse.SplashBean firstAvailable() {
        SplashResponse.SplashBean selected = null;
        int ref = Integer.MAX_VALUE;
        for (int i = 0; i < splashBeans.size(); i++) {
            SplashResponse.SplashBean splash = splashBeans.get(i);
            if (splash.getPriority() < ref && isReady(splash)) {
                ref = splash.getPriority();
                selected = splash;
            }
        }
        return selected;
    }

    /**
     * Among records still under their limits, picks the lowest priority value whose local file
     * exists and maps it back to its splash by id; with priorities 3 (no file), 5 and 5, the first
     * 5 is chosen.
     */
    private static SplashResponse.SplashBean pickByPriority(ArrayList<SplashShowBean> fileterShowBeans) {
        SplashShowBean selected = null;
        int ref = Integer.MAX_VALUE;
        for (int i = 0; i < fileterShowBeans.size(); i++) {
            SplashShowBean showBean = fileterShowBeans.get(i);
            if (ref > showBean.getPriority() && hasLocalFile(showBean)) {
                ref = showBean.getPriority();
                selected = showBean;
            }
        }
        return selected != null ? findSplashBean(selected.getId()) : null;
    }

    /**
     * Returns the splash to show next, or null when either list is empty or nothing qualifies.
     */
    public static SplashResponse.SplashBean nextSplash() {
        if (splashBeans == null || splashBeans.isEmpty()) return null;

        if (splashShowBeans == null || splashShowBeans.isEmpty()) return null;

        ArrayList<SplashShowBean> fileterShowBeans = new ArrayList<>();
        for (SplashShowBean showBean : splashShowBeans) {
            // Condition 0 keeps a record while either counter is below its limit, condition 1 only
            // while both are; any other condition value never qualifies here.
            if (showBean.getConditions() == 0) {
                if (showBean.getCurClick() < showBean.getLocalClick() || showBean.getCurImpressive() < showBean.getLocalImpression()) {
                    fileterShowBeans.add(showBean);
                }
            } else if (showBean.getConditions() == 1) {
                if (showBean.getCurImpressive() < showBean.getLocalImpression() && showBean.getCurClick() < showBean.getLocalClick()) {
                    fileterShowBeans.add(showBean);
                }
            }
        }

        SplashResponse.SplashBean splash = null;
        if (!fileterShowBeans.isEmpty()) {
            splash = pickByPriority(fileterShowBeans);
            if (splash == null) {
                // When no qualifying record has a file, or none qualifies, every counter restarts
                // at zero; the reset stays in memory until the next recordImpression or trackClick
                // saves the list.
                resetCounters();
                splash = firstAvailable();
            }
        } else {
            resetCounters();
            splash = firstAvailable();
        }
        return splash;
    }

    private static boolean hasLocalFile(SplashShowBean showBean) {
        SplashResponse.SplashBean splash = findSplashBean(showBean.getId());
        return splash != null && new File(getLocalPath(splash)).exists();
    }

    private static void resetCounters() {
        for (SplashShowBean showBean : splashShowBeans) {
            showBean.setCurClick(0);
            showBean.setCurImpressive(0);
        }
    }

    /**
     * 删除缓存目录中不属于给定 Splash 的文件
     *
     * @param unusedSplashes 需要保留其文件的 Splash 列表
     */
    public static void removeExpiredFiles(List<SplashResponse.SplashBean> unusedSplashes) {
        // Deletes each entry in the cache directory whose absolute path is not contained in the
        // local path of some splash in the list; a null list deletes every entry, and any
        // exception is logged, not thrown.
        try {
            File cached = new File(getCacheDir());
            if (cached.exists()) {
                File[] files = cached.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!isReferenced(unusedSplashes, file.getAbsolutePath())) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ee) {
            Logger.logError("SplashModel", "removeExpiredFile ee=" + ee.getMessage());
        }
    }

    /**
     * Maps a URL to a target file for each splash that has a file URL, passes the user-range,
     * points and end-date checks and, for language ids other than 1, lacks an excluded link; files
     * already on disk are left out.
     */
    private static Map<String, File> buildFileMap(List<SplashResponse.SplashBean> splashes) {
        Map<String, File> dict = new HashMap<>();
        if (splashes != null) {
            for (SplashResponse.SplashBean splash : splashes) {
                if (TextUtils.isEmpty(splash.getFileUrl()) || !ImageUtils.canUseFeature(AIApplication.getInstance(), splash.getUserRange())
                        || ImageUtils.isExpired(splash.getDateEnd()) || !ImageUtils.isAiPointsSufficient(splash.getAipointsCondition())
                        || LocaleUtils.getLanguageId() != 1 && !TextUtils.isEmpty(splash.getLink()) && (splash.getLink().equals("com.jalsario.ai://txt2img") || splash.getLink().equals("com.jalsario.ai://edit?tid=4004"))) {
                    continue;
                }
                File file = new File(getLocalPath(splash));
                if (!file.exists()) {
                    // The key is the URL chosen for the screen, but the target name always takes
                    // its extension from getFileUrl.
                    dict.put(pickUrlForScreen(splash), file);
                }
            }
        }
        return dict;
    }

    /**
     * Picks the image URL by the screen's width-to-height ratio, taking whichever of the two
     * reference ratios is nearer, with ties going to the big file. For 1080 by 2400 the ratio is
     * 0.45: 0.1125 from the first reference and about 0.012 from the second, so getBigFileUrl is
     * used.
     */
    private static String pickUrlForScreen(SplashResponse.SplashBean splash) {
        float size = ScreenUtils.getScreenWidth() * 1.0f;
        float size2 = ScreenUtils.getScreenHeight() * 1.0f;
        float size3 = (size / size2);

        float value1 = Math.abs(size3 - 0.5625f);
        float value2 = Math.abs(size3 - 0.46223316f);

        return value1 < value2 ? splash.getFileUrl() : splash.getBigFileUrl();
    }

    public static boolean isReady(SplashResponse.SplashBean splash) {
        // A file URL not starting with "http" counts as ready with no file check.
        if (!splash.getFileUrl().startsWith("http")) return true;
        String path = getLocalPath(splash);
        return new File(path).exists();
    }

    private static boolean isExcludedLink(SplashResponse.SplashBean splash) {
        return !TextUtils.isEmpty(splash.getLink()) && (splash.getLink().equals("com.jalsario.ai://txt2img") || splash.getLink().equals("com.jalsario.ai://edit?tid=4004"));
    }

    private static boolean isReferenced(List<SplashResponse.SplashBean> unusedSplashes, String path) {
        if (unusedSplashes == null) return false;
        for (int i = 0; i < unusedSplashes.size(); i++) {
            // The match is by substring: a file is kept when its absolute path appears inside a
            // splash's local path.
            if (getLocalPath(unusedSplashes.get(i)).contains(path)) {
                return true;
            }
        }
        return false;
    }

    public static String buildFileName(SplashResponse.SplashBean splash) {
        // Names the file by splash id plus the file URL's extension from its last dot, so id 7
        // with a URL ending in a.jpg gives 7.jpg; an empty URL gives an empty name.
        return TextUtils.isEmpty(splash.getFileUrl()) ? "" : splash.getId() + splash.getFileUrl().substring(splash.getFileUrl().lastIndexOf("."));
    }

    public static String getLocalPath(SplashResponse.SplashBean splash) {
        return getCacheDir() + buildFileName(splash);
    }

    public static String getCacheDir() {
        return AppPaths.splashDir;
    }

    private static SplashResponse.SplashBean findSplashBean(int id) {
        SplashResponse.SplashBean good = null;
        for (int i = 0; i < splashBeans.size(); i++) {
            SplashResponse.SplashBean current = splashBeans.get(i);
            if (current.getId() == id) {
                good = current;
                break;
            }
        }
        return good;
    }

    /**
     * Returns the first record with the id, or null; the counter methods depend on checkData
     * having made a record for each current splash.
     */
    private static SplashShowBean findShowBean(int id) {
        SplashShowBean good = null;
        for (int i = 0; i < splashShowBeans.size(); i++) {
            SplashShowBean current = splashShowBeans.get(i);
            if (current.getId() == id) {
                good = current;
                break;
            }
        }
        return good;
    }

    /**
     * 根据已保存的展示记录初始化闪屏展示策略
     */
    private static void checkData() {
        // With no current splashes, the previous records are kept unchanged.
        if (splashBeans == null || splashBeans.isEmpty()) return;

        if (splashShowBeans == null) {
            splashShowBeans = new ArrayList<>();
        }

        if (!splashShowBeans.isEmpty()) {
            splashShowBeans.clear();
        }

        // Each current splash reuses its saved record, keeping its counts, with conditions
        // refreshed from the splash, and a splash with no saved record gets a new one; saved
        // records for splashes no longer listed are dropped and leave preferences at the next
        // save.
        ArrayList<SplashShowBean> showBeans = loadShowBeansFromPref();

        for (SplashResponse.SplashBean splash : splashBeans) {
            boolean isFound = false;
            for (SplashShowBean showBean : showBeans) {
                if (showBean.getId() == splash.getId()) {
                    isFound = true;
                    showBean.updateConditions(splash);
                    splashShowBeans.add(showBean);
                    break;
                }
            }
            if (!isFound) {
                SplashShowBean showBean = new SplashShowBean(splash);
                splashShowBeans.add(showBean);
            }
        }
    }

    /**
     * An empty stored value, malformed JSON or a null parse result all give an empty list.
     */
    private static ArrayList<SplashShowBean> loadShowBeansFromPref() {
        ArrayList<SplashShowBean> items;
        String showListStr = PreferenceHelper.getString(AIApplication.getInstance(), "splash_pref.xml", "show_list", "");
        if (TextUtils.isEmpty(showListStr)) {
            items = new ArrayList<>();
        } else {
            try {
                items = GsonUtil.getInstance().fromJson(showListStr, new TypeToken<ArrayList<SplashShowBean>>() {
                }.getType());
            } catch (JsonSyntaxException ee) {
                Logger.logError("SplashModel", "getShowListBeansFromPref ee=" + ee.getMessage());
                items = null;
            }
            if (items == null) {
                items = new ArrayList<>();
            }
        }
        return items;
    }

    private static void saveShowBeans(List<SplashShowBean> showBeanList) {
        String showListStr = GsonUtil.getInstance().toJson(showBeanList);
        PreferenceHelper.putString(AIApplication.getInstance(), "splash_pref.xml", "show_list", showListStr);
    }


}
