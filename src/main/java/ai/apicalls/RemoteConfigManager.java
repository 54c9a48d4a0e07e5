/*
 * Wraps the remote-config service, which the router finds at a fixed path, in a singleton that is
 * created on first use. The lookup runs once in the constructor. fetchRemoteConfig forwards to the
 * service only when that lookup found one, and otherwise does nothing.
 */
package ai.apicalls;

import app.route.Router;
import config.RemoteConfigService;

public class RemoteConfigManager {
    private final RemoteConfigService remoteConfig;

    public static RemoteConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public void fetchRemoteConfig() {
        if (remoteConfig != null) {
            remoteConfig.fetch(null);
        }
    }

    /**
     * Private, so the only instance is the one made by Holder.
     */
    private RemoteConfigManager() {
        remoteConfig = (RemoteConfigService) Router.getInstance().navigation("/firebase/remoteconfig");
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * The JVM initializes this class on the first getInstance call, and that initialization is
     * thread-safe, so no locking is needed.
     */
    private static final class Holder {
        final static RemoteConfigManager INSTANCE = new RemoteConfigManager();
    }
}
