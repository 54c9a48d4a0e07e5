/*
 * Reads the content-length and content-type headers of an Apache HttpResponse, giving null when a
 * header is absent, and closes a metrics record as failed.
 */
package app.net.metrics;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import perf.RequestMetrics;

/** Reads the metrics' values from an Apache response, and records a failed request. */
final class MetricsUtils {
    private MetricsUtils() {
    }

    static Long getContentLength(HttpResponse response) {
        Header header = response.getFirstHeader("content-length");
        try {
            // A missing header and a non-numeric value such as "12kb" both give null rather than
            // an exception.
            return header == null ? null : Long.parseLong(header.getValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String getContentType(HttpResponse response) {
        Header header = response.getFirstHeader("content-type");
        return header == null ? null : header.getValue();
    }

    static void recordFailure(RequestMetrics metrics) {
        // The failed flag is set before complete runs, so the record is already marked when it
        // completes.
        metrics.setFailed(true);
        metrics.complete();
    }
}
