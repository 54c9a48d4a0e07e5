/*
 * Wraps ARouter navigation for RouteRequest. NavigationBuilder writes every extra straight into an
 * ARouter Postcard, and build hands it to a Navigator that starts the route. navigate uses
 * ARouter's plain navigation, while navigateFrom starts from an activity and can finish that
 * activity on arrival. When the request carries a result callback, navigateFrom runs pretreatment,
 * route completion and interceptors itself, so the final Intent can be passed to
 * ActivityResultFragment. A request built from an empty path gets a placeholder path, and both
 * navigate methods then do nothing.
 */
package app.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;


public class Navigator extends BaseNavigator {

    /**
     * Overrides the with methods so values go into the postcard instead of the inherited params
     * map. RouteRequest.copyFrom calls these overrides, and that is how a plain request's params
     * reach ARouter.
     */
    public static class NavigationBuilder extends RouteRequest {
        public NavigationBuilder(String path) {
            super(path);
            // An empty path is swapped for this placeholder before ARouter is asked for a
            // postcard. navigate and navigateFrom compare against it ignoring case and return
            // early.
            if(TextUtils.isEmpty(path)) {
                path = "/$Invalid/$path";
            }
            postcard = ARouter.getInstance().build(path);
        }

        @Override
        public Navigator build() {
            return new Navigator(this);
        }

        @Override
        public NavigationBuilder withDouble(String key, double value) {
            if(null != postcard) {
                postcard.withDouble(key, value);
            }
            return this;
        }

        @Override
        public NavigationBuilder withFloat(String key, float value) {
            if(null != postcard) {
                postcard.withFloat(key, value);
            }
            return this;
        }

        @Override
        public NavigationBuilder withInt(String key, int value) {
            if(null != postcard) {
                postcard.withInt(key, value);
            }
            return this;
        }

        public NavigationBuilder withParcelable(String key, Parcelable value) {
            if(null != postcard) {
                postcard.withParcelable(key, value);
            }
            return this;
        }

        @Override
        public NavigationBuilder withString(String key, String value) {
            if(null != postcard) {
                postcard.withString(key, value);
            }
            return this;
        }

        @Override
        public NavigationBuilder withBoolean(String key, boolean value) {
            if(null != postcard) {
                postcard.withBoolean(key, value);
            }
            return this;
        }

        /**
         * Stored both as the requestCode extra and in the field navigateFrom reads. Zero or
         * negative throws, since navigateFrom treats those values as meaning no request code.
         */
        public NavigationBuilder withRequestCode(int code) {
            if (code <= 0) {
                throw new IllegalArgumentException("requestCode should > 0");
            }
            withInt("requestCode", code);
            this.requestCode = code;
            return this;
        }

        int flags = -1;
        int enterAnim2 = -1;
        int exitAnim = -1;
        int leaveAnim = -1;
        Postcard postcard;
    }

    private final NavigationBuilder request;

