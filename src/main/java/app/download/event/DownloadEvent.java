package app.download.event;

import transfer.DownloadError;

/** A download mission (all files of one tag) finished, or failed with error. */
public class DownloadEvent {
    public final String missionId;
    public final boolean success;
    public DownloadError error;

    public DownloadEvent(String missionId, boolean success) {
        this.missionId = missionId;
        this.success = success;
    }

    public DownloadEvent withError(DownloadError error) {
        this.error = error;
        return this;
    }
}
