/*
 * Manages filter items for the editor. loadFilters builds a static list from a bundled asset with
 * a placeholder item of id -1 first, and static helpers map an item to its file, directory and
 * lookup image under the FFmpeg temp directory. An instance registers with the default EventBus
 * when it is constructed. downloadAll starts a multi-download mission for item files not yet on
 * disk and puts the mission's UUID in a static set. A DownloadEvent carrying a marked id is
 * reported on the main thread to the activity or the TextPanel, and release clears the set and
 * unregisters.
 */
package filter;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.videos.feature.edit.visual.filter.FilterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.content.ServerSettings;
import app.download.event.DownloadEvent;
import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import xj.TextPanel;
import resources.FFmpegManager;
import util.cache.ObjectCache;

import org.greenrobot.eventbus.ThreadMode;

public class FilterDownloader {
    /**
     * Null until loadFilters runs and again after clearFilters; getItemById and getItemList do not
     * load it, so before loading they return the placeholder and null respectively.
     */
    private static List<ContentResponse.ContentGroup.ContentItem> cachedItems;
    /**
     * Shared by every instance. It holds the transaction UUID strings from downloadAll, which
     * onDLTransactionFinish matches against DownloadEvent.missionId.
     */
    private static Set<String> downloadingUrls = new HashSet<>();
    private FilterActivity activity;
    private TextPanel listener;

    /**
     * Adds a key to the static set that onDLTransactionFinish checks, recreating the set if it was
     * null.
     */
    public static void markDownloading(String url) {
        if (downloadingUrls == null) {
            downloadingUrls = new HashSet<>();
        }
        downloadingUrls.add(url);
    }

    /**
     * Both constructors register the instance on the default EventBus at once, so each instance
     * must later be released to unregister it.
     */
    @Deprecated
    public FilterDownloader(FilterActivity activity) {
        this.activity = activity;
        registerBus();
    }

    public FilterDownloader(TextPanel listener) {
        this.listener = listener;
        registerBus();
    }

    /**
     * Ends with a slash so the helpers below append directly; e.g. id 12 with a URL ending in .zip
     * gives <temp>/.download/filters/12.zip, while getItemDir gives <temp>/.download/filters/12
     * with no trailing slash.
     */
    public static String getDownloadDir() {
        return FFmpegManager.getInstance().getTempDirPath() + "/.download/filters/";
    }

    public static String getItemDir(ContentResponse.ContentGroup.ContentItem item) {
        return getDownloadDir() + item.getId();
    }

    public static String getLookupPath(ContentResponse.ContentGroup.ContentItem item) {
        return getItemDir(item) + "/lookup.jpg";
    }

    public static String getItemFilePath(ContentResponse.ContentGroup.ContentItem item) {
        return getDownloadDir() + getItemFileName(item);
    }

