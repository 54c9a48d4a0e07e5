/*
 * Supplies the background screen with its categories and the items in each. There is a color
 * category built from an asset list, an album category built from the newest device images plus
 * images the user picked, and content categories parsed from a local JSON file or a bundled asset.
 * Item lists are built lazily for each group id and kept in itemCache until destroy or
 * clearAlbumCache, and the album list is also dropped whenever the MediaStore loader delivers new
 * images. Downloads of missing background files run as multi-download missions whose ids go into
 * pendingIds, and the EventBus subscriber passes only those missions' results back to the
 * activity. The album lists and the cached bitmap are static, so they outlive any single model
 * instance.
 */
package photo.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.R;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.edit.bean.background.BGGroupData;
import com.jalsario.ai.photo.feature.edit.bean.background.BGItem;
import com.jalsario.ai.photo.feature.edit.visual.background.BackgroundActivity;
import com.jalsario.openapi.response.ContentResponse;

import app.permission.SubscriptionManager;
import app.content.ServerSettings;
import app.config.TemplateModel;
import app.makeup.IndexedValue;
import app.state.AppPaths;
import app.edit.MediaItem;
import app.edit.BackgroundGroup;
import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import app.image.BitmapUtil;
import app.image.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.download.event.DownloadEvent;

import util.cache.ObjectCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;

public class BackgroundModel {

    /**
     * Negative ids keep the built-in groups apart from content groups, whose ids are their numeric
     * category codes as strings; NO_COLOR_ID marks the "none" entry in the color list.
     */
    public final static String COLOR_GROUP_ID = Integer.toString(-1);
    public final static String ALBUM_GROUP_ID = Integer.toString(-2);
    public final static String NO_COLOR_ID = Integer.toString(-3);

    /**
     * Static, so shared across instances; releaseCachedBitmap resets both together.
     */
    public static boolean hasCachedBitmap = false;
    public static Bitmap cachedBitmap = null;

    /**
     * Newest device images, filled by the MediaStore loader with at most 15 entries.
     */
    static List<MediaItem> mediaStoreImages = new ArrayList<>();
    /**
     * Images added through getOrAddAlbum, with the newest at the front.
     */
    static List<MediaItem> userAlbums = new ArrayList<>();

    List<BackgroundGroup> categories;
    List<BGGroupData> groups;

    /**
     * Item lists keyed by group id: COLOR_GROUP_ID, ALBUM_GROUP_ID or a category code.
     */
    Map<String, List<MediaItem>> itemCache = new HashMap<>();
    /**
     * Ids of download missions started by this model; onDLTransactionFinish ignores events for any
     * other mission.
     */
    Set<String> pendingIds = new HashSet<>();

    final BackgroundActivity activity;
    MediaCallbacks loaderCallbacks;

