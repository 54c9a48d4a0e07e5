/*
 * Concrete mission whose constructor passes error, id and completion flag through setters; the
 * error stays here, the id and flag in MissionBase.
 */
package app.mission;

import java.util.UUID;

public class Mission extends MissionBase {

    private transfer.DownloadError error;

    public Mission(transfer.DownloadError error, UUID id, boolean completed){
        this.setError(error);
        this.setId(id);
        this.setCompleted(completed);
    }

    public void setError(transfer.DownloadError error) {
        this.error = error;
    }
}
