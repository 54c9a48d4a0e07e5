/*
 * Keeps banner media on local storage in step with the banner list. It reads banner lists from a
 * cached JSON file or from a bundled asset, works out which banners qualify for download but have
 * no local file, and starts one multi-file download mission for them. Each mission id goes into a
 * static pending set. An instance registered on the EventBus listens for download events, asks its
 * NewTrendingManager to reload banners when a pending mission reports, and drops the id once that
 * mission succeeds. Static helpers also map a banner to its file names, report readiness and
 * delete unreferenced files.
 */
package app.banner;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.LocaleUtils;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.response.BannerResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.state.AppPaths;

import app.download.multi.MultiDownloadMission;

import org.greenrobot.eventbus.ThreadMode;

import app.home.trending.NewTrendingManager;

import app.image.ImageUtils;

import app.download.event.DownloadEvent;

import util.cache.ObjectCache;

import app.download.multi.DownloadTask;

public class BannerModel {

    /**
     * Receives reloadBanners() each time a pending mission reports; it may be null, in which case
     * events only update the pending set.
     */
    private final NewTrendingManager callback;


    /**
     * Memoised asset list, shared by all callers for the life of the process; it is null until
     * loadAssetBanners first runs.
     */
    private static List<BannerResponse.BannerBean> assetBanners;


    /**
     * Mission ids started by downloadBanners that have not yet reported success; it is static, so
     * every BannerModel instance shares it.
     */
    private static Set<String> pendingDownloadIds = new HashSet<>();

    /**
     * Recreates the set if it is null before adding; because it is a Set, adding an id twice keeps
     * one entry.
     */
    public static void addPendingId(String id) {
        if (pendingDownloadIds == null) {
            pendingDownloadIds = new HashSet<>();
        }
        pendingDownloadIds.add(id);
    }

    /**
     * Does nothing when the cache file is absent, unreadable or lists no banners.
     */
    public static void downloadCachedBanners() {
        List<BannerResponse.BannerBean> banners = loadCachedBanners();
        if (banners == null || banners.isEmpty()) {
            return;
        }
        downloadBanners(banners);
    }

    /**
     * Starts nothing when every qualifying banner already has a file; otherwise each missing file
     * becomes one task that writes into its parent directory under its own name.
     */
    public static void downloadBanners(List<BannerResponse.BannerBean> banners) {
        Map<String, File> missing = getMissingBannerFiles(banners);
        if (missing.isEmpty()) {
            return;
        }
        List<DownloadTask> tasks = new ArrayList<>();
        // The map is keyed by URL, so two banners that share a URL yield one task, for whichever
        // file was put last.
        for (String url : missing.keySet()) {
            File f = missing.get(url);
            if (f == null || f.getParent() == null) continue;
            tasks.add(new DownloadTask(url, f.getParent(), f.getName()));
        }
        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission mission =
                ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
        // The id is recorded before the mission starts so that onDLTransactionFinish can match the
        // event this mission posts.
        addPendingId(uuid.toString());
        mission.setMissionId(uuid);
        // If the cached mission for this id is already running, no new group is created.
        if (mission.isRunning()) return;
        mission.createGroup(tasks, 100).startAll();
    }

    public static String getBannerDir() {
        return AppPaths.bannerDir;
    }

    /**
     * Joins the directory string and the file name without adding a separator, so the result is a
     * proper path only if the directory string ends with one.
     */
    public static String getBannerFilePath(BannerResponse.BannerBean banner) {
        return getBannerDir() + getBannerFileName(banner);
    }

    public static String getCoverFilePath(BannerResponse.BannerBean banner) {
        return getBannerDir() + getCoverFileName(banner);
    }

    /**
     * Returns an empty name when the banner has no file URL, so the cover path is then just the
     * directory.
     */
    public static String getCoverFileName(BannerResponse.BannerBean banner) {
        if (TextUtils.isEmpty(banner.getFileUrl())) {
            return "";
        }
        return banner.getId() + "_cover.jpg";
    }

