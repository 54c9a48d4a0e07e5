package com.SelneTix.tools;

import android.content.Context;

/** URL hashing for cache file names, and the network check that goes with downloads. */
public final class HashUtil {

    private HashUtil() {
    }

    /** 32 lower-case hex characters of the MD5 of the UTF-8 text. */
    public static String hash(String text) {
        return okio.ByteString.encodeUtf8(text).md5().hex();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
