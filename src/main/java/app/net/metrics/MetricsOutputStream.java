package app.net.metrics;

import perf.RequestMetrics;
import timing.Clock;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A metrics collecting output stream wrapper which maintains the amount of data
 * that was uploaded. When the stream is closed, the RequestMetric class is
 * updated with collected data.
 */
public final class MetricsOutputStream extends OutputStream {

    private OutputStream sink;

    RequestMetrics metrics;

    /**
     * -1 means nothing written yet; close() passes the count to metrics only once a write has
     * changed it.
     */
    long bytesWritten = -1;

    private final Clock clock;

    public MetricsOutputStream(OutputStream origsOutput, RequestMetrics metrics, Clock clock) {
        this.sink = origsOutput;
        this.metrics = metrics;
        this.clock = clock;
    }

    @Override
    public void close() throws IOException {
        if (bytesWritten != -1) {
            metrics.setBytesWritten(bytesWritten);
        }

        // The close time is taken before the sink closes, so it excludes closing time. If closing
        // fails, the end time is set instead and the failure recorded. close() never calls
        // complete().
        metrics.setCloseTime(clock.now());
        try {
            sink.close();
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            // flush changes no counts; only its failure is recorded.
            sink.flush();
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    @Override
    public void write(int paramInt) throws IOException {
        try {
            sink.write(paramInt);
            bytesWritten = Math.max(bytesWritten, 0) + 1;
            metrics.setBytesWritten(bytesWritten);
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    @Override
    public void write(byte[] paramArrayOfByte) throws IOException {
        try {
            sink.write(paramArrayOfByte);
            bytesWritten = Math.max(bytesWritten, 0) + paramArrayOfByte.length;
            metrics.setBytesWritten(bytesWritten);
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    @Override
    public void write(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws IOException {
        try {
            sink.write(paramArrayOfByte, paramInt1, paramInt2);
            // Adds the requested length only after the sink write returns without exception, so a
            // failed write adds nothing.
            bytesWritten = Math.max(bytesWritten, 0) + paramInt2;
            metrics.setBytesWritten(bytesWritten);
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }
}