    /**
     * A banner qualifies only if its URL starts with "http", its user range and AI point condition
     * allow it, it is not one of the two excluded links when the language id is not 1, and it has
     * not expired; it is then included only if its file does not exist yet.
     */
    private static Map<String, File> getMissingBannerFiles(List<BannerResponse.BannerBean> banners) {
        Map<String, File> tasks = new HashMap<>();
        if (banners != null) {
            for (BannerResponse.BannerBean trendingBean : banners) {
                if (TextUtils.isEmpty(trendingBean.getFileUrl()) || !trendingBean.getFileUrl().startsWith("http")) {
                    continue;
                }
                if (!ImageUtils.canUseFeature(AIApplication.getInstance(), trendingBean.getUserRange())) {
                    continue;
                }
                if (!ImageUtils.isAiPointsSufficient(trendingBean.getAipointsCondition())) {
                    //check ai points
                    continue;
                }
                if (LocaleUtils.getLanguageId() != 1) {
                    if (!TextUtils.isEmpty(trendingBean.getLink()) && (trendingBean.getLink().equals("com.jalsario.ai://txt2img") || trendingBean.getLink().equals("com.jalsario.ai://edit?tid=4004"))) {
                        continue;
                    }
                }
                if (ImageUtils.isExpired(trendingBean.getDateEnd())) {
                    //if expired,continue
                    continue;
                }
                File bannerFile = new File(getBannerFilePath(trendingBean));
                if (!bannerFile.exists()) {
                    tasks.put(trendingBean.getFileUrl(), bannerFile);
                }
            }
        }
        return tasks;
    }

    public static String getBannerFileName(BannerResponse.BannerBean banner) {
        if (TextUtils.isEmpty(banner.getFileUrl())) {
            return "";
        }
        return banner.getId() + banner.getFileUrl().substring(banner.getFileUrl().lastIndexOf("."));
    }

