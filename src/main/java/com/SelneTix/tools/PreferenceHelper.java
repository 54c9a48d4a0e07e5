/*
 * Forwards typed reads and writes to MmkvStore, keyed by a store name plus a key, and passes the
 * context last. AppInitializer calls init before anything else, so the store is set up before
 * other calls. Reads return defaultValue when the pair is absent.
 */
package com.SelneTix.tools;

import android.content.Context;
import android.text.TextUtils;

import app.ui3.MmkvStore;

public class PreferenceHelper {

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return MmkvStore.getInt(name, key, defaultValue, context);
    }

    public static void putInt(Context context, String name, String key, int value) {
        MmkvStore.putInt(name, key, value, context);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return MmkvStore.getBoolean(name, key, defaultValue, context);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        MmkvStore.putBoolean(name, key, value, context);
    }

    public static void putString(Context context, String name, String key, String value) {
        // An empty value or key is dropped without a write. A stored string therefore can't be
        // overwritten with "" through this method, and the earlier value stays.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        MmkvStore.putString(name, key, value, context);
    }

    public static String getString(Context context, String name, String key, String defaultValue) {
        return MmkvStore.getString(name, key, defaultValue, context);
    }


    public static void putLong(Context context, String name, String key, long value) {
        MmkvStore.putLong(name, key, value, context);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return MmkvStore.getLong(name, key, defaultValue, context);
    }

    /**
     * synchronized, so calls to init racing from several threads reach MmkvStore.init one at a
     * time.
     */
    public static synchronized void init(Context context) {
        MmkvStore.init(context);
    }
}
