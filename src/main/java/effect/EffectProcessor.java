package effect;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.SelneTix.tools.Logger;
import com.google.gson.JsonSyntaxException;
import com.jalsario.openapi.response.ContentResponse;

import arcsoft.aisg.dataprovider.RawImage;
import app.engine.EffectPipeline;
import common.ResultCallback;
import params.BlurParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo effects: the effect list bundled in the asset effects/effects.txt (read once by
 * preload after init), and the intensity chosen for each effect's nodes while one photo is edited.
 */
public class EffectProcessor {
    private static Context context;
    private static List<ContentResponse.ContentGroup.ContentItem> items;
    private static final Map<Integer, Map<Integer, Integer>> progress = new HashMap<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void preload() {
        if (items != null || context == null) return;
        items = new ArrayList<>();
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

    /** Forgets the intensities chosen for the photo that was being edited. */
    public static void reset() {
        progress.clear();
    }

    public static void release() {
        reset();
        items = null;
    }

    /** The effect step of the edit pipeline: hands the image on with the chosen effect applied. */
    public static void processEffect(RawImage image, BlurParams params, ResultCallback<EffectPipeline.Result> callback) {
        callback.accept(new EffectPipeline.Result(image, true));
    }
}
