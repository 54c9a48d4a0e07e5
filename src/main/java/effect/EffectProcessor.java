package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.SelneTix.tools.UuidUtils;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity;
import com.jalsario.melrivan.MelriVanData;
import com.jalsario.openapi.response.ContentResponse;
import com.jalsario.openapi.response.EffectConfigResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import arcsoft.aisg.dataprovider.RawImage;
import app.content.ServerSettings;
import app.download.event.DownloadEvent;
import app.download.multi.DownloadTask;
import app.download.multi.MultiDownloadMission;
import app.engine.EffectPipeline;
import app.image.ImageUtils;
import app.melrivan.AdjusterRegistry;
import app.melrivan.MelriVanEngine;
import app.state.AppPaths;
import app.state.ImageFormat;
import common.ResultCallback;
import params.BlurParams;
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

/**
 * The photo effects: the effect list bundled in the asset effects/effects.txt (read once by
 * preload after init), each effect's package (a zip downloaded to AppPaths.EFFECT_DIR and unzipped
 * beside it: a node graph config.json for app.melrivan and its images), the adjustable nodes of
 * each effect loaded, and the intensity chosen for each effect's nodes while one photo is edited.
 * An instance is the effects screen's listener for its downloads.
 */
public class EffectProcessor {
    private static Context context;
    private static List<ContentResponse.ContentGroup.ContentItem> items;
    /** Intensity (0-100) by effect id and node key (an adjuster's key, as getDefaultConfig gives it). */
    private static final Map<Integer, Map<String, Integer>> progress = new HashMap<>();
    /** The adjustable nodes of each effect whose package is loaded, by effect id. */
    private static final Map<Integer, AdjusterRegistry.AdjusterMapping> mappings = new HashMap<>();
    /** Ids of download missions started here whose completion is still awaited. */
    private static final Set<String> pendingDownloads = new HashSet<>();
    private static List<EffectConfigResponse.ConfigBean> configList;
    private static MelriVanEngine engine;

    private final Context owner;

    public EffectProcessor(Context owner) {
        this.owner = owner;
        EventBus.getDefault().register(this);
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Reads the effect list once; its first entry is always the "none" item (id -1). */
    public static void preload() {
        if (items != null || context == null) return;
        items = new ArrayList<>();
        items.add(createNoneItem());
        String json = FileToolkit.readAssetText(context, "effects/effects.txt");
        if (TextUtils.isEmpty(json)) return;
        try {
            ContentResponse response = GsonUtil.getGson().fromJson(json, ContentResponse.class);
            if (response != null && response.getResult() != null) {
                for (ContentResponse.ContentGroup group : response.getResult()) {
                    items.addAll(group.getItems());
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.logError("EffectProcessor", "preload e=" + e.getMessage());
        }
    }

    private static ContentResponse.ContentGroup.ContentItem createNoneItem() {
        return new ContentResponse.ContentGroup.ContentItem(-1, "none", "", "", "none", false, 1, "none", 0);
    }

    public static List<ContentResponse.ContentGroup.ContentItem> getItems() {
        return items;
    }

    /** Never null: an unknown id, or a list not loaded, gives the "none" item. */
    public static ContentResponse.ContentGroup.ContentItem findItem(int id) {
        if (items != null) {
            for (ContentResponse.ContentGroup.ContentItem item : items) {
                if (item.getId() == id) return item;
            }
        }
        return createNoneItem();
    }

    /** Position of the effect in the list; 0 (the "none" item) when it is not there. */
    public static int getSelectedIndex(int id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == id) return i;
            }
        }
        return 0;
    }

    /** The downloaded package of the effect, on disk. */
    public static String getZipUrl(ContentResponse.ContentGroup.ContentItem item) {
        return AppPaths.EFFECT_DIR + item.getId() + ".zip";
    }

    /** The folder the package is unzipped into: the effect's config.json and images. */
    public static String getZipPath(ContentResponse.ContentGroup.ContentItem item) {
        return AppPaths.EFFECT_DIR + item.getId();
    }

    public static String getConfigKey(ContentResponse.ContentGroup.ContentItem item) {
        return item.getKey();
    }

    /** Whether the effect can be chosen without the network: "none", or its package is on disk. */
    public static boolean isCached(ContentResponse.ContentGroup.ContentItem item) {
        return item.getId() == -1 || isDownloaded(item) || new File(getZipUrl(item)).isFile();
    }

