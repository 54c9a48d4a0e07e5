/*
 * Manages sticker content for the sticker editor. It loads content groups from a downloaded JSON
 * file or a bundled asset and turns them into categories. It downloads item files that are not on
 * disk and parses an item's folder of numbered PNG frames into a FrameSequence. Groups, categories
 * and pending download ids are static, so every instance shares them. downloadItems records a
 * random mission id in pendingTasks before starting, and onDLTransactionFinish matches
 * DownloadEvents against that set to tell the presenter to apply or cancel. clear() resets that
 * shared state and undoes the EventBus registration made in the constructor.
 */
package sticker2;

import android.content.Context;
import android.text.TextUtils;

import app.content.ServerSettings;
import app.frames.FrameSequence;
import app.videos.stickeredit.StickerEditPresenter;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.openapi.response.ContentResponse;

import util.cache.ObjectCache;

import app.effect.Effect;
import effects.StickerCategory;

import app.download.event.DownloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import resources.FFmpegManager;

import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;

import video2.VideoUtils;

/**
 * Each sticker has a folder with the same name as its id.
 * The folder can contain multiple files, which mainly are the json file and the image sequence.
 */
public class StickerModel {
    /**
     * Cached result of loadGroups; once set, loadGroups returns it without reading files until
     * clear() nulls it.
     */
    static List<ContentResponse.ContentGroup> groups;
    static List<StickerCategory> categories;
    /**
     * Mission ids of batches started by downloadItems; an id is removed only when its batch
     * reports success.
     */
    static Set<String> pendingTasks = new HashSet<>();
    StickerEditPresenter presenter;

    public StickerModel(StickerEditPresenter presenter) {
        this.presenter = presenter;
        registerEventBus();
    }

    public static void addPendingTask(String id){
        if(pendingTasks == null){
            pendingTasks = new HashSet<>();
        }
        pendingTasks.add(id);
    }

    /**
     * if an item needs to be downloaded, download it.
     */
    public static void downloadItem(ContentResponse.ContentGroup.ContentItem item){
        downloadItems(Collections.singletonList(item));
    }

    /**
     * request to download the files of a list of items that are not on disk yet.
     */
    public static void downloadItems(List<ContentResponse.ContentGroup.ContentItem> items) {
        // Returns only items with a non-empty URL whose target file is absent, keyed by URL so
        // repeated URLs collapse into one download.
        Map<String, File> files = getMissingFiles(items);
        if (files.isEmpty()) {
            return;
        }

        List<DownloadTask> downloadTasks = new ArrayList<>();
        for (String url : files.keySet()) {
            File file = files.get(url);
            if (file != null && file.getParent() != null) {
                downloadTasks.add(new DownloadTask(url, file.getParent(), file.getName()));
            }
        }

        // A fresh id per call serves both as the cache key of the mission and as the id carried by
        // its finish event.
        UUID uuid = UuidUtils.randomUuid();
        // The same id identifies a transaction.
        MultiDownloadMission transaction = ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
        // Recorded before the downloads start so their finish event finds the id already pending.
        addPendingTask(uuid.toString());
        transaction.setMissionId(uuid);
        if (transaction.isRunning()) {
            return;
        }
        // A transaction is a package of multiple download tasks.
        transaction.createGroup(downloadTasks, 100).startAll();
    }

    /**
     * Callers append directly to this, relying on the trailing slash; for example, id 42 gives the
     * folder ending in '/.download/stickers/42'.
     */
    public static String getStickersDir() {
        return FFmpegManager.getInstance().getTempDirPath() + "/.download/stickers/";
    }

    public static String getItemDir(ContentResponse.ContentGroup.ContentItem item) {
        return getStickersDir() + item.getId();
    }

    /**
     * The file sits directly in the stickers directory under its URL's last segment, not inside
     * the id folder from getItemDir.
     */
    public static String getItemFilePath(ContentResponse.ContentGroup.ContentItem item) {
        return getStickersDir() + getFileName(item);
    }

