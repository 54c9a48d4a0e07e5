/*
 * Parses featureMapTable.json once into a FeatureMapTable and keeps it for the life of the
 * process. getInstance uses double-checked locking on a volatile field, so threads racing on the
 * first call share one loader.
 */
package app.config;

import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.app.AIApplication;
import com.jalsario.ai.photo.feature.main.bean.FeatureMapTable;

/**
 * FeatureMapTable的单例，解析featureMapTable.json
 */
public class FeatureMapLoader {

    private static volatile FeatureMapLoader instance;

    FeatureMapTable featureMap;

    public static FeatureMapLoader getInstance() {
        if ( instance == null ) {
            synchronized ( FeatureMapLoader.class ) {
                if ( instance == null ) {
                    instance = new FeatureMapLoader();
                }
            }
        }
        return instance;
    }

    public FeatureMapLoader() {
        String mapNameJson = FileToolkit.readText(AIApplication.getInstance(), "featureMapTable.json");
        // If the text is null or empty, or the JSON is malformed, featureMap stays null and
        // getFeatureMap returns null. Other exceptions from the read or the parse are not caught
        // here.
        if ( !TextUtils.isEmpty(mapNameJson) ) {
            try {
                featureMap = GsonUtil.getGson().fromJson(mapNameJson, FeatureMapTable.class);
            }catch ( JsonSyntaxException e ) {
                e.printStackTrace();
            }
        }
    }

    public FeatureMapTable getFeatureMap() {
        return featureMap;
    }
}
