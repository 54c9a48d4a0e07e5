/*
 * Forwards downloader log lines to the shared logger at debug, info or error level.
 */
package download;

import com.SelneTix.tools.Logger;

/** Log lines of the downloader. */
public class Log2 {
    public static void d(String tag, String message) {
        Logger.logDebug(tag, message);
    }

    public static void log(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        // The error is added through its toString, so no stack trace is logged.
        Logger.logError(tag, message + ": " + error);
    }
}