    /** Whether the effect's nodes are loaded (downloadEffect has run for it). */
    public static boolean isDownloaded(ContentResponse.ContentGroup.ContentItem item) {
        return item.getId() == -1 || mapping(item) != null;
    }

    /**
     * Fetches the effect's package into getZipUrl. A relative file URL is a path on the app's
     * server. The screen hears the end through onDLTransactionFinish.
     */
    public static void download(ContentResponse.ContentGroup.ContentItem item) {
        String url = item.getFileUrl();
        if (!url.startsWith("http")) {
            url = ServerSettings.getBaseUrl() + url;
        }
        File zip = new File(getZipUrl(item));
        List<DownloadTask> tasks = Collections.singletonList(new DownloadTask(url, zip.getParent(), zip.getName()));
        UUID uuid = UuidUtils.randomUuid();
        MultiDownloadMission mission = ObjectCache.getInstance().getOrCreate(uuid.toString(), 2, 512);
        pendingDownloads.add(uuid.toString());
        mission.setMissionId(uuid);
        mission.createGroup(tasks, 100).startAll();
    }

    /** Delivered on the main thread: a finished package is chosen, a failed one reported. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLTransactionFinish(DownloadEvent event) {
        if (event == null || TextUtils.isEmpty(event.missionId) || !pendingDownloads.remove(event.missionId)) return;
        if (!(owner instanceof EffectsActivity)) return;
        if (event.success) {
            ((EffectsActivity) owner).selectItem();
        } else {
            ((EffectsActivity) owner).onDownloadFailed();
        }
    }

    public void close() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private static MelriVanEngine engine() {
        if (engine == null) {
            engine = new MelriVanEngine(context);
        }
        return engine;
    }

    private static MelriVanData effectData(ContentResponse.ContentGroup.ContentItem item) {
        return new MelriVanData(String.valueOf(item.getId()), getZipPath(item), MelriVanData.PathType.SD);
    }

    /** Loads the nodes of the unzipped effect, then calls back (off the main thread). */
    public static void downloadEffect(ContentResponse.ContentGroup.ContentItem item, ResultCallback<Boolean> callback) {
        engine().requireAdjusterParamMapping(effectData(item), mapping -> {
            synchronized (mappings) {
                mappings.put(item.getId(), mapping);
            }
            callback.accept(!mapping.getAdjusters().isEmpty());
            return kotlin.Unit.INSTANCE;
        });
    }

    /** The effect's adjustable nodes in their config order, or null while they are not loaded. */
    public static HashMap<String, AdjusterRegistry.AdjusterMapping.Adjuster> getAdjusterMap(ContentResponse.ContentGroup.ContentItem item) {
        AdjusterRegistry.AdjusterMapping mapping = mapping(item);
        return mapping == null ? null : mapping.getAdjusters();
    }

    private static AdjusterRegistry.AdjusterMapping mapping(ContentResponse.ContentGroup.ContentItem item) {
        synchronized (mappings) {
            return mappings.get(item.getId());
        }
    }

    /** The key the intensity of the effect's node at this index is kept under; "" without one. */
    public static String getDefaultConfig(ContentResponse.ContentGroup.ContentItem item, int nodeIndex) {
        HashMap<String, AdjusterRegistry.AdjusterMapping.Adjuster> adjusters = getAdjusterMap(item);
        if (adjusters != null && nodeIndex >= 0) {
            int i = 0;
            for (String key : adjusters.keySet()) {
                if (i++ == nodeIndex) return key;
            }
        }
        return "";
    }

    /** The intensity chosen for the node, else the node's own value from the effect's config. */
    public static int getProgress(ContentResponse.ContentGroup.ContentItem item, int nodeIndex) {
        String key = getDefaultConfig(item, nodeIndex);
        Map<String, Integer> values = progress.get(item.getId());
        if (values != null && values.containsKey(key)) return values.get(key);
        HashMap<String, AdjusterRegistry.AdjusterMapping.Adjuster> adjusters = getAdjusterMap(item);
        AdjusterRegistry.AdjusterMapping.Adjuster adjuster = adjusters == null ? null : adjusters.get(key);
        return adjuster == null ? 0 : adjuster.getPercent();
    }

