/*
 * Keeps process-wide static state for makeup looks: two lazily parsed lists of ContentItem, each
 * starting with a "none" item of id -1. Regular looks are read from a downloaded file when present
 * or else from a bundled asset, and AI looks are read from an asset. getStyle builds one
 * EffectController per item from the text that loadStyleText finds and caches it in styleCache;
 * applyStyle, getStyleLevel and the option getters all go through it. The download methods collect
 * remote files missing on disk, start a MultiDownloadMission and track in-flight work in
 * pendingKeys, and unpackDownloads unzips the results and clears the key.
 */
package style2;

import android.content.Context;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.DataStyleParser;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.SelneTix.tools.ZipUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.openapi.response.ContentResponse.ContentGroup.ContentItem;

import app.makeup.Placeholder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.state.AppPaths;

import app.download.multi.MultiDownloadMission;
import app.download.multi.DownloadTask;

import util.cache.ObjectCache;

import app.style.StyleDownloadPlanner;

import makeup.EffectController;
import makeup.EffectParam.EffectType;

public class StyleModel {
    /**
     * Parsed regular looks. This is null until loadLooks runs and again after clearAll, and once
     * loaded, index 0 is the none item.
     */
    private static List<ContentItem> looks;
    /**
     * Same as looks, but filled by loadAiLooks.
     */
    private static List<ContentItem> aiLooks;
    /**
     * Prefix joined with an id to form the pending and mission key in downloadFiles; for example,
     * id "7" gives "ad_7".
     */
    public static String adPrefix = "ad_";
    /**
     * One controller per look, created lazily by getStyle and kept until releaseStyles drops the
     * map. Lookup follows ContentItem's equals and hashCode.
     */
    private static HashMap<ContentItem, EffectController> styleCache;
    /**
     * Keys of downloads in progress: "ad_" keys from downloadFiles and UUID strings from
     * downloadList.
     */
    private final static Set<String> pendingKeys = new HashSet<>();

