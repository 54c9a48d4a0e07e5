/*
 * Supplies the background choices for the AI clothing editor and fetches background files on
 * demand. Group data is parsed once from a bundled asset JSON. It is then turned lazily into a
 * category list, with a colour category slotted in, and into per-category item lists cached in
 * itemsByCategory until clearData. Downloads run through a multi-download mission keyed by a
 * random UUID. The EventBus subscription registered in the constructor hides the activity's
 * loading dialog and commits the edit when a mission started with notifyWhenDone finishes, and
 * clearData drops every cache and unregisters.
 */
package ai.clothing.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.background.BGGroupData;
import com.jalsario.ai.photo.feature.edit.bean.background.BGItem;
import com.jalsario.ai.photo.feature.edit.visual.aiclothing.AIClothingActivity;
import com.jalsario.openapi.response.ContentResponse;

import app.content.ServerSettings;
import app.config.TemplateModel;
import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import app.edit.BackgroundGroup;
import app.edit.MediaItem;
import app.makeup.IndexedValue;
import app.state.AppPaths;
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

import app.download.event.DownloadEvent;

import org.greenrobot.eventbus.ThreadMode;

import util.cache.ObjectCache;

public class BackgroundManager {
    public static final String COLOR_CATEGORY_ID = Integer.toString(-1);
    public static final String ORIGINAL_ID = Integer.toString(-3);

    public static boolean isProcessing = false;

    public static Bitmap cachedBitmap = null;

    final AIClothingActivity activity;
    List<BGGroupData> groupData;
    List<BackgroundGroup> categories;
    /**
     * Cache of built item lists keyed by category id; an id that matched no group is cached as an
     * empty list, and nothing is rebuilt until clearData clears the map.
     */
    Map<String, List<MediaItem>> itemsByCategory = new HashMap<>();
    // 需要更新下载提示的任务，这些任务才是需要等待下载结束后才能使用的
    Set<String> pendingDownloads = new HashSet<>();

    public BackgroundManager(AIClothingActivity activity) {
        this.activity = activity;
        registerEventBus();
    }

    /**
     * Recreates the set if it was nulled, so the mission id that onDLTransactionFinish checks for
     * is still recorded.
     */
    private void addPendingTask(String missionId) {
        if (pendingDownloads == null) {
            pendingDownloads = new HashSet<>();
        }
        pendingDownloads.add(missionId);
    }

    public void download(BGItem item, boolean notifyWhenDone) {
        downloadBackgrounds(Collections.singletonList(item), notifyWhenDone);
    }

    /**
     * Only URLs whose local file is missing become tasks, so already-downloaded items start
     * nothing. Each task writes into the parent directory of the target path under the target file
     * name.
     */
    private void downloadBackgrounds(List<BGItem> items, boolean notifyWhenDone) {
        Map<String, File> map = collectMissingFiles(items);
        if (map.size() == 0) {
            return;
        }

        List<DownloadTask> tasks = new ArrayList<>();
        for (String url : map.keySet()) {
            File file = map.get(url);
            if (file != null && file.getParent() != null) {
                tasks.add(new DownloadTask(url, file.getParent(), file.getName()));
            }
        }

        // A fresh UUID per call gives each call its own cache key; with notifyWhenDone the id is
        // also recorded so its completion event is acted on.
        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission mission;
        if (notifyWhenDone) {
            mission = ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
            addPendingTask(uuid.toString());
        } else {
            mission = ObjectCache.getInstance().get(uuid.toString());
        }
        mission.setMissionId(uuid);

        if (mission.isRunning()) {
            return;
        }

        // All tasks go into one group and are started together.
        mission.createGroup(tasks, 100).startAll();
    }

    public static String getBaseDirectory() {
        return AppPaths.BACKGROUND_DIR;
    }

    public static String getLocalPath(BGItem item) {
        return getBaseDirectory() + getFileName(item);
    }

