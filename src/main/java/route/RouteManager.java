/*
 * Prepares ARouter when init is called. It opens ARouter's logging in debug mode, registers
 * ARouter's own route tables by reflection, and initialises it. It then walks ROUTES, adding one
 * single-entry route group for each path whose class loads. Each path yields its group from its
 * first segment, and each class decides between an activity route and a provider route. A path can
 * be navigated through ARouter only once init has registered it.
 */
package route;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;

import com.SelneTix.tools.Logger;

/**
 * Sets up ARouter and registers the app's @Route table with it. ARouter finds generated route
 * tables by scanning the installed dex files; this build has none, so the paths of the @Route
 * annotations are registered here, one group per first path segment. A class that the build
 * leaves out is skipped.
 */
public class RouteManager {
    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final RouteManager INSTANCE = new RouteManager();

    /** path, class: the @Route annotations of the app */
    private static final String[] ROUTES = {
            "/base/resource", "ai.apicalls.BaseResourceProvider",
            "/billing/billing-core", "app.billing.GooglePayProvider",
            "/cloudmessage/core", "app.cloudmessage.CloudMessageProvider",
            "/sdk/featureSdk", "feature.sdk.FeatureSdkProvider",
            "/sdk/tracking", "app.analytics.TrackingProvider",
            "/feature/photo/splash", "com.jalsario.ai.activity.splash.visual.SplashActivity",
            "/feature/photo/welcome", "com.jalsario.ai.activity.splash.visual.WelcomeActivity",
            "/feature/photo/onboarding", "com.jalsario.ai.activity.splash.visual.OnBoardingActivity",
            "/feature/photo/onboardingend", "com.jalsario.ai.activity.splash.visual.OnBoardingEndActivity",
            "/feature/photo/home", "com.jalsario.ai.activity.home.visual.HomeActivity",
            "/feature/photo/subscribe", "com.jalsario.ai.activity.subscribe.SubscribeActivity",
            "/feature/photo/subscribediscount", "com.jalsario.ai.activity.subscribe.SubscribeDiscountActivity",
            "/feature/photo/notification", "com.jalsario.ai.activity.notification.visual.NotificationActivity",
            "/feature/photo/setting", "com.jalsario.ai.activity.setting.SettingActivity",
            "/feature/photo/about", "com.jalsario.ai.activity.setting.AboutActivity",
            "/feature/photo/feedback", "com.jalsario.ai.activity.setting.FeedbackActivity",
            "/feature/photo/privacy", "com.jalsario.ai.activity.setting.PrivacyActivity",
            "/feature/photo/webview", "com.jalsario.ai.activity.setting.WebViewActivity",
            "/feature/photo/share", "com.jalsario.ai.activity.share.ShareActivity",
            "/feature/photo/unlock", "com.jalsario.ai.activity.share.VideoUnlockActivity",
            "/feature/photo/gallery", "com.jalsario.ai.photo.gallery.visual.GalleryActivity",
            "/feature/photo/edit", "com.jalsario.ai.photo.feature.edit.visual.EditActivity",
            "/feature/photo/looks", "com.jalsario.ai.photo.feature.edit.visual.looks.LooksActivity",
            "/feature/photo/effects", "com.jalsario.ai.photo.feature.edit.visual.effects.EffectsActivity",
            "/feature/photo/filter", "com.jalsario.ai.photo.feature.edit.visual.filter.FilterActivity",
            "/feature/photo/hsl", "com.jalsario.ai.photo.feature.edit.visual.hsl.HSLActivity",
            "/feature/photo/colors", "com.jalsario.ai.photo.feature.edit.visual.colors.ColorsActivity",
            "/feature/photo/details", "com.jalsario.ai.photo.feature.edit.visual.details.DetailsActivity",
            "/feature/photo/lights", "com.jalsario.ai.photo.feature.edit.visual.lights.LightsActivity",
            "/feature/photo/rotatecrop", "com.jalsario.ai.photo.feature.edit.visual.rotatecrop.RotateCropActivity",
            "/feature/photo/threedlighting", "com.jalsario.ai.photo.feature.edit.visual.threeDlighting.ThreeDLightingActivity",
            "/feature/photo/blur", "com.jalsario.ai.photo.feature.edit.visual.blur.BlurActivity",
            "/feature/photo/background", "com.jalsario.ai.photo.feature.edit.visual.background.BackgroundActivity",
            "/feature/photo/manualbackground", "com.jalsario.ai.photo.feature.edit.visual.background.ManualBackgroundActivity",
            "/feature/photo/aibackground", "com.jalsario.ai.photo.feature.edit.visual.aibackground.AIBackgroundActivity",
            "/feature/photo/aidoodle", "com.jalsario.ai.photo.feature.edit.visual.aibackground.AIDoodleActivity",
            "/feature/photo/aiclothing", "com.jalsario.ai.photo.feature.edit.visual.aiclothing.AIClothingActivity",
            "/feature/photo/eraser", "com.jalsario.ai.photo.feature.edit.visual.eraser.EraserActivity",
            "/feature/photo/generativefill", "com.jalsario.ai.photo.feature.edit.visual.generativefill.GenerativeFillActivity",
            "/feature/photo/lipstick", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.LipstickActivity",
            "/feature/photo/blush", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.BlushActivity",
            "/feature/photo/eyebrows", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.EyebrowsActivity",
            "/feature/photo/eyelashes", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.EyelashesActivity",
            "/feature/photo/foundation", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.FoundationActivity",
            "/feature/photo/doublechin", "com.jalsario.ai.photo.feature.edit.visual.makeuptool.DoubleChinActivity",
            "/feature/photo/galberio", "com.jalsario.ai.photo.feature.edit.visual.galberio.GalbeRioActivity",
            "/feature/photo/timemachine", "com.jalsario.ai.photo.feature.edit.visual.timemachine.TimeMachineActivity",
            "/feature/photo/aistyle", "com.jalsario.ai.photo.feature.edit.visual.aistyle.AIStyleActivity",
    };

