package banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.SelneTix.tools.Logger;

import app.router.LinkCallback;
import app.router.LinkHandler;

/**
 * Opens the app link that an intent carries as "transferUri" (a push, a banner or a link from
 * outside), through LinkHandler.
 */
public class BannerLauncher {
    private static final String TAG = "BannerLauncher";
    /** LinkHandler's source type of links that come from outside the app */
    private static final int SOURCE_LINK = 1;

    public void launch(Activity activity, Intent intent) {
        Uri uri = intent.getParcelableExtra("transferUri");
        if (uri == null) {
            return;
        }
        new LinkHandler(uri.toString(), new LinkCallback() {
            @Override
            public void onNoRoute(String link) {
                Logger.logError(TAG, "no route: " + link);
            }

            @Override
            public void onUnhandled(String link) {
                Logger.logError(TAG, "unhandled: " + link);
            }
        }, SOURCE_LINK).open(activity);
    }
}
