/*
 * Keeps a static catalog of lookup-table filter items, maps each item to its download file and
 * lookup image on disk, downloads missing files, and applies a chosen lookup table to an image.
 * loadData fills the shared item list once from a bundled asset, always putting a placeholder item
 * with id -1 first; findItemById and applyFilter read that list. downloadItems starts a download
 * mission and records its id in the static pendingDownloads set. The constructor registers the
 * instance on the default EventBus, where onDLTransactionFinish matches finished missions against
 * that set and calls back the activity. destroy must be called to unregister and to clear the set.
 */
package app.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.content.ServerSettings;
import app.download.event.DownloadEvent;
import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import params.BlurParams;
import app.image.ImageUtils;
import app.state.AppPaths;
import app.state.ImageFormat;
import arcsoft.aisg.dataprovider.RawImage;

import com.SelneTix.tools.BitmapUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.photo.feature.edit.visual.filter.FilterActivity;
import com.jalsario.openapi.response.ContentResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import util.cache.ObjectCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import org.greenrobot.eventbus.ThreadMode;

public class FilterModel {
    private final FilterActivity activity;
    /**
     * Shared by all instances; null until loadData runs and again after clearItems.
     */
    private static List<ContentResponse.ContentGroup.ContentItem> items;
    // Ids of download missions started here whose completion is still awaited
    private static Set<String> pendingDownloads = new HashSet<>();

    public FilterModel(FilterActivity activity) {
        this.activity = activity;
        registerBus();
    }

    /**
     * Recreates the set if needed, then records the id so that a later DownloadEvent carrying it
     * is treated as this model's own.
     */
    public static void trackDownload(String missionId) {
        if (pendingDownloads == null)
            pendingDownloads = new HashSet<>();
        pendingDownloads.add(missionId);
    }

    public static String getFilterDir() {
        return AppPaths.FILTER_DIR;
    }

    /**
     * The filter directory and the numeric id are joined with no separator, so an item with id 12
     * maps to the filter directory followed by "12".
     */
    public static String getItemDir(ContentResponse.ContentGroup.ContentItem item) {
        return getFilterDir() + item.getId();
    }

    /**
     * The lookup image sits inside the per-item directory, while getItemPath names a sibling file
     * in the filter directory itself.
     */
    public static String getLookupPath(ContentResponse.ContentGroup.ContentItem item) {
        return getItemDir(item) + "/lookup.jpg";
    }

    public static String getItemPath(ContentResponse.ContentGroup.ContentItem item) {
        return getFilterDir() + getFileName(item);
    }

    /**
     * Keys are file URLs, so items sharing a URL produce one entry, with the later item's file
     * kept; items without a URL or whose file already exists are skipped.
     */
    private Map<String, File> getMissingFiles(List<ContentResponse.ContentGroup.ContentItem> newItems) {
        Map<String, File> map = new HashMap<>();
        if (newItems != null) {
            for (ContentResponse.ContentGroup.ContentItem item : newItems) {
                if (TextUtils.isEmpty(item.getFileUrl()))
                    continue;
                File file = new File(FilterModel.getItemPath(item));
                if (!file.exists())
                    map.put(item.getFileUrl(), file);
            }
        }
        return map;
    }

    /**
     * Does a linear scan; when the list is not loaded or no id matches, a new placeholder item
     * with id -1 is returned instead of null.
     */
    public static ContentResponse.ContentGroup.ContentItem findItemById(int id) {
        if (items != null && !items.isEmpty()) {
            for (ContentResponse.ContentGroup.ContentItem item : items) {
                if (item.getId() == id)
                    return item;
            }
        }
        return createDefaultItem();
    }

    public static List<ContentResponse.ContentGroup.ContentItem> getItems2() {
        return items;
    }

    // Applies the selected item's lookup table at the given intensity; without a filter the input is returned unchanged
    public static RawImage applyFilter(GPUImage compositor, RawImage image, BlurParams blurParams) {
        // Id -1 is the placeholder item and intensity 0 leaves pixels unchanged, so both skip the
        // GPU pass and return the same object.
        if (blurParams.getFilterId() == -1 || blurParams.getFilterIntensity() == 0)
            return image;
        Bitmap lookupBitmap = BitmapUtils.decodeFile(getLookupPath(findItemById(blurParams.getFilterId())));
        GPUImageLookupFilter lutFilter = new GPUImageLookupFilter();
        lutFilter.setBitmap(lookupBitmap);
        // Maps the 0–100 intensity to the filter's 0–1 range, for example 75 becomes 0.75.
        lutFilter.setIntensity(blurParams.getFilterIntensity() * 1.0F / 100.F);
        Bitmap bitmap = image.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        compositor.setImage(bitmap);
        compositor.setFilter(lutFilter);
        Bitmap output = compositor.getBitmapWithFilterApplied();
        RawImage outputRawImage = RawImage.createBy(
                output.getWidth(),
                output.getHeight(),
                ImageFormat.BITMAP_FORMAT
        );
        // The output pixels are copied into the new RawImage before the bitmaps are recycled, so
        // the recycling below cannot affect the returned image.
        outputRawImage.copyBitmap(output);
        ImageUtils.recycleBitmap(bitmap);
        ImageUtils.recycleBitmap(output);
        ImageUtils.recycleBitmap(lookupBitmap);
        lutFilter.destroy();
        return outputRawImage;
    }