    /**
     * Maps each non-empty file URL whose target file is absent to that File; items sharing a URL
     * collapse to one entry, and a null list gives an empty map.
     */
    private Map<String, File> getMissingFiles(List<ContentResponse.ContentGroup.ContentItem> items) {
        Map<String, File> data = new HashMap<>();
        if (items != null) {
            for (ContentResponse.ContentGroup.ContentItem item : items) {
                if (!TextUtils.isEmpty(item.getFileUrl())) {
                    File file = new File(getItemFilePath(item));
                    if (!file.exists()) {
                        data.put(item.getFileUrl(), file);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Linear search of the cache; a new placeholder of id -1 comes back when the cache is null or
     * empty or lacks the id.
     */
    public static ContentResponse.ContentGroup.ContentItem getItemById(int itemId) {
        if (cachedItems != null && !cachedItems.isEmpty()) {
            for (ContentResponse.ContentGroup.ContentItem item : cachedItems) {
                // 用id去判断
                if (item.getId() == itemId) {
                    return item;
                }
            }
        }
        return createNoneItem();
    }

    public static List<ContentResponse.ContentGroup.ContentItem> getItemList() {
        return cachedItems;
    }

    /**
     * Yields the empty string for id -1, which covers both the placeholder and any id not in the
     * cache.
     */
    public static String getLookupPathById(int itemId) {
        ContentResponse.ContentGroup.ContentItem item = getItemById(itemId);
        return item.getId() != -1 ? getItemDir(item) + "/lookup.jpg" : "";
    }

    /**
     * The name is the id plus the URL's text from its last dot on; e.g. id 7 with a URL ending in
     * lut.png gives 7.png, and an empty URL gives an empty name.
     */
    public static String getItemFileName(ContentResponse.ContentGroup.ContentItem item) {
        if (TextUtils.isEmpty(item.getFileUrl())) {
            return "";
        }
        return item.getId() + item.getFileUrl().substring(item.getFileUrl().lastIndexOf("."));
    }

    public static ContentResponse.ContentGroup.ContentItem createNoneItem() {
        return new ContentResponse.ContentGroup.ContentItem(-1, "none", "", "", "none", false, 1, "none", 0);
    }

    /**
     * URLs not starting with http count as ready without a disk check. Otherwise the file at
     * getItemFilePath must exist, whereas needsDownload checks other paths, the item directory and
     * its lookup.jpg.
     */
    public static boolean isItemReady(ContentResponse.ContentGroup.ContentItem item) {
        if (!item.getFileUrl().startsWith("http")) {
            return true;
        }
        File file = new File(getItemFilePath(item));
        return file.exists();
    }

    public static boolean needsDownload(ContentResponse.ContentGroup.ContentItem item) {
        if (!item.getFileUrl().startsWith("http")) {
            return false;
        }
        File dir = new File(getItemDir(item));
        File file = new File(getLookupPath(item));
        return !dir.exists() || !file.exists();
    }

    /**
     * Runs only while the cache is null. Empty or malformed asset JSON still leaves a list holding
     * just the placeholder, so later calls do not retry until clearFilters.
     */
    public static void loadFilters(Context context) {
        if (cachedItems != null) {
            return;
        }
        String str = FileToolkit.readAssetText(context, "v_filter/filters.txt");
        List<ContentResponse.ContentGroup> groups = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                ContentResponse response = ServerSettings.resolve(GsonUtil.getInstance().fromJson(str, ContentResponse.class));
                if (response != null) {
                    groups = response.getResult();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // The placeholder goes first, then each group's items in group order, flattened into one
        // list.
        cachedItems = new ArrayList<>();
        cachedItems.add(createNoneItem());
        if (groups != null && !groups.isEmpty()) {
            // 转成一个列表
            for (int i = 0; i < groups.size(); i++) {
                cachedItems.addAll(groups.get(i).getItems());
            }
        }
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    public static void clearFilters() {
        if (cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }
    }

    public void download(ContentResponse.ContentGroup.ContentItem item) {
        downloadAll(Collections.singletonList(item));
    }

    /**
     * Each DownloadTask gets the URL plus the target's parent directory and file name; entries
     * whose file has no parent are dropped.
     */
    public void downloadAll(List<ContentResponse.ContentGroup.ContentItem> items) {
        Map<String, File> data = getMissingFiles(items);
        if (data.size() == 0) {
            return;
        }
        List<DownloadTask> downloadList = new ArrayList<>();
        for (String key : data.keySet()) {
            File file = data.get(key);
            if (file != null && file.getParent() != null) {
                DownloadTask service = new DownloadTask(key, file.getParent(), file.getName());
                downloadList.add(service);
            }
        }
        // One fresh random UUID keys both the cached mission and the static set; it is marked
        // before the mission starts so that its finish event is recognized.
        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission trans = ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
        markDownloading(uuid.toString());
        trans.setMissionId(uuid);
        if (trans.isRunning()) {
            return;
        }
        trans.createGroup(downloadList, 100)
                .startAll();
    }

    /**
     * The set is static, so every registered instance with a callback reacts to a marked mission
     * id, whichever instance started it. On failure the id stays in the set; only success removes
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent result) {
        if (result != null && !TextUtils.isEmpty(result.missionId)
                && downloadingUrls.contains(result.missionId)) {
            if (activity != null) {
                if (!result.success) {
                    activity.showDownloadErrorAndDismiss();
                } else {
                    activity.applyFilterValues();
                    downloadingUrls.remove(result.missionId);
                }
            } else if (listener != null) {
                if (!result.success) {
                    listener.onFilterDownloadFailed();
                } else {
                    listener.onFilterDownloaded();
                    downloadingUrls.remove(result.missionId);
                }
            }
        }
    }

    /**
     * Clears the shared static set, so results still pending for other instances are ignored as
     * well. Unregisters only if this instance is registered.
     */
    public void release() {
        downloadingUrls.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
