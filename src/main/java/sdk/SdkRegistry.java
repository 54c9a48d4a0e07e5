package sdk;

import java.util.HashMap;
import java.util.Map;

import app.route.Router;
import feature.FeatureService;

/**
 * The features of the routed feature services, created once per route path.
 */
public class SdkRegistry {
    private static final SdkRegistry INSTANCE = new SdkRegistry();
    private final Map<String, Object> features = new HashMap<>();

    public static SdkRegistry getInstance() {
        return INSTANCE;
    }

    /** The feature of the service at path, or null when nothing is routed there. */
    public synchronized Object get(String path) {
        Object feature = features.get(path);
        if (feature == null) {
            Object service = Router.INSTANCE.navigateTo(path);
            if (service instanceof FeatureService) {
                feature = ((FeatureService) service).createFeature();
                features.put(path, feature);
            }
        }
        return feature;
    }
}