    public static List<ContentItem> loadLooks(Context context) {
        // A second call returns the same list without rereading anything; only clearAll forces a
        // reload.
        if (looks != null) {
            return looks;
        }
        looks = new ArrayList<>();

        looks.add(createNoneItem());

        String datas;
        String path = AppPaths.looksPath;
        // A file at AppPaths.looksPath takes priority; the bundled asset is read only when that
        // file is absent.
        if (!new File(path).exists()) {
            datas = FileToolkit.readAssetText(context, "looks/looks.txt");
        } else {
            datas = FileToolkit.readFileText(path);
        }
        if (!TextUtils.isEmpty(datas)) {
            // On malformed JSON the error is logged and the list keeps what was added before the
            // failure, which includes at least the none item.
            try {
                ContentResponse pieces = GsonUtil.getInstance().fromJson(datas, ContentResponse.class);
                if (pieces != null && !pieces.getResult().isEmpty()) {
                    // Items from each result group are appended in order, flattened into one list
                    // after the none item.
                    for (int i = 0; i < pieces.getResult().size(); i++) {
                        looks.addAll(pieces.getResult().get(i).getItems());
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.logError("StyleModel", "loadLooksList e1=" + e.getMessage());
            }
        }
        return looks;
    }

    public static byte[] loadAssetBytes(String assetUrl) {
        // An empty path yields null, which parseStyleFile treats as nothing to parse.
        if (TextUtils.isEmpty(assetUrl)) {
            return null;
        }
        String data = FileToolkit.readAssetText(AIApplication.getInstance(), assetUrl);
        return data.getBytes();
    }

    public static byte[] readFileBytes(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String data = FileToolkit.readFileText(filePath);
        return data.getBytes();
    }

    /**
     * 解压下载的素材，全部成功后发出通知并移除正在下载的key
     */
    public static void unpackDownloads(String key, List<DownloadTask> tasks) {
        List<String> dirs = new ArrayList<>();
        DownloadTask download;
        boolean success = true;
        // Tasks with an empty path or file name are skipped and do not change success.
        for (int i = 0; i < tasks.size(); i++) {
            download = tasks.get(i);
            if (TextUtils.isEmpty(download.getPath()) || TextUtils.isEmpty(download.getFileName())) {
                continue;
            }
            boolean result = true;
            // Only names ending in ".p2p" are unzipped, into a sibling directory named by
            // FileToolkit.toUnzipName; other files count as done as they are.
            if (download.getFileName().endsWith(".p2p")) {
                String unzipPath = FileToolkit.toUnzipName(download.getFileName());
                result = ZipUtils.unzip(download.getPath() + "/" + download.getFileName(), download.getPath() + "/" + unzipPath);
                // A failed unzip deletes its partial output, so a retry starts from an empty
                // target.
                if (!result) {
                    success = false;
                    FileToolkit.deleteFile(download.getPath() + "/" + unzipPath);
                }
            }
            if (result && !dirs.contains(download.getPath())) {
                dirs.add(download.getPath());
            }
        }
        // A single failure leaves the key pending and posts no event, so downloadFiles for the
        // same id returns early until removePending or clearAll clears the key.
        if (success) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
            pendingKeys.remove(key);
        }
    }

    public static void clearAll() {
        // Must run before the lists are nulled, because releaseStyles walks looks and aiLooks to
        // reach the cached controllers.
        releaseStyles();
        if (looks != null) {
            looks.clear();
            looks = null;
        }
        if (aiLooks != null) {
            aiLooks.clear();
            aiLooks = null;
        }
        pendingKeys.clear();
    }

    /**
     * Calls clearEffects on each cached controller that belongs to a loaded look, then drops the
     * whole cache.
     */
    public static void releaseStyles() {
        // Expects both lists to be loaded whenever the cache is non-empty. Controllers whose item
        // is in neither list are dropped without clearEffects.
        if (styleCache != null && !styleCache.isEmpty()) {
            for (ContentItem content : looks) {
                EffectController effects = styleCache.get(content);
                if (effects != null) {
                    effects.clearEffects();
                }
            }
            for (ContentItem content : aiLooks) {
                EffectController effects = styleCache.get(content);
                if (effects != null) {
                    effects.clearEffects();
                }
            }
            styleCache.clear();
            // The next getStyle call starts a fresh map and rebuilds each controller from its
            // style text.
            styleCache = null;
        }
    }

    public static void removePending(String key) {
        pendingKeys.remove(key);
    }

    /**
     * Unlike releaseStyles, this keeps every controller and the cache, so later getStyle calls
     * reuse them.
     */
    public static void pauseStyles() {
        if (styleCache != null && !styleCache.isEmpty()) {
            for (ContentItem content : looks) {
                EffectController effects = styleCache.get(content);
                if (effects != null) {
                    effects.reset();
                }
            }
            for (ContentItem content : aiLooks) {
                EffectController effects = styleCache.get(content);
                if (effects != null) {
                    effects.reset();
                }
            }
        }
    }

    public static void applyStyle(ContentItem content, EffectType effect, int level) {
        // getStyle creates and caches the controller first if needed, so setting a level on an
        // unseen look also loads its style text.
        EffectController style = getStyle(content);
        style.setIntensity(effect, level);
    }

    private static void markPending(String key) {
        pendingKeys.add(key);
    }

    public static boolean isPending(String key) {
        return pendingKeys.contains(key);
    }

    public static void downloadFiles(Map<String, File> missingFiles, String id) {
        String key = adPrefix + id;
        // A repeat request for the same id is ignored while the key is pending, even if
        // missingFiles differs.
        if (pendingKeys.contains(key)) {
            return;
        }
        markPending(key);
        DownloadTask download;
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        for (String fileUrl : missingFiles.keySet()) {
            File file = missingFiles.get(fileUrl);
            // Entries without a file or parent directory cannot form a DownloadTask and are
            // dropped.
            if (file == null || file.getParent() == null) {
                continue;
            }
            download = new DownloadTask(fileUrl, file.getParent(), file.getName());
            tasks.add(download);
        }

        // The key is already marked pending here, so when the mission is running the key stays set
        // after this early return.
        MultiDownloadMission mission = ObjectCache.getInstance().get(key);
        if (mission.isRunning()) {
            return;
        }
        // When the group finishes, the listener unpacks these tasks. If every unzip succeeds, it
        // posts the event and clears the key.
        mission.createGroup(tasks, 100).setListener(() -> onDownloadComplete(key, tasks)).startAll();
    }

    public static void download(ContentItem item) {
        downloadList(Collections.singletonList(item));
    }

    private static void downloadList(List<ContentItem> items) {
        // Nothing is started when every remote file already exists locally.
        Map<String, File> missingFiles = collectMissing(items);
        if (missingFiles.isEmpty()) {
            return;
        }

        DownloadTask download;
        List<DownloadTask> tasks = new ArrayList<>();
        for (String fileUrl : missingFiles.keySet()) {
            File file = missingFiles.get(fileUrl);
            if (file == null || file.getParent() == null) {
                continue;
            }
            download = new DownloadTask(fileUrl, file.getParent(), file.getName());
            tasks.add(download);
        }

        // Each call gets a fresh UUID, so unlike downloadFiles, repeated calls for one item are
        // not deduplicated.
        UUID id = UuidUtils.randomUuid();
        MultiDownloadMission mission = ObjectCache.getInstance().getOrCreate(id.toString(), 2, 512);
        // No completion listener is attached here, so this key leaves the set only through
        // removePending or clearAll.
        markPending(id.toString());
        mission.setMissionId(id);
        if (mission.isRunning()) {
            return;
        }
        mission.createGroup(tasks, 100).startAll();
    }

    /**
     * Expects loadAiLooks to have run. An absent id returns 0, the none item's index; for example,
     * id 99 not in the list gives 0.
     */
    public static int indexOfAiLook(int id) {
        for (int i = 0; i < aiLooks.size(); i++) {
            if (id == aiLooks.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    public static String getDownloadDir() {
        return AppPaths.downloadDir;
    }

    public static String getLocalPath(ContentItem content) {
        // Example: id 12 with a URL ending "x.zip" gives the download directory followed by
        // "12.zip". An item without a URL yields the directory itself.
        return getDownloadDir() + getFileName(content);
    }

    public static List<ContentItem> getAiLooksCache() {
        return aiLooks;
    }

    private static Map<String, File> collectMissing(List<ContentItem> list) {
        //远程地址 -> 指定存储文件
        Map<String, File> missingFiles = new HashMap<>();
        if (list != null) {
            for (ContentItem item : list) {
                if (TextUtils.isEmpty(item.getFileUrl())) {
                    continue;
                }
                // Only URLs starting with "http" are remote; others are asset paths and are never
                // scheduled. Duplicate URLs collapse to one map entry.
                if (item.getFileUrl().startsWith("http")) {
                    File file = new File(getLocalPath(item));
                    // An existing local file counts as downloaded; its content is not checked.
                    if (!file.exists()) {
                        missingFiles.put(item.getFileUrl(), file);
                    }
                }
            }
        }
        return missingFiles;
    }

    public static HashMap<String, File> parseStyleFile(String filePath) {
        byte[] bytes;
        // Paths containing this download-directory segment are read from disk; anything else is
        // loaded as an asset.
        if (filePath.contains("/.com.jalsario.ai/.download/")) {
            bytes = readFileBytes(filePath);
        } else {
            bytes = loadAssetBytes(filePath);
        }
        if (bytes == null) {
            return null;
        }
        DataStyleParser parser = new DataStyleParser();
        // A ".txt" after the first character selects the text format and everything else is parsed
        // as JSON: "a.txt" gives text, "a.json" gives JSON.
        if (filePath.indexOf(".txt") > 0) {
            parser.parseStyleData(bytes, DataStyleParser.DPByteDataFormat.DPByteDataFormat_TxtData);
        } else {
            parser.parseStyleData(bytes, DataStyleParser.DPByteDataFormat.DPByteDataFormat_JsonData);
        }
        StyleDownloadPlanner planner = new StyleDownloadPlanner(parser);
        // Returns the same String-to-File map type that downloadFiles accepts.
        return planner.buildDownloadMap();
    }

    private static String getFileName(ContentItem content) {
        if (TextUtils.isEmpty(content.getFileUrl())) {
            return "";
        }
        // Keeps only the part of the URL from its last dot, so items with the same id but
        // different URLs share one local file name.
        return content.getId() + content.getFileUrl().substring(content.getFileUrl().lastIndexOf("."));
    }

    public static List<ContentItem> getLooksCache() {
        return looks;
    }

    /**
     * Uses the same fallback to 0 as indexOfAiLook and expects loadLooks to have run.
     */
    public static int indexOfLook(int id) {
        for (int i = 0; i < looks.size(); i++) {
            if (id == looks.get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    public static String getStyleName(ContentItem content) {
        // The none item maps to an empty string without creating a controller.
        if (content.getId() == -1) {
            return "";
        }
        return getStyle(content).toJsonString();
    }

    public static String loadStyleText(int id) {
        if (id == -1) {
            return "";
        }
        // Expects both lists to be loaded. looks is searched first, so an id present in both lists
        // resolves to the regular look.
        List<ContentItem> all = new ArrayList<>();
        all.addAll(StyleModel.getLooksCache());
        all.addAll(StyleModel.getAiLooksCache());
        ContentItem item;
        for (int i = 0; i < all.size(); i++) {
            item = all.get(i);
            // A non-http URL is read as an asset path; a remote item is read from its download
            // location, which must already hold the file.
            if (!item.getFileUrl().startsWith("http")) {
                if (item.getId() == id) {
                    return FileToolkit.readAssetText(AIApplication.getInstance(), item.getFileUrl());
                }
            } else {
                if (item.getId() == id) {
                    return FileToolkit.readFileText(StyleModel.getLocalPath(item));
                }
            }
        }
        // An unknown id yields "", the same as the none item.
        return "";
    }

    public static int getStyleLevel(ContentItem content, EffectType option) {
        return getStyle(content).getIntensity(option);
    }

    public static EffectController getStyle(ContentItem content) {
        if (styleCache == null) {
            styleCache = new HashMap<>();
        }
        // The first access reads and parses the style text. Later calls return the same instance,
        // so intensity changes persist until releaseStyles.
        if (!styleCache.containsKey(content)) {
            String datas = loadStyleText(content.getId());
            EffectController effects = new EffectController(datas);
            styleCache.put(content, effects);
        }
        return styleCache.get(content);
    }

    public static String getStyleLabel(EffectType effectType) {
        String label = "";
        // Types not listed here get an empty label.
        switch (effectType) {
            case SoftenSkin:
                label = AIApplication.getInstance().getString(R.string.edit_makeup_soften_skin);
                break;
            case Concealer:
                label = AIApplication.getInstance().getString(R.string.edit_makeup_concealer);
                break;
            case Blush:
                label = AIApplication.getInstance().getString(R.string.edit_makeup_blush);
                break;
            case Lipstick:
                label = AIApplication.getInstance().getString(R.string.edit_makeup_lipstick);
                break;
            case Eyebrow:
                label = AIApplication.getInstance().getString(R.string.edit_makeup_eyebrows);
                break;
        }
        return label;
    }

    public static EffectType getStyleOption(ContentItem content, int index) {
        List<EffectType> list = getStyle(content).getActiveTypes();
        // An out-of-range index falls back to the first active type; for example, index 5 with 3
        // types returns the type at 0.
        if (index >= list.size() || index < 0) {
            index = 0;
        }
        return list.get(index);
    }

    public static List<EffectType> getStyleOptions(ContentItem content) {
        return getStyle(content).getActiveTypes();
    }

    private static ContentItem createNoneItem() {
        // Its file URL does not start with "http", so collectMissing never schedules it for
        // download.
        return new ContentItem(-1, "none", "", "Style/-1/-1.txt", "none", false, 1, "none", 0);
    }

    public static boolean isDownloaded(ContentItem content) {
        File file = new File(getLocalPath(content));
        return file.exists();
    }

    private static void onDownloadComplete(String key, ArrayList<DownloadTask> downloads) {
        // Called by the listener that downloadFiles sets on its download group.
        unpackDownloads(key, downloads);
    }

    public static List<ContentItem> loadAiLooks(Context context) {
        // Cached like loadLooks, but AI looks come only from the bundled asset, never from a
        // downloaded file.
        if (aiLooks != null) {
            return aiLooks;
        }
        aiLooks = new ArrayList<>();
        aiLooks.add(createNoneItem());
        String datas = FileToolkit.readAssetText(context, "ai_looks/ai_looks.txt");
        if (!TextUtils.isEmpty(datas)) {
            try {
                ContentResponse pieces = GsonUtil.getInstance().fromJson(datas, ContentResponse.class);
                if (pieces != null && !pieces.getResult().isEmpty()) {
                    for (int i = 0; i < pieces.getResult().size(); i++) {
                        aiLooks.addAll(pieces.getResult().get(i).getItems());
                    }
                }
            } catch (JsonSyntaxException e) {
                Logger.logError("StyleModel", "loadAiLooksList e1=" + e.getMessage());
            }
        }
        return aiLooks;
    }
}