    public BackgroundModel(BackgroundActivity activity) {
        this.activity = activity;

        // The subscriber is registered at construction, so destroy must be called to unregister
        // it.
        registerEventBus();
        // initLoader skips the query when the static image list already has entries.
        initLoader();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Static, so it empties the lists shared by every instance; the album lists already cached in
     * an instance's itemCache are left as they are.
     */
    public static void clearAllAlbums() {
        mediaStoreImages.clear();
        userAlbums.clear();

        releaseCachedBitmap();
    }

    public static void releaseCachedBitmap() {
        hasCachedBitmap = false;

        ImageUtils.recycleBitmap(cachedBitmap);
        cachedBitmap = null;
    }

    private void addPendingId(String id) {
        if(pendingIds == null) {
            pendingIds = new HashSet<>();
        }

        pendingIds.add(id);
    }

    /**
     * Only files not yet on disk are downloaded. Each task saves to the item's target directory
     * and file name, so a finished file is then found by isDownloaded. The mission id goes into
     * pendingIds before the start so the completion event can be matched.
     */
    private void downloadItems(List<BGItem> items) {
        List<DownloadTask> tasks = new ArrayList<>();

        Map<String, File> mapFiles = findMissingFiles(items);
        if(mapFiles.isEmpty()) {
            return;
        }

        Set<String> urls = mapFiles.keySet();
        File file;
        for (String url : urls) {
            file = mapFiles.get(url);

            if (file != null && file.getParent() != null) {
                tasks.add(new DownloadTask(url, file.getParent(), file.getName()));
            }
        }


        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission mission = ObjectCache.getInstance().getOrCreate(uuid.toString(),
                                                2, 512);

        addPendingId(uuid.toString());
        mission.setMissionId(uuid);

        if (mission.isRunning()) {
            return;
        }

        mission.createGroup(tasks, 100).startAll();
    }

    private String localizeCategoryName(Context context, String name) {
        return ImageUtils.localizeString(context, name, R.array.background_category_en, R.array.background_category);
    }

    /**
     * Replaces the current groups with one BGGroupData per response group, keeping the same list
     * object once it exists.
     */
    private void parseGroups(List<ContentResponse.ContentGroup> contents) {
        if(groups == null) {
            groups = new ArrayList<>();
        }

        if(!groups.isEmpty()) {
            groups.clear();
        }

        for (ContentResponse.ContentGroup group : contents) {
            groups.add(new BGGroupData(group));
        }
    }

    public List<BGGroupData> getGroups() {
        return groups;
    }

    public static String getBackgroundDir() {
        return AppPaths.BACKGROUND_DIR;
    }

    public static boolean isDownloaded(BGItem item) {
        return new File(getFilePath(item)).exists();
    }

    public static String getFilePath(BGItem item) {
        return getBackgroundDir() + getFileName(item);
    }

    /**
     * Maps each missing file's URL to its destination file. Items without a URL are skipped, and
     * when items share a URL only the last one's file is kept.
     */
    private Map<String, File> findMissingFiles(List<BGItem> items) {
        Map<String, File> result = new HashMap<>();

        if(items != null) {
            for (BGItem item : items) {
                if (TextUtils.isEmpty(item.fileUrl)) {
                    continue;
                }

                File file = new File(getFilePath(item));

                if (!file.exists()) {
                    result.put(item.fileUrl, file);
                }
            }
        }

        return result;
    }

    /**
     * The name is the item id followed by the URL's extension: id 12 with a URL ending in "bg.jpg"
     * gives "12.jpg". An empty URL yields an empty name, so the path is the background directory
     * itself.
     */
    private static String getFileName(BGItem item) {
        if (TextUtils.isEmpty(item.fileUrl)) {
            return "";
        }

        return item.id + item.fileUrl.substring(item.fileUrl.lastIndexOf("."));
    }

    /**
     * The source is chosen by mediaId. With none, the downloaded background at getFilePath is
     * decoded; with a path to an existing file, that file is decoded; otherwise the item's content
     * URI is read. For the first two sources, a sortOrder of 0 is replaced with the rotation read
     * from the file.
     */
    public static Bitmap loadBitmap(MediaItem item) {
        Bitmap bitmap = null;

        if(item.mediaId == null) {
            String path = BackgroundModel.getFilePath(item);

            bitmap = BitmapFactory.decodeFile(path);

            if(item.sortOrder == 0) {
                item.sortOrder = ImageUtils.readPictureDegree(path);
            }
        } else if(FileToolkit.isFileExists(item.mediaId)){
            bitmap = BitmapFactory.decodeFile(item.mediaId);

            if(item.sortOrder == 0) {
                item.sortOrder = ImageUtils.readPictureDegree(item.mediaId);
            }
        } else {
            try (InputStream ims = AIApplication.getInstance()
                        .getContentResolver().openInputStream(item.getContentUri())) {
                if(ims != null) {
                    bitmap = BitmapFactory.decodeStream(ims);
                }

            } catch (IOException e) {
                Logger.logError("BGModel", "getBGBitmap ee=" + e.getMessage());
            }
        }

        if(bitmap != null) {
            int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The longer side is capped at 1024: a 4000x3000 image scales by 0.256 to 1024x768.
            // Rotation from sortOrder is applied on this path, which smaller rotated bitmaps also
            // take at scale 1.
            if(maxSize > 1024 || item.sortOrder != 0) {
                float scale = maxSize > 1024 ? 1024.0F / (float) maxSize : 1.0F;

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                if(item.sortOrder != 0) {
                    matrix.postRotate(item.sortOrder);
                }

                Bitmap scaleBitmap = BitmapUtil.transformBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);

                return scaleBitmap;
            } else {
                return bitmap;
            }
        }

        // Null when no source could be decoded.
        return bitmap;
    }

