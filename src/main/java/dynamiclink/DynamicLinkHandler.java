package dynamiclink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Resolves a link of the app's web hosts (see app.router.DeepLinks) into the app link it stands
 * for; registered by route at "/cloudMessage/dynamicLink" when the build has such a service.
 */
public interface DynamicLinkHandler {

    void handle(Activity activity, Intent intent, DynamicLinkCallback callback);

    interface DynamicLinkCallback {
        void onSuccess(Uri linkUri);

        void onFailure(Exception e);
    }
}
