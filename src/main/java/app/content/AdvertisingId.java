package app.content;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id for the push-token upload. In Java because this build's kotlinc,
 * whose output folder also holds the unpacked AARs, cannot load the nested AdvertisingIdClient.Info.
 */
final class AdvertisingId {
    private AdvertisingId() {
    }

    static String of(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