    public static String getFileName(ContentResponse.ContentGroup.ContentItem item) {
        if (TextUtils.isEmpty(item.getFileUrl()))
            return "";
        // Keeps the extension from the last dot of the URL onward, so id 12 with a URL ending in
        // "pack.zip" gives "12.zip".
        return item.getId() + item.getFileUrl().substring(item.getFileUrl().lastIndexOf("."));
    }

    public static ContentResponse.ContentGroup.ContentItem createDefaultItem() {
        return new ContentResponse.ContentGroup.ContentItem(
                -1,
                "none",
                "",
                "",
                "none",
                false,
                1,
                "none",
                0
        );
    }

    /**
     * A URL not starting with "http" counts as ready without touching the disk; otherwise the
     * downloaded file at getItemPath must exist.
     */
    public static boolean isItemReady(ContentResponse.ContentGroup.ContentItem item) {
        if (!item.getFileUrl().startsWith("http"))
            return true;
        File file = new File(FilterModel.getItemPath(item));
        return file.exists();
    }

    /**
     * Unlike isItemReady, this checks the extracted lookup image: a missing item directory or a
     * missing lookup.jpg inside it both mean a download is needed.
     */
    public static boolean needsDownload(ContentResponse.ContentGroup.ContentItem item) {
        if (!item.getFileUrl().startsWith("http"))
            return false;
        File dir = new File(FilterModel.getItemDir(item));
        if (!dir.exists())
            return true;
        return !new File(FilterModel.getLookupPath(item)).exists();
    }

    public static void loadData(Context context) {
        // Returns at once while a list is loaded; call clearItems first to force a reload.
        if (items != null)
            return;
        List<ContentResponse.ContentGroup> list = null;
        String jsonString = FileToolkit.readAssetText(context, "filter/filters.txt");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // The parsed response passes through ServerSettings.resolve; a parse error is only
                // logged, and the list then holds just the placeholder.
                ContentResponse response = ServerSettings.resolve(GsonUtil.getGson().fromJson(jsonString, ContentResponse.class));
                if (response != null)
                    list = response.getResult();
            } catch (JsonSyntaxException e) {
                Logger.logError("FilterModel", "loadData e1=" + e.getMessage());
            }
        }
        items = new ArrayList<>();
        items.add(createDefaultItem());
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Items of every group are flattened in group order after the placeholder.
                items.addAll(list.get(i).getItems());
            }
        }
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Setting the field to null is what lets the next loadData reread the asset.
     */
    public static void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public void downloadItem(ContentResponse.ContentGroup.ContentItem item) {
        downloadItems(Collections.singletonList(item));
    }

    public void downloadItems(List<ContentResponse.ContentGroup.ContentItem> list) {
        Map<String, File> missingFiles = getMissingFiles(list);
        // Nothing is started, and no mission id is tracked, when every file is already present.
        if (missingFiles.isEmpty())
            return;
        List<DownloadTask> downloadTasks = new ArrayList<>();
        for (String url : missingFiles.keySet()) {
            File file = missingFiles.get(url);
            if (file != null && file.getParent() != null)
                downloadTasks.add(new DownloadTask(url, file.getParent(), file.getName()));
        }

        // A fresh UUID is both the cache key for the mission and the id later matched in
        // onDLTransactionFinish.
        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission mission = ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
        // The id is tracked before the mission starts, so a completion event can never arrive for
        // an untracked id.
        FilterModel.trackDownload(uuid.toString());
        mission.setMissionId(uuid);
        if (mission.isRunning())
            return;
        mission.createGroup(downloadTasks, 100).startAll();
    }

    /**
     * Runs on the main thread, so the activity callbacks below may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent dLTransactionFinish) {
        if (dLTransactionFinish == null)
            return;
        if (TextUtils.isEmpty(dLTransactionFinish.missionId))
            return;
        // Events for missions not started by this model are ignored; on failure the activity is
        // told and the method returns before the id is removed.
        if (pendingDownloads.contains(dLTransactionFinish.missionId)) {
            if (!dLTransactionFinish.success) {
                activity.onDownloadFailed();
                return;
            }
            activity.applyDownloadedFilter();
            pendingDownloads.remove(dLTransactionFinish.missionId);
        }
    }

    /**
     * Clears the static set shared by every instance, then unregisters only if still registered so
     * that a second call does nothing.
     */
    public void destroy() {
        pendingDownloads.clear();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