    /**
     * Built once per model: the "none" entry, the "original" entry, then one entry per color from
     * the ReplaceBackground asset list, each kind with its own selectedIndex value.
     */
    private List<MediaItem> buildColorItems(Context context) {
        if (itemCache.get(COLOR_GROUP_ID) == null) {
            List<MediaItem> items = new ArrayList<>();
            items.add(createNoneItem());

            items.add(createOriginalItem());

            List<IndexedValue> datas = loadReplaceBackgrounds(context);
            if(datas != null) {
                for(IndexedValue colorData : datas) {
                    MediaItem item = new MediaItem();
                    // The id is "color_normal" plus the color's text, so two colors with the same
                    // text share an id and findItemIndex returns the first of them.
                    item.id = "color_normal" + colorData.getText();
                    item.colorSource = colorData;
                    item.selectedIndex = 2;
                    item.label = COLOR_GROUP_ID;

                    items.add(item);
                }
            }

            itemCache.put(COLOR_GROUP_ID, items);
        }

        return itemCache.get(COLOR_GROUP_ID);
    }

    /**
     * The list is a header entry for picking from the album, then "original", then user-picked
     * images ahead of the MediaStore images. Because it is cached, later additions to the static
     * lists appear only after clearAlbumCache or a loader delivery drops it.
     */
    private List<MediaItem> buildAlbumItems() {
        if (itemCache.get(ALBUM_GROUP_ID) == null) {
            List<MediaItem> items = new ArrayList<>();

            MediaItem header = new MediaItem();
            header.id = ALBUM_GROUP_ID;
            header.selectedIndex = 3;
            header.sourceType = R.drawable.ic_album_choose;
            header.label = ALBUM_GROUP_ID;
            items.add(header);

            items.add(createOriginalItem());

            if(userAlbums != null) {
                items.addAll(userAlbums);
            }

            if(mediaStoreImages != null) {
                items.addAll(mediaStoreImages);
            }

            itemCache.put(ALBUM_GROUP_ID, items);
        }

        return itemCache.get(ALBUM_GROUP_ID);
    }

    private MediaItem createNoneItem() {
        MediaItem item = new MediaItem();
        item.id = NO_COLOR_ID;
        item.selectedIndex = 1;
        item.label = COLOR_GROUP_ID;

        return item;
    }

    /**
     * Static so other code can create this entry. Its id "original" is the same in every list,
     * which lets findItemIndex locate it in any group.
     */
    public static MediaItem createOriginalItem() {
        MediaItem item = new MediaItem();
        item.id = "original";
        item.selectedIndex = 4;
        item.sourceType = R.drawable.ic_background_original;

        return item;
    }

    private static BackgroundGroup buildColorCategory(Context context) {
        BackgroundGroup group = new BackgroundGroup();
        group.setLabel(context.getString(R.string.common_color));
        group.setPath(COLOR_GROUP_ID);

        return group;
    }

    private BackgroundGroup buildAlbumCategory(Context context) {
        BackgroundGroup group = new BackgroundGroup();
        group.setLabel(context.getString(R.string.album));
        group.setPath(ALBUM_GROUP_ID);
        group.setAlbum(true);

        return group;
    }

    /**
     * A user is free when SubscriptionManager reports no active subscription.
     */
    public static boolean isFreeUser(Context context) {
        return !SubscriptionManager.INSTANCE.isSubscribing(context);
    }