    /**
     * Returns null when the cache file is missing or empty, fails to parse, or parses to null; a
     * parse error is logged, not thrown.
     */
    public static List<BannerResponse.BannerBean> loadCachedBanners() {
        File fi = new File(AppPaths.bannerCacheFile);
        boolean exist = fi.exists();
        List<BannerResponse.BannerBean> banners = null;
        if (exist) {
            String s = FileToolkit.readFile(AppPaths.bannerCacheFile);
            if (!TextUtils.isEmpty(s)) {
                try {
                    BannerResponse bannerResponse = GsonUtil.getInstance().fromJson(s, BannerResponse.class);
                    if (bannerResponse != null) {
                        banners = bannerResponse.getResult();
                        // For language ids other than 1, the two excluded links are removed from
                        // the parsed list in place.
                        if (LocaleUtils.getLanguageId() != 1) {
                            if (banners != null && !banners.isEmpty()) {
                                banners.removeIf(banner -> isExcludedFromCache(banner));
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logger.logError("BannerModel", "initBannerFromCache e=" + e.getMessage());
                }
            }
        }
        return banners;
    }

    /**
     * Parses the bundled asset only on the first call; later calls return the same list object,
     * even when that first parse failed.
     */
    public static List<BannerResponse.BannerBean> loadAssetBanners(Context context) {
        if (assetBanners != null) {
            return assetBanners;
        }
        // Assigned before parsing, so a missing asset or a syntax error leaves an empty list
        // memoised for later calls.
        assetBanners = new ArrayList<>();
        String s = FileToolkit.readAsset(context, "new_trending/banner.txt");
        if (!TextUtils.isEmpty(s)) {
            try {
                BannerResponse bannerResponse = GsonUtil.getInstance().fromJson(s, BannerResponse.class);
                if (bannerResponse != null) {
                    List<BannerResponse.BannerBean> banners = bannerResponse.getResult();
                    assetBanners.addAll(banners);
                    if (LocaleUtils.getLanguageId() != 1) {
                        if (assetBanners != null && !assetBanners.isEmpty()) {
                            assetBanners.removeIf(banner -> isExcludedFromAssets(banner));
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.logError("BannerModel", "initNewTrendingFromAssets e=" + e.getMessage());
            }
        }
        return assetBanners;
    }

    public static boolean isBannerReady(BannerResponse.BannerBean banner) {
        // Banners whose file is not loaded over http are always ready
        if (TextUtils.isEmpty(banner.getFileUrl()) || !banner.getFileUrl().startsWith("http")) {
            return true;
        }
        return new File(getBannerFilePath(banner)).exists();
    }

    /**
     * Treats a missing or empty cache as missing banners; otherwise returns true as soon as one
     * cached banner is not ready. Unlike the download path, it checks every cached banner without
     * the user, points, language or expiry filters.
     */
    public static boolean hasMissingBanners() {
        List<BannerResponse.BannerBean> banners = loadCachedBanners();
        if (banners == null || banners.isEmpty()) {
            return true;
        }
        for (int i = 0; i < banners.size(); i++) {
            if (!isBannerReady(banners.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by substring: a file counts as referenced when its absolute path appears inside a
     * banner's media path or cover path, e.g. "/b/12.mp4" inside the path built for banner 12 with
     * an ".mp4" URL.
     */
    private static boolean isFileReferenced(List<BannerResponse.BannerBean> banners, String filePath) {
        if (banners == null) return false;
        for (int i = 0; i < banners.size(); i++) {
            BannerResponse.BannerBean banner = banners.get(i);
            if (getBannerFilePath(banner).contains(filePath)) {
                return true;
            }
            if (getCoverFilePath(banner).contains(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls equals on the constant, so a null link yields false rather than throwing.
     */
    private static boolean isExcludedFromCache(BannerResponse.BannerBean banner) {
        return "com.jalsario.ai://txt2img".equals(banner.getLink()) || "com.jalsario.ai://edit?tid=4004".equals(banner.getLink());
    }

    private static boolean isExcludedFromAssets(BannerResponse.BannerBean banner) {
        return "com.jalsario.ai://txt2img".equals(banner.getLink()) || "com.jalsario.ai://edit?tid=4004".equals(banner.getLink());
    }

    /**
     * Constructor with EventBus registration and callback.
     */
    public BannerModel(NewTrendingManager callback) {
        // Each instance registers itself on the default EventBus and stays registered until
        // release() is called.
        registerEventBus();
        this.callback = callback;
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Delete files in the banner directory not referenced by the given banners.
     */
    public static void deleteStaleFiles(List<BannerResponse.BannerBean> currentBanners) {
        // With a null or empty banner list nothing counts as referenced, so every file in the
        // directory is deleted; any exception is logged and swallowed.
        try {
            File videoDir = new File(getBannerDir());
            if (videoDir.exists()) {
                File[] allVideos = videoDir.listFiles();
                if (allVideos != null && allVideos.length > 0) {
                    for (File video : allVideos) {
                        if (!isFileReferenced(currentBanners, video.getAbsolutePath())) {
                            video.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("BannerModel", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so callback.reloadBanners() runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent event) {
        if (event == null || TextUtils.isEmpty(event.missionId)) {
            return;
        }
        // Ignores events for missions that were not recorded through addPendingId.
        if (!pendingDownloadIds.contains(event.missionId)) {
            return;
        }
        // The reload runs on every event for a pending id, failed ones included.
        if (callback != null) {
            callback.reloadBanners();
        }
        // The id stays pending until an event reports success.
        if (event.success) {
            pendingDownloadIds.remove(event.missionId);
        }
    }

    /**
     * Clears pending download ids and unregisters from the EventBus.
     */
    public void release() {
        // Clears the static set, which also drops ids pending for any other instance.
        pendingDownloadIds.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps banners whose date window, user range and AI point condition all pass; it applies no
     * link, language or file checks, and a null or empty input yields a new empty list.
     */
    public List<BannerResponse.BannerBean> filterValidBanners(Context context, List<BannerResponse.BannerBean> banners) {
        List<BannerResponse.BannerBean> validBanners = new ArrayList<>();
        if (banners != null && !banners.isEmpty()) {
            for (BannerResponse.BannerBean banner : banners) {
                if (ImageUtils.isWithinRange(banner.getDateStart(), banner.getDateEnd())
                        && ImageUtils.canUseFeature(context, banner.getUserRange())
                        && ImageUtils.isAiPointsSufficient(banner.getAipointsCondition())) {
                    validBanners.add(banner);
                }
            }
        }
        return validBanners;
    }

}
