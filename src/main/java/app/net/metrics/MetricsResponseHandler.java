/*
 * Wraps another Apache ResponseHandler so that each response first fills the shared RequestMetrics
 * with its end time, its status code and, where MetricsUtils finds them, its content length and
 * type. The metrics are then marked complete, and only after that does the wrapped handler get the
 * response; its result is returned unchanged.
 */
package app.net.metrics;

import perf.RequestMetrics;
import timing.Clock;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Implementation of a Apache ResponseHandler that intercepts the @{@link HttpResponse}
 * and collects metrics.
 */
public class MetricsResponseHandler<T> implements ResponseHandler<T> {
    private final ResponseHandler<? extends T> delegate;

    private final RequestMetrics metrics;

    private final Clock clock;

    public MetricsResponseHandler(ResponseHandler<? extends T> responseHandler,
                                  Clock clock,
                                  RequestMetrics metrics) {
        super();
        this.delegate = responseHandler;
        this.clock = clock;
        this.metrics = metrics;
    }

    /**
     * Collects metrics from the response.
     */
    @Override
    public T handleResponse(HttpResponse response) throws IOException {

        // The end time is taken as soon as the response arrives and complete() runs before the
        // delegate, so time the delegate spends is not counted, and an exception from the delegate
        // comes after the metrics are already complete.
        long currentTime = clock.now();
        metrics.setEndTime(currentTime);
        metrics.setStatusCode(response.getStatusLine().getStatusCode());

        // A null length or type leaves whatever the metrics already held.
        Long contentLength = MetricsUtils.getContentLength(response);
        if (contentLength != null)
            metrics.setBytes(contentLength);

        String contentType = MetricsUtils.getContentType(response);
        if (contentType != null)
            metrics.setContentType(contentType);

        metrics.complete();

        return delegate.handleResponse(response);
    }
}
