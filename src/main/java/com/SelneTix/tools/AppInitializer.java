package com.SelneTix.tools;

import android.app.Application;

import app.state.AppPaths;

public class AppInitializer {

    public static Application application;

    /**
     * Keeps app in the static field. It then initialises preferences, language, both country
     * values, screen metrics and the app's folders (AppPaths), in that order.
     */
    public static void init(Application app) {
        application = app;
        PreferenceHelper.init(app);
        LocaleUtils.initLanguage();
        LocaleUtils.initCountryCode(app);
        LocaleUtils.initDeviceCountry(app);
        ScreenUtils.init(app.getApplicationContext());
        AppPaths.init(app);
    }
}
