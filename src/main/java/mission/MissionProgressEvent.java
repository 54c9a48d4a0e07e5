/*
 * An immutable value holding the mission's UUID, its tag and the progress, all public final fields
 * set once here.
 */
package mission;

import java.util.UUID;

/** Overall progress (0..100) of a download mission. */
public class MissionProgressEvent {
    public final UUID missionId;
    public final String tag;
    public final int progress;

    public MissionProgressEvent(UUID missionId, String tag, int progress) {
        this.missionId = missionId;
        this.tag = tag;
        this.progress = progress;
    }
}