    /**
     * Groups and categories are set to null, so later getCategories and loadData calls rebuild
     * them.
     */
    public void destroy() {
        if(groups != null) {
            groups.clear();
            groups = null;
        }

        if(categories != null) {
            categories.clear();
            categories = null;
        }

        itemCache.clear();
        pendingIds.clear();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void clearAlbumCache() {
        itemCache.remove(ALBUM_GROUP_ID);
    }

    /**
     * Returns the existing item whose localPath matches path ignoring case, checking MediaStore
     * images before user albums. Otherwise it creates an item, puts it at the front of userAlbums
     * and returns it. It returns null if id or path is empty, and does not drop the cached album
     * list.
     */
    public MediaItem getOrAddAlbum(String id, String path) {
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(path)) {
            return null;
        }

        for (MediaItem item : mediaStoreImages) {
            if (path.equalsIgnoreCase(item.localPath)) {
                return item;
            }
        }

        for (MediaItem item : userAlbums) {
            if (path.equalsIgnoreCase(item.localPath)) {
                return item;
            }
        }

        MediaItem item = new MediaItem();
        item.id = "album_" + id;
        item.trackName = "album_" + id;
        item.localPath = path;
        item.mediaId = id;
        item.selectedIndex = 5;
        item.label = ALBUM_GROUP_ID;

        userAlbums.add(0, item);

        return item;
    }

    public void downloadItem(BGItem item) {
        List<BGItem> items = Collections.singletonList(item);

        downloadItems(items);
    }

    /**
     * Content groups are matched by parsing groupId as an int and comparing it with categoryCode;
     * a matching group contributes "original" and then its items. The result is cached per groupId
     * even when empty, so the groups argument is only read on the first call for that id.
     */
    public List<MediaItem> getItems(Context context, List<BGGroupData> groups, String groupId) {
        if(COLOR_GROUP_ID.equals(groupId)) {
            return buildColorItems(context);
        } else if(ALBUM_GROUP_ID.equals(groupId)) {
            return buildAlbumItems();
        }

        if (itemCache.get(groupId) == null) {
            List<MediaItem> items = new ArrayList<>();

            if(groups != null) {
                for (BGGroupData group : groups) {
                    if (group.categoryCode == Integer.parseInt(groupId)) {
                        items.add(createOriginalItem());

                        for (BGItem bgItem : group.items) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.id = bgItem.id;
                            mediaItem.thumbUrl = bgItem.thumbUrl;
                            mediaItem.fileUrl = bgItem.fileUrl;
                            mediaItem.pro = bgItem.pro;
                            mediaItem.label = groupId;

                            items.add(mediaItem);
                        }
                    }
                }
            }

            itemCache.put(groupId, items);
        }

