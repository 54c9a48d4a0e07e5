package app.mission;

import java.util.UUID;

public class Mission extends MissionBase {

    private app.errors.DownloadError error;

    /**
     * Fills the private base fields through the MissionBase setters, since a subclass cannot
     * assign them directly.
     */
    public Mission(app.errors.DownloadError error, UUID id, boolean completed){
        this.setError(error);
        this.setId(id);
        this.setCompleted(completed);
    }

    public void setError(app.errors.DownloadError error) {
        this.error = error;
    }
}
