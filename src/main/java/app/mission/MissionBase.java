/*
 * Abstract mission base holding an id, a completion flag and a state field that starts at -1.
 */
package app.mission;

import java.util.UUID;

public abstract class MissionBase {
    private UUID id;
    private boolean completed;
    private int state = -1;


    public void setCompleted(boolean completed){
        this.completed = completed;
    }

    public void setId(UUID id) {
        this.id = id;
    }
}
