/*
 * Carries one failed style download: its error, the mission's id and the handled flag, all fixed
 * when built.
 */
package style;

import java.util.UUID;

import transfer.DownloadError;

/** A style's download mission failed. */
public class StyleErrorEvent {
    public final DownloadError error;
    public final UUID missionId;
    public final boolean handled;

    public StyleErrorEvent(DownloadError error, UUID missionId, boolean handled) {
        this.error = error;
        this.missionId = missionId;
        this.handled = handled;
    }
}