    /**
     * Builds the same explicit Intent ARouter would for an activity route: the resolved
     * destination class, the postcard's extras, its flags unless left at -1, and its action when
     * set. The intent is not started here; it is passed, with the request's result callback, to
     * ActivityResultFragment.
     */
    private void startActivity(final FragmentActivity fragment, Postcard postcard) {
        // Only activity routes can become an Intent, and completion must already have filled in
        // the type and the destination.
        if (postcard.getType() != RouteType.ACTIVITY) {
            throw new IllegalArgumentException("should be only route for activity");
        }
        Intent intent = new Intent(fragment, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        int flags = postcard.getFlags();
        if (-1 != flags) {
            intent.setFlags(flags);
        }

        String action = postcard.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        ActivityResultFragment.create(intent).attach(fragment, request.fragment);
    }

    /**
     * Steps run in ARouter's order. A pretreatment service may cancel silently; then completion
     * resolves the route, and a lost route goes to the callback if there is one, otherwise to the
     * degrade service. Green-channel routes, and the case with no interceptor service, skip
     * interception.
     */
    private void routeWithCallback(final FragmentActivity fragment, final Postcard destPostcard, final NavigationCallback callback) {
        PretreatmentService pretreatmentService = ARouter.getInstance().navigation(PretreatmentService.class);
        if (null != pretreatmentService && !pretreatmentService.onPretreatment(fragment, destPostcard)) {
            // Pretreatment failed, navigation canceled.
            return;
        }
        try {
            LogisticsCenter.completion(destPostcard);
        } catch (Exception e) {
            // With a callback present, a lost route is reported only to it and the degrade service
            // is not consulted.
            if (null != callback) {
                callback.onLost(destPostcard);
            } else {
                DegradeService degradeService =  ARouter.getInstance().navigation(DegradeService.class);
                if (null != degradeService) {
                    degradeService.onLost(fragment, destPostcard);
                }
            }
            return;
        }
        if (null != callback) {
            callback.onFound(destPostcard);
        }

        if (!destPostcard.isGreenChannel()) {
            if (interceptorService == null) {
                interceptorService = loadInterceptorService();
            }
            if (null != interceptorService) {
                interceptorService.doInterceptions(destPostcard, new InterceptorCallback() {
                    /**
                     * Continue process
                     *
                     * @param postcard route meta
                     */
                    @Override
                    public void onContinue(Postcard postcard) {
                        // Posting to the main looper keeps the activity start on the main thread,
                        // whatever thread the interceptor chain calls back on.
                        new Handler(Looper.getMainLooper()).post(() -> continueNavigation(fragment, postcard));
                    }

                    /**
                     * Interrupt process.
                     *
                     * @param exception reason of interrupt.
                     */
                    @Override
                    public void onInterrupt(Throwable exception) {
                        // The interruption is reported with the original postcard, and the
                        // exception itself is not passed on.
                        if (null != callback) {
                            callback.onInterrupt(destPostcard);
                        }
                    }

                    private void continueNavigation(FragmentActivity fragment, Postcard postcard) {
                        arrive(fragment, postcard, callback);
                    }

                });
            } else {
                arrive(fragment, destPostcard, callback);
            }
        } else {
            arrive(fragment, destPostcard, callback);
        }
    }

    /** Starts the activity, then reports the arrival to the callback, when there is one. */
    private void arrive(FragmentActivity fragment, Postcard postcard, NavigationCallback callback) {
        startActivity(fragment, postcard);
        if (null != callback) {
            callback.onArrival(postcard);
        }
    }


    /**
     * Shared by all Navigators once found. While it is null, each navigation that is not
     * green-channel retries the reflective lookup.
     */
    private static InterceptorService interceptorService;

    /**
     * Reads the private static interceptor service from ARouter's internal launcher class by
     * reflection. Any failure is printed and yields null, which makes routeWithCallback skip
     * interception.
     */
    private InterceptorService loadInterceptorService() {
        try {
            Class<?> local = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            Field serviceField = local.getDeclaredField("interceptorService");
            serviceField.setAccessible(true);
            return (InterceptorService) serviceField.get(null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }


    public void navigate() {
        if("/$Invalid/$path".equalsIgnoreCase(request.postcard.getPath())) {
            return;
        }
        request.postcard.navigation();
    }

    public void navigateFrom(Activity from) {
        if("/$Invalid/$path".equalsIgnoreCase(request.postcard.getPath())) {
            return;
        }
        final FinishOnArrival callback = request.finishOnArrival ? new FinishOnArrival(from) : null;
        // The custom pipeline runs only when a result callback is set and the origin is a
        // FragmentActivity. Otherwise ARouter navigates by itself and passes the request code only
        // when it is positive.
        if(null != request.fragment && from instanceof FragmentActivity) {
            routeWithCallback((FragmentActivity)from, request.postcard, callback);
        } else {
            if (request.requestCode <= 0) {
                request.postcard.navigation(from, callback);
            } else {
                request.postcard.navigation(from, request.requestCode, callback);
            }
        }
    }


    /**
     * Holds the origin weakly so a pending navigation does not keep it alive. It finishes the
     * origin once the target has been reached, unless it is already finishing or destroyed; the
     * other callbacks do nothing.
     */
    private static class FinishOnArrival implements NavigationCallback {
        private final WeakReference<Activity> activityRef;

        FinishOnArrival(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onArrival(Postcard postcard) {
            if(null == activityRef.get()) {
                return;
            }
            Activity activity = activityRef.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }

        @Override
        public void onFound(Postcard postcard) {

        }

        @Override
        public void onLost(Postcard postcard) {

        }

        @Override
        public void onInterrupt(Postcard postcard) {

        }
    }


    private Navigator(NavigationBuilder request) {
        this.request = request;
    }



}
