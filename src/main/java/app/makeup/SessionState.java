/*
 * Abstract holder of a UUID, an index starting at -1, and an enabled flag.
 */
package app.makeup;

import java.util.UUID;

public abstract class SessionState {
    private UUID uuid;
    private int index = -1;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
