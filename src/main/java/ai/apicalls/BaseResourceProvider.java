/*
 * A provider registered with the routing library at the path "/base/resource" so that other
 * modules can reach app-level objects through the ResourceService interface. It hands out the
 * current activity from ActivityTracker and the application singleton. Its flags are fixed:
 * isEnabled follows the channel check in AppInfo and isDebug always returns false.
 */
package ai.apicalls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.jalsario.ai.app.AIApplication;

import app.state.AppInfo;
import resource.ResourceService;

@Route(path = "/base/resource")
public class BaseResourceProvider implements IProvider, ResourceService {

    @Override
    public void init(Context context) {

    }

    @Override
    public Activity getActivity() {
        // Returns null whenever no activity is between start and stop, for example while the app
        // is in the background.
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    @Override
    public Application getApplication() {
        return AIApplication.getInstance();
    }

    @Override
    public boolean isEnabled() {
        return AppInfo.INSTANCE.isAppGalleryChannel();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void logEvent(boolean active, String code) {
    }
}
