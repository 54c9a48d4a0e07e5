package config;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The remote-config module reached through the route /firebase/remoteconfig. This tree holds no
 * such module: the route yields none and RemoteConfigManager skips the fetch.
 */
public interface RemoteConfigService extends IProvider {
    /** Fetches and activates the remote values; onComplete runs afterwards when given. */
    void fetch(Runnable onComplete);
}