    public static void saveProgress(ContentResponse.ContentGroup.ContentItem item, int nodeIndex, int value) {
        String key = getDefaultConfig(item, nodeIndex);
        if (!key.isEmpty()) values(item.getId()).put(key, value);
    }

    /** Keeps the intensities of an edit (node key to intensity) as the ones chosen for the effect. */
    public static void saveConfig(ContentResponse.ContentGroup.ContentItem item, Map<String, Integer> config) {
        if (item.getId() != -1 && config != null) values(item.getId()).putAll(config);
    }

    private static Map<String, Integer> values(int id) {
        Map<String, Integer> values = progress.get(id);
        if (values == null) {
            values = new HashMap<>();
            progress.put(id, values);
        }
        return values;
    }

    /** The node titles in the user's language, as the server last sent them; null if never. */
    public static List<EffectConfigResponse.ConfigBean> getConfigList() {
        if (configList == null && AppPaths.effectConfigFile != null && new File(AppPaths.effectConfigFile).isFile()) {
            try {
                EffectConfigResponse response = GsonUtil.getGson().fromJson(FileToolkit.readFile(AppPaths.effectConfigFile), EffectConfigResponse.class);
                if (response != null) configList = response.getResult();
            } catch (JsonSyntaxException e) {
                Logger.logError("EffectProcessor", "getConfigList e=" + e.getMessage());
            }
        }
        return configList;
    }

    /** Forgets the intensities chosen for the photo that was being edited. */
    public static void reset() {
        progress.clear();
    }

    public static void release() {
        reset();
        items = null;
        synchronized (mappings) {
            mappings.clear();
        }
        engine = null;
    }

    /**
     * The effect step of the edit pipeline: draws the chosen effect's node graph over the image,
     * each node at the intensity the edit holds for it, else the one chosen for the effect. Without
     * an effect, or when it can't be drawn, the image is handed on unchanged.
     */
    public static void processEffect(RawImage image, BlurParams params, ResultCallback<EffectPipeline.Result> callback) {
        ContentResponse.ContentGroup.ContentItem item = findItem(params.getItemId());
        if (item.getId() == -1 || image == null || context == null) {
            callback.accept(new EffectPipeline.Result(image, true));
            return;
        }
        Map<String, Integer> values = new HashMap<>();
        Map<String, Integer> chosen = progress.get(item.getId());
        if (chosen != null) values.putAll(chosen);
        values.putAll(params.getConfigValue());
        AdjusterRegistry.AdjusterMapping mapping = mapping(item);
        if (mapping != null) {
            render(item, image, mapping, values, callback);
        } else {
            downloadEffect(item, done -> render(item, image, mapping(item), values, callback));
        }
    }

    private static void render(ContentResponse.ContentGroup.ContentItem item, RawImage image, AdjusterRegistry.AdjusterMapping mapping,
                               Map<String, Integer> values, ResultCallback<EffectPipeline.Result> callback) {
        AdjusterRegistry.AdjusterMapping cache = AdjusterRegistry.AdjusterMapping.Companion.copy(mapping);
        for (Map.Entry<String, AdjusterRegistry.AdjusterMapping.Adjuster> entry : cache.getAdjusters().entrySet()) {
            Integer value = values.get(entry.getKey());
            if (value != null) entry.getValue().setProgress(value);
        }
        Bitmap source = image.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        // An engine of its own for each drawing: the engine keeps its source between calls, and
        // drawings of the screen and of the editor may overlap.
        new MelriVanEngine(context).setImageWithEffect(source, effectData(item), cache, (output, registry) -> {
            RawImage result = RawImage.createBy(output.getWidth(), output.getHeight(), ImageFormat.BITMAP_FORMAT);
            result.copyBitmap(output);
            ImageUtils.recycleBitmap(output);
            ImageUtils.recycleBitmap(source);
            callback.accept(new EffectPipeline.Result(result, true));
            return kotlin.Unit.INSTANCE;
        }, error -> {
            Logger.logError("EffectProcessor", "processEffect " + item.getId() + " error=" + error);
            ImageUtils.recycleBitmap(source);
            callback.accept(new EffectPipeline.Result(image, true));
            return kotlin.Unit.INSTANCE;
        });
    }
}