        return itemCache.get(groupId);
    }

    /**
     * Built once and cached. hasBlack leaves out the color and album categories only on the first
     * call, since later calls return the cached list whatever the arguments. Content categories
     * use the category code as their path, matching the ids getItems expects.
     */
    public List<BackgroundGroup> getCategories(Context context, List<BGGroupData> groups, boolean hasBlack) {
        if(this.categories == null) {
            categories = new ArrayList<>();

            if(!hasBlack) {
                categories.add(buildColorCategory(context));

                categories.add(buildAlbumCategory(context));
            }

            if(groups != null) {
                for (BGGroupData d : groups) {
                    BackgroundGroup group = new BackgroundGroup();
                    group.setPath(Integer.toString(d.categoryCode));
                    group.setLabel(localizeCategoryName(context, d.categoryName));
                    group.items = d.items;
                    group.position = d.categoryCode;

                    categories.add(group);
                }
            }
        }

        return categories;
    }

    /**
     * Returns the position of itemId in the group's item list, or 0 if it is absent. It uses the
     * model's own groups, so content groups need loadData to have run first.
     */
    public int findItemIndex(String itemId, String groupId) {
        List<MediaItem> items = getItems(activity, groups, groupId);

        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).id.equals(itemId)) {
                return i;
            }
        }

        return 0;
    }

    public List<IndexedValue> loadReplaceBackgrounds(Context context) {
        AssetManager assets = context.getAssets();
        return TemplateModel.loadRecommendColor(assets, "ReplaceBackground");
    }

    /**
     * Loads only once and returns at once when groups already exist. A file at
     * BACKGROUND_JSON_PATH takes priority over the bundled asset. Empty text, an empty result or
     * malformed JSON leaves groups null.
     */
    public void loadData(Context context) {
        if(groups != null) {
            return;
        }

        String file = AppPaths.BACKGROUND_JSON_PATH;
        String jsonStr;

        File localFile = new File(file);
        if(localFile.exists()) {
            jsonStr = FileToolkit.readFile(file);
        } else {
            jsonStr = FileToolkit.readAssetFile(context, "background/backgrounds.txt");
        }

        if(TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            ContentResponse res = ServerSettings.resolve(GsonUtil.getGson()
                    .fromJson(jsonStr, ContentResponse.class));
            if(res == null || res.getResult().isEmpty()) {
                return;
            }

            parseGroups(res.getResult());

        } catch (JsonSyntaxException e) {
            Logger.logError("BGModel", "loadData ee=" + e.getMessage());
        }
    }

    /**
     * Runs on the main thread because it calls back into the activity. Events without a mission
     * id, or from missions not in pendingIds, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent event) {
        if(event != null && !TextUtils.isEmpty(event.missionId)) {
            if(!pendingIds.contains(event.missionId)) {
                return;
            }

            if(event.success) {
                activity.dismissLoading();
                activity.refreshPreview();
            } else {
                activity.onDownloadFailed();
            }
        }
    }

    /**
     * The loader id comes from the class name, so it is the same on every call. The first call in
     * an instance uses initLoader, which reuses an existing loader with that id; later calls
     * restart it to run the query again.
     */
    public void initLoader() {
        if(!mediaStoreImages.isEmpty()) {
            return;
        }

        int loaderId = BackgroundModel.class.getName().hashCode();
        if(loaderCallbacks == null) {
            loaderCallbacks = new MediaCallbacks();
            LoaderManager.getInstance(activity).initLoader(loaderId, null, loaderCallbacks);
        } else {
            LoaderManager.getInstance(activity).restartLoader(loaderId, null, loaderCallbacks);
        }

    }

    /**
     * Queries MediaStore for JPEG, PNG and WebP images and copies up to 15 of them into
     * mediaStoreImages.
     */
    private class MediaCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        final String[] projection = new String[] {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION};


        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            String selectionMimeType = MediaStore.Images.ImageColumns.MIME_TYPE + " IN ('image/jpeg'," +
                    "'image/png','image/webp')";

            // projection[1] is DATE_MODIFIED, so the most recently modified images come first.
            return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selectionMimeType, null, projection[1] + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cLoader, Cursor cursor) {
            try {
                // With an empty cursor the first getString throws after the list has been cleared;
                // the catch logs it, so mediaStoreImages ends up empty.
                cursor.moveToFirst();

                int id = cursor.getColumnIndexOrThrow(projection[0]);
                // The ORIENTATION column goes into sortOrder. loadBitmap later applies it as a
                // rotation.
                int sortOrder = cursor.getColumnIndexOrThrow(projection[4]);

                int count = 0;
                mediaStoreImages.clear();
                // keep only the 15 most recent images
                while (count++ < 15) {
                    MediaItem item = new MediaItem();
                    item.mediaId = cursor.getString(id);
                    item.id = "album_" + item.mediaId;
                    // The media id also serves as the local path. loadBitmap decodes it as a file
                    // when such a file exists and otherwise reads the item's content URI.
                    item.localPath = item.mediaId;
                    item.selectedIndex = 5;

                    String label = ALBUM_GROUP_ID;
                    item.label = label;
                    item.sortOrder = cursor.getInt(sortOrder);

                    mediaStoreImages.add(item);
                    // Drops the cached album list so the next getItems call rebuilds it with the
                    // new images.
                    itemCache.remove(label);

                    if(!cursor.moveToNext()) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.logError("BGModel", "onLoadFinished ee=" + e.getMessage());
            }
        }

        /**
         * Nothing is released here, because the items hold ids and values copied out of the cursor
         * rather than the cursor itself.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
