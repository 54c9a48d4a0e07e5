package config;

import android.app.Activity;

import ai.apicalls.RemoteConfigManager;

/**
 * The remote settings of the home screen: fetched again each time the screen sets up its views.
 */
public class ConfigManager {
    private Activity activity;

    public ConfigManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        if (activity != null) {
            RemoteConfigManager.getInstance().fetchRemoteConfig();
        }
    }

    public void release() {
        activity = null;
    }
}
