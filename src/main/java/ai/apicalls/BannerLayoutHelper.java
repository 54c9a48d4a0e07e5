package ai.apicalls;

import android.app.Activity;
import android.view.View;

/**
 * Shows the "remove ads" button over the ad banner of a screen.
 */
public class BannerLayoutHelper {

    public static void layoutBannerView(Activity activity, View removeButton) {
        if (activity == null || removeButton == null) {
            return;
        }
        removeButton.setVisibility(View.VISIBLE);
        removeButton.bringToFront();
    }
}
