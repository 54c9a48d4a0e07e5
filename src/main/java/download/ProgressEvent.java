package download;

import transfer.ProgressTracker;

/** How far a file's download got. */
public class ProgressEvent {
    public final String url;
    public final ProgressTracker info;

    public ProgressEvent(String url, ProgressTracker info) {
        this.url = url;
        this.info = info;
    }
}