    /**
     * Built once and cached under COLOR_CATEGORY_ID: the none entry and the original entry come
     * first, then one entry per recommended colour; a null colour list leaves just those two.
     */
    private List<MediaItem> getColorItems(Context context) {
        if (itemsByCategory.get(COLOR_CATEGORY_ID) == null) {
            List<MediaItem> list = new ArrayList<>();
            list.add(createNoneItem());
            list.add(createOriginalItem());
            List<IndexedValue> colors = loadColorList(context);
            if (colors != null) {
                for (IndexedValue indexItem : colors) {
                    MediaItem item = new MediaItem();
                    // The id is "color_normal" followed by the colour's text, which is the id
                    // indexOfItem matches against.
                    item.id = "color_normal" + indexItem.getText();
                    item.colorSource = indexItem;

                    item.selectedIndex = 2;
                    item.label = COLOR_CATEGORY_ID;
                    list.add(item);
                }
            }
            itemsByCategory.put(COLOR_CATEGORY_ID, list);
        }
        return itemsByCategory.get(COLOR_CATEGORY_ID);
    }

    /**
     * The none entry uses ORIGINAL_ID as its id, which differs from the "original" id given by
     * createOriginalItem.
     */
    private MediaItem createNoneItem() {
        MediaItem item = new MediaItem();
        item.id = ORIGINAL_ID;
        item.selectedIndex = 1;
        item.label = COLOR_CATEGORY_ID;
        return item;
    }

    /**
     * Its path is COLOR_CATEGORY_ID, the same value getItemsForCategory checks to route to the
     * colour list.
     */
    private static BackgroundGroup createColorCategory(Context context) {
        BackgroundGroup category = new BackgroundGroup();
        category.setLabel(context.getString(R.string.common_color));
        category.setPath(COLOR_CATEGORY_ID);
        return category;
    }

    /**
     * Maps each download URL to its local target file, skipping items without a URL and items
     * already on disk; a null list gives an empty map. Two items sharing a URL keep only the later
     * item's file.
     */
    private Map<String, File> collectMissingFiles(List<BGItem> items) {
        Map<String, File> map = new HashMap<>();
        if (items != null) {
            for (BGItem item : items) {
                if (TextUtils.isEmpty(item.fileUrl)) {
                    continue;
                }
                File file = new File(getLocalPath(item));
                if (!file.exists()) {
                    map.put(item.fileUrl, file);
                }
            }
        }
        return map;
    }

    /**
     * Uses the item id plus the extension from the last dot of fileUrl, e.g. id "12" with fileUrl
     * ".../bg.jpg" gives "12.jpg"; an empty fileUrl gives "", so getLocalPath returns just the
     * base directory.
     */
    private static String getFileName(BGItem item) {
        if (TextUtils.isEmpty(item.fileUrl)) {
            return "";
        }
        return item.id + item.fileUrl.substring(item.fileUrl.lastIndexOf("."));
    }

    /**
     * Entry with id "original" and its own drawable; it heads the colour list and is added before
     * each matched group's items.
     */
    public static MediaItem createOriginalItem() {
        MediaItem item = new MediaItem();
        item.id = "original";
        item.selectedIndex = 4;
        item.sourceType = R.drawable.ic_background_original;
        return item;
    }

    /**
     * Reuses the existing list and replaces its contents with one BGGroupData per server group, so
     * a list already returned by getGroups sees the new data.
     */
    private void parseGroups(List<ContentResponse.ContentGroup> result) {
        this.groupData = this.groupData == null ? new ArrayList<>() : this.groupData;
        if (!groupData.isEmpty()) {
            groupData.clear();
        }
        for (ContentResponse.ContentGroup category : result) {
            groupData.add(new BGGroupData(category));
        }
    }

