/*
 * Reports whether the core service found under a fixed router path is available for the given
 * context, and false when that lookup returns null.
 */
package app.router;

import android.content.Context;

import app.route.Router;
import ui.CoreService;

public class ServiceHelper {

    public static boolean isServiceAvailable(Context context) {
        CoreService coreService = (CoreService) Router.INSTANCE.navigateTo("/servicehelper/core");
        if (null != coreService) {
            return coreService.isAvailable(context);
        }
        return false;
    }
}
