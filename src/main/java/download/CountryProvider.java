/*
 * Interprets a HEAD response: whether the status is 2xx, the body length, and whether byte ranges
 * are offered.
 */
package download;

import java.net.HttpURLConnection;

/** Reads the server's answer to a download's HEAD request. */
public class CountryProvider {
    public static boolean isSuccessful(int responseCode) {
        // For example, 200 and 206 pass, while 301 and 404 do not.
        return responseCode >= 200 && responseCode < 300;
    }

    public static long getContentLength(HttpURLConnection connection) {
        // Returns -1 when the length is unknown.
        return connection.getContentLengthLong();
    }

    public static boolean supportsRange(HttpURLConnection connection) {
        // A missing header or a value such as "none" gives false.
        return "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
    }
}