    public static boolean isDownloaded(BGItem item) {
        return new File(getLocalPath(item)).exists();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public List<BGGroupData> getGroups() {
        return this.groupData;
    }

    /**
     * Returns the cached list for categoryId, building it on first request. The colour id routes
     * to getColorItems; any other id is parsed as an int and matched against each group's
     * categoryCode. A match contributes the original entry, then one MediaItem per BGItem labelled
     * with categoryId. A non-numeric id other than the colour id makes parseInt throw.
     */
    public List<MediaItem> getItemsForCategory(Context context, List<BGGroupData> groupData, String categoryId) {
        if (COLOR_CATEGORY_ID.equals(categoryId)) {
            return getColorItems(context);
        }
        if (itemsByCategory.get(categoryId) == null) {
            List<MediaItem> list = new ArrayList<>();
            if (groupData != null) {
                for (BGGroupData group : groupData) {
                    if (group.categoryCode == Integer.parseInt(categoryId)) {
                        list.add(createOriginalItem());
                        for (BGItem item : group.items) {
                            MediaItem backgroundItem = new MediaItem();
                            backgroundItem.id = item.id;
                            backgroundItem.thumbUrl = item.thumbUrl;
                            backgroundItem.fileUrl = item.fileUrl;
                            backgroundItem.pro = item.pro;
                            backgroundItem.label = categoryId;
                            list.add(backgroundItem);
                        }
                    }
                }
            }
            itemsByCategory.put(categoryId, list);
        }
        return itemsByCategory.get(categoryId);
    }

    /**
     * Built once from the groups passed on the first call; later calls return that list whatever
     * they pass, until clearData. The colour category goes in at index 1 when any group exists,
     * e.g. groups A and B give [A, colour, B], and at index 0 otherwise.
     */
    public List<BackgroundGroup> getCategories(Context context, List<BGGroupData> groups) {
        if (this.categories == null) {
            this.categories = new ArrayList<>();
            boolean added = false;
            if (groups != null) {
                for (BGGroupData group : groups) {
                    BackgroundGroup category = new BackgroundGroup();
                    category.setPath(Integer.toString(group.categoryCode));
                    category.setLabel(group.categoryName);
                    category.items = group.items;
                    category.position = group.categoryCode;
                    this.categories.add(category);
                    added = true;
                }
            }
            this.categories.add(added ? 1 : 0, createColorCategory(context));
        }
        return this.categories;
    }

    /**
     * Goes through getItemsForCategory with this manager's activity and parsed groups, so it may
     * build and cache the list; an unknown id returns 0, the same as a match on the first entry.
     */
    public int indexOfItem(String itemId, String type) {
        List<MediaItem> items = getItemsForCategory(activity, this.groupData, type);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(itemId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs on the main thread because it touches the activity's dialog and edit state. Only ids
     * recorded by downloads started with notifyWhenDone trigger it, and ids stay in the set until
     * clearData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent event) {
        if (event != null
                && !TextUtils.isEmpty(event.missionId)
                && pendingDownloads.contains(event.missionId)
        ) {
            activity.hideLoadingDialog();
            activity.commitEdit();
        }
    }

    /**
     * Reads recommended colours from the app assets under the "ReplaceBackground" key.
     */
    public List<IndexedValue> loadColorList(Context context) {
        return TemplateModel.loadRecommendColor(context.getAssets(), "ReplaceBackground");
    }

    /**
     * Loads only while groupData is null. A missing or empty asset, an empty result or malformed
     * JSON (logged and swallowed) leaves groupData null, so a later call tries again.
     */
    public void loadGroupsFromAssets(Context context) {
        if (groupData != null) {
            return;
        }
        String data = FileToolkit.readText(context, "background/backgrounds.txt");
        if (!TextUtils.isEmpty(data)) {
            try {
                ContentResponse response = ServerSettings.resolve(GsonUtil.getGson()
                        .fromJson(data, ContentResponse.class));
                if (response != null && !response.getResult()
                        .isEmpty()) {
                    parseGroups(response.getResult());
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets every cache so the next getCategories and getItemsForCategory calls rebuild. It also
     * unregisters, so completion events stop reaching this instance; only the constructor
     * registers.
     */
    public void clearData() {
        if (groupData != null) {
            groupData.clear();
            groupData = null;
        }
        if (this.categories != null) {
            this.categories.clear();
            this.categories = null;
        }
        itemsByCategory.clear();
        pendingDownloads.clear();
        if (EventBus.getDefault()
                .isRegistered(this)) {
            EventBus.getDefault()
                    .unregister(this);
        }
    }
}