    public static RouteManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean debug) {
        // ARouter takes its log and debug switches before init, so they are set first. With debug
        // false, neither is turned on.
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // ARouter's own tables (its interceptor and autowired services) are registered as its
        // build plugin registers them (init's dex scan finds none on this host).
        try {
            // LogisticsCenter.register is not public, hence getDeclaredMethod and setAccessible.
            // It is static, so invoke gets null as its receiver.
            java.lang.reflect.Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // The root and providers tables of ARouter's own API are registered by their generated
            // class names, root first.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi");
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi");
        } catch (ReflectiveOperationException e) {
            // Any reflective failure lands here, including an exception thrown inside register and
            // wrapped by invoke. It is only logged, and init goes on without these tables.
            Logger.logError("RouteManager", "ARouter's own routes: " + e);
        }
        // This must come before the loop: ARouter.getInstance throws until init has run, so
        // addRouteGroup could not be called earlier.
        ARouter.init(application);
        // ROUTES holds a path and a class name alternately, so the loop steps by two. An odd
        // length would make ROUTES[i + 1] run past the end.
        for (int i = 0; i < ROUTES.length; i += 2) {
            final String path = ROUTES[i];
            final Class<?> cls;
            try {
                // Class.forName also initialises the class, so its static initialisers run here,
                // during init.
                cls = Class.forName(ROUTES[i + 1]);
            } catch (ClassNotFoundException e) {
                // A class that Class.forName can't find is logged and its path skipped, so that
                // path gets no route.
                Logger.logError("RouteManager", "not built: " + ROUTES[i + 1]);
                continue;
            }
            // The group is the first path segment. For "/feature/photo/home", indexOf('/', 1) is
            // 8, giving "feature". A path with no second slash gives -1, and substring then
            // throws, which nothing here catches.
            final String group = path.substring(1, path.indexOf('/', 1));
            // Only Activity subclasses become ACTIVITY routes; every other class is registered as
            // a PROVIDER.
            final RouteType type = android.app.Activity.class.isAssignableFrom(cls) ? RouteType.ACTIVITY : RouteType.PROVIDER;
            // Each pass adds its own group loader holding just this one path. The lambda captures
            // the final locals of that pass, so each loader keeps its own path, class, type and
            // group. Every RouteMeta gets no parameter-type map, priority -1 and extra
            // Integer.MIN_VALUE.
            ARouter.getInstance().addRouteGroup(atlas ->
                    atlas.put(path, RouteMeta.build(type, cls, path, group, null, -1, Integer.MIN_VALUE)));
        }
    }
}
