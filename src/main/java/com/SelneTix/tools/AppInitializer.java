package com.SelneTix.tools;

import android.app.Application;

public class AppInitializer {

    public static Application application;

    /**
     * Keeps app in the static field. It then initialises preferences, language, both country
     * values and screen metrics, in that order.
     */
    public static void init(Application app) {
        application = app;
        PreferenceHelper.init(app);
        LocaleUtils.initLanguage();
        LocaleUtils.initCountryCode(app);
        LocaleUtils.initDeviceCountry(app);
        ScreenUtils.init(app.getApplicationContext());
    }
}