    private static Map<String, File> getMissingFiles(List<ContentResponse.ContentGroup.ContentItem> items) {
        Map<String, File> result = new HashMap<>();
        if (items != null) {
            for (ContentResponse.ContentGroup.ContentItem item : items) {
                if (TextUtils.isEmpty(item.getFileUrl())) {
                    continue;
                }
                File file = new File(getItemFilePath(item));
                if (!file.exists()) {
                    result.put(item.getFileUrl(), file);
                }
            }
        }
        return result;
    }

    /**
     * Takes the text after the last '/', so 'a/b/pack.zip' gives 'pack.zip'; with no '/'
     * lastIndexOf is -1 and the whole URL is kept; a null or empty URL gives "".
     */
    public static String getFileName(ContentResponse.ContentGroup.ContentItem item) {
        if (TextUtils.isEmpty(item.getFileUrl())) {
            return "";
        }
        return item.getFileUrl().substring(item.getFileUrl().lastIndexOf("/") + 1);
    }

    /**
     * Built only on the first call; afterwards the argument is ignored until clear(). Each group
     * becomes a category whose path is its code as text, for example code 3 gives '3'.
     */
    public static List<StickerCategory> loadCategories(List<ContentResponse.ContentGroup> groups) {
        if (categories == null) {
            categories = new ArrayList<>();
            if (groups != null) {
                for (ContentResponse.ContentGroup group : groups) {
                    StickerCategory category = new StickerCategory();
                    category.setPath(Integer.toString(group.getCategoryCode()));
                    category.setLabel(group.getCategoryName());
                    category.code = group.getCategoryCode();
                    category.items = group.getItems();
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    public static boolean isDownloaded(ContentResponse.ContentGroup.ContentItem item) {
        return new File(getItemFilePath(item)).exists();
    }

    public static boolean isItemDirMissing(ContentResponse.ContentGroup.ContentItem item) {
        File itemDir = new File(getItemDir(item));
        return !itemDir.exists() || !itemDir.isDirectory() || itemDir.listFiles() == null || (Objects.requireNonNull(itemDir.listFiles())).length == 0;
    }

    /**
     * Only URLs starting with 'http', which includes 'https', count as remote; such items need a
     * download while their folder is missing or empty.
     */
    public static boolean needsDownload(ContentResponse.ContentGroup.ContentItem item) {
        if (!item.getFileUrl().startsWith("http")) {
            // if this is a local item
            return false;
        }
        return isItemDirMissing(item);
    }

    public static boolean canDownload() {
        return FFmpegManager.getInstance().isDebugMode();
    }

    public static boolean areItemsEqual(List<Effect> oldItems, List<Effect> newItems) {
        // Order matters: lists match only if each position has the same matrix and frames.
        if (oldItems.size() != newItems.size()) {
            return false;
        }
        for (int i = 0; i < oldItems.size(); i++) {
            Effect oldItem = oldItems.get(i);
            Effect newItem = newItems.get(i);
            if (VideoUtils.isMatrixDifferent(oldItem.getMatrix(), newItem.getMatrix())) {
                return false;
            }
            // Sources are compared by reference, so distinct objects with equal content count as
            // different.
            if (oldItem.getSource() != newItem.getSource()) {
                return false;
            }
        }
        return true;
    }

    /**
     * If the downloaded file exists, its text alone decides whether parsing starts: empty text
     * returns null without trying the asset.
     */
    public static List<ContentResponse.ContentGroup> loadGroups(Context context) {
        if (groups != null) {
            return groups;
        }
        String downloadJsonFile = FFmpegManager.getInstance().getTempDirPath() + app.state.AppPaths.stickersJson;
        String direct;
        File file = new File(downloadJsonFile);
        // Read even when a downloaded file exists, so it is on hand as the fallback below.
        String json = FileToolkit.readAsset(context, "v_stickers/stickers.txt");
        if (file.exists()) {
            // prefer the downloaded json file.
            direct = FileToolkit.readFile(downloadJsonFile);
        } else {
            direct = json;
        }
        if (!TextUtils.isEmpty(direct)) {
            try {
                ContentResponse res = ServerSettings.resolve(GsonUtil.getInstance().fromJson(direct, ContentResponse.class));
                if (res != null) {
                    groups = res.getResult();
                }
                // If the downloaded text yields no groups, fall back to the bundled asset. A
                // syntax error is logged and also falls back to the bundled asset.
                if (groups == null || groups.isEmpty()) {
                    groups = ServerSettings.resolve(GsonUtil.getInstance().fromJson(json, ContentResponse.class)).getResult();
                }
            } catch (JsonSyntaxException e) {
                Logger.logError("StickerModel", "loadData e1=" + e.getMessage());
                // The retry is skipped when the asset text is empty or is the very text that just
                // failed, since it would fail the same way.
                if (!TextUtils.isEmpty(json) && !json.equals(direct)) {
                    try {
                        groups = ServerSettings.resolve(GsonUtil.getInstance().fromJson(json, ContentResponse.class)).getResult();
                    } catch (JsonSyntaxException e2) {
                        Logger.logError("StickerModel", "loadData e2=" + e2.getMessage());
                    }
                }
            }
        }
        return groups;
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Returns null for a null item or a missing, non-directory or empty folder; a folder with no
     * usable PNG frames yields an empty sequence instead.
     */
    public static FrameSequence parseStickerItem(ContentResponse.ContentGroup.ContentItem item) {
        if (item == null) {
            return null;
        }
        File itemDir = new File(getItemDir(item));
        if (!itemDir.isDirectory()) {
            // should not
            return null;
        }
        File[] frames = itemDir.listFiles();
        if (frames == null || frames.length == 0) {
            return null;
        }
        FrameSequence sequence = new FrameSequence();
        Map<Integer, String> orderMap = new HashMap<>();
        List<Integer> orderList = new ArrayList<>();
        for (File file : frames) {
            String filePath = file.getAbsolutePath();
            int index = filePath.lastIndexOf("/");
            if (index < 0) {
                continue;
            }
            String fileName = filePath.substring(index + 1);
            index = fileName.lastIndexOf(".");
            if (index < 0) {
                continue;
            }
            String fileExt = fileName.substring(index + 1);
            if ("png".equalsIgnoreCase(fileExt)) {
                fileName = fileName.substring(0, index);
                // The frame number is the text after the last '_' in the base name, so
                // 'star_10.png' gives 10 and '7.png' gives 7; a non-numeric suffix is logged and
                // the file skipped.
                String[] parts = fileName.split("_");
                try {
                    Integer num = Integer.valueOf(parts[parts.length - 1]);
                    orderList.add(num);
                    // Two files with the same number both enter orderList, but the map keeps the
                    // later path, so that path is added twice.
                    orderMap.put(num, filePath);
                } catch (Exception e) {
                    Logger.logError("StickerModel", "parseStickerItem e=" + e.getMessage());
                }
            } else if ("json".equalsIgnoreCase(fileExt)) {
                // other info
                try {
                    // Only frameRate is read; with several JSON files the last one listed sets the
                    // fps.
                    JSONObject obj = new JSONObject(FileToolkit.readFile(filePath));
                    if (obj.has("frameRate")) {
                        sequence.setFps(obj.getInt("frameRate"));
                    }
                } catch (Exception e) {
                    Logger.logError("StickerModel", "parseStickerItem e1=" + e.getMessage());
                }
            }
        }
        if (!orderList.isEmpty()) {
            // The frames follow numeric order, for example 1, 2, 10, not the name order 1, 10, 2.
            Collections.sort(orderList);
            for (Integer integer : orderList) {
                sequence.getFrames().add(orderMap.get(integer));
            }
            sequence.setOffset(item.getId());
        }
        return sequence;
    }

    /**
     * Runs on the main thread; events whose id is not pending here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent missionResult) {
        if (missionResult != null && !TextUtils.isEmpty(missionResult.missionId)) {
            if (pendingTasks.contains(missionResult.missionId)) {
                // On success the id is removed; on failure it stays in pendingTasks.
                if (missionResult.success) {
                    presenter.applySelectedItem();
                    pendingTasks.remove(missionResult.missionId);
                } else {
                    presenter.cancelAndDismiss();
                }
            }
        }
    }

    /**
     * The lists are emptied in place, so a caller still holding the list from loadGroups or
     * loadCategories sees it empty; pendingTasks is static, so every instance loses its pending
     * ids.
     */
    public void clear() {
        if (groups != null) {
            groups.clear();
            groups = null;
        }
        if (categories != null) {
            categories.clear();
            categories = null;
        }
        pendingTasks.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
