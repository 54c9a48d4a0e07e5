/*
 * Returns an id that stays the same for this install, kept through PreferenceHelper. The id stored
 * under config_device wins. Next comes an id under device_id_config. Only when both are empty is a
 * new id built and saved under config_device, so later calls return at the first lookup.
 */
package com.SelneTix.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String dCache = PreferenceHelper.getString(context, "config_device", "device_id", "");
        if (!TextUtils.isEmpty(dCache)) {
            return dCache;
        }
        // A value found under this key is returned but not copied into config_device.
        String v = PreferenceHelper.getString(context, "device_id_config", "deviceId", "");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        String deviceId;
        String rid;
        StringBuilder sb = new StringBuilder();
        sb.append("d");
        try {
            // Below Android P the build serial is used, and from P on the ANDROID_ID setting. For
            // example, an rid of "abc" gives "didabc".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                rid = Build.SERIAL;
            } else {
                rid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (!TextUtils.isEmpty(rid) && !Build.UNKNOWN.equals(rid)) {
                sb.append("id").append(rid);
            } else {
                sb.append("id").append(UUID.randomUUID().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            sb.append("id").append(UUID.randomUUID().toString());
        } finally {
            // This runs even after an exception, so the random-UUID id is stored too.
            deviceId = sb.toString();
            PreferenceHelper.putString(context, "config_device", "device_id", sb.toString());
        }
        return deviceId;
    }
}
