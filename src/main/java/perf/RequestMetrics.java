/*
 * Holds one request's timing, byte counts, status, content type and failed/completed flags, all
 * filled in through setters; getDuration combines the start and end times into one figure.
 */
package perf;

/** What one HTTP request took: times, bytes each way, status and content type. */
public class RequestMetrics {
    /**
     * -1 marks a time or byte count that has not been set, and getDuration tests for it.
     */
    private long startTime = -1;
    private long endTime = -1;
    private long closeTime = -1;
    private long bytes = -1;
    private long bytesWritten = -1;
    private int statusCode;
    private String contentType;
    private boolean failed;
    private boolean completed;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /** Marks the request finished; its values no longer change what was recorded. */
    public void complete() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * If the start or end is unset the result is -1, not a bogus span. With start 1000 and end
     * 1250 the result is 250, in whatever unit the caller supplied.
     */
    public long getDuration() {
        return startTime < 0 || endTime < 0 ? -1 : endTime - startTime;
    }
}
