package app.net.metrics;

import perf.RequestMetrics;
import timing.Clock;

import java.io.IOException;
import java.io.InputStream;

/**
 * A metrics collecting input stream which maintains the start time, end time
 * and the amount of data downloaded. When the stream is closed, the data that
 * was collected is added to the current RequestMetric.
 */
public final class MetricsInputStream extends InputStream {

    private final RequestMetrics metrics;

    private final InputStream source;

    /**
     * -1 means no read has changed the count yet; close() passes the count to metrics only once it
     * differs from -1.
     */
    private long bytesRead = -1;
    private long startTime;
    /**
     * Stays -1 until end of stream is first seen or the stream is closed. It ensures only the
     * first end-of-stream result sets the end time and completes the metrics.
     */
    private long endTime = -1;
    private final Clock clock;

    /**
     * Inits metric collecting input stream to wrap the given input stream.
     * When the stream is closed, collected metrics data is added to the given
     * metric event.
     *
     * @param is the InputStream to wrap
     * @param metrics the metrics to which usage data is added to
     */
    public MetricsInputStream(InputStream is, RequestMetrics metrics, Clock clock) {
        this.clock = clock;
        this.source = is;
        this.metrics = metrics;
        // Seeded from metrics, so the read and skip methods set startTime themselves only when
        // metrics reports -1.
        this.startTime = metrics.getStartTime();
    }

    /**
     * Does not record any usage data.
     *
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        // A failing available() is recorded as a request failure, even though it moves no data.
        try {
            return source.available();
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /**
     * Closes the underlying input stream.
     *
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {
        long endTime = clock.now();

        // An end time already set at end of stream is kept; the close time is used only when the
        // stream was never read to its end.
        if (this.endTime == -1) {
            this.endTime = endTime;
        }
        try {
            source.close();
            if (bytesRead != -1) {
                metrics.setBytes(bytesRead);
            }
            if (startTime != -1) {
                metrics.setStartTime(startTime);
            }

            // complete() runs here on every successful close, including after a read has already
            // completed the metrics at end of stream.
            metrics.setEndTime(this.endTime);
            metrics.complete();
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /**
     * Marks the underlying input stream.
     *
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public void mark(int readlimit) {
        // mark and reset do not touch bytesRead, so bytes read again after reset() are counted
        // again.
        source.mark(readlimit);
    }

    /**
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    /**
     * Records a byte read.
     *
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        try {
            int b = source.read();
            // The clock is read after the source call returns, so the time covers any blocking
            // inside the read.
            long now = clock.now();

            if (startTime == -1) {
                startTime = now;
            }

            if (b == -1 && endTime == -1) {
                endTime = now;
                metrics.setEndTime(now);
                metrics.complete();
            } else if (b != -1) {
                bytesRead = Math.max(bytesRead, 0) + 1;
                metrics.setBytes(bytesRead);
            }
            return b;
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /**
     * Resets the underlying input stream.
     *
     * @see java.io.InputStream#reset()
     */
    @Override
    public void reset() throws IOException {
        try {
            source.reset();
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /***
     * Records the number of bytes skipped.
     *
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        try {
            long c = source.skip(n);
            long now = clock.now();

            if (startTime == -1) {
                startTime = now;
            }

            // Unlike the read methods, skip sets the end time but never calls complete().
            if (c == -1 && endTime == -1) {
                endTime = now;
                metrics.setEndTime(now);
            } else {
                bytesRead = Math.max(bytesRead, 0) + c;
                metrics.setBytes(bytesRead);
            }
            return c;
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /**
     * Records the number of bytes read.
     *
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int numRead = source.read(b, off, len);
            long now = clock.now();
            if (startTime == -1) {
                startTime = now;
            }
            if (numRead == -1 && endTime == -1) {
                endTime = now;
                metrics.setEndTime(now);
                metrics.complete();
            } else if (numRead != -1) {
                bytesRead = Math.max(bytesRead, 0) + numRead;
                metrics.setBytes(bytesRead);
            }
            return numRead;
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }

    /**
     * Records the number of bytes read.
     *
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException {
        try {
            int numRead = source.read(b);
            long now = clock.now();
            if (startTime == -1) {
                startTime = now;
            }
            if (numRead == -1 && endTime == -1) {
                endTime = now;
                metrics.setEndTime(now);
                metrics.complete();
            } else if (numRead != -1) {
                bytesRead = Math.max(bytesRead, 0) + numRead;
                metrics.setBytes(bytesRead);
            }
            return numRead;
        } catch (IOException ioe) {
            // sets end time if a failure occurs
            metrics.setEndTime(clock.now());
            MetricsUtils.recordFailure(metrics);
            throw ioe;
        }
    }
}
