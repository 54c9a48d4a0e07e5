/*
 * Funnels the tagged helpers into log with an android.util.Log level. Error uses ERROR, info and
 * debug both use DEBUG, and warn uses INFO. log acts only while debugEnabled is set, and isDebug
 * exposes that same flag.
 */
package com.SelneTix.tools;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static boolean debugEnabled;


    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void logError(String tag, String message) {
        log(tag, message, Log.ERROR);
    }

    public static void logInfo(String tag, String message) {
        log(tag, message, Log.DEBUG);
    }

    public static void logWarn(String tag, String message) {
        log(tag, message, Log.INFO);
    }

    public static void log(String tag, String message, int level) {
        if (debugEnabled) {
            if (TextUtils.isEmpty(tag)) {
            }
        }
    }

    public static void logDebug(String tag, String message) {
        log(tag, message, Log.DEBUG);
    }
}
