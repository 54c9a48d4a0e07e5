/*
 * Keeps one MultiDownloadMission per key in a shared instance reached through getInstance. Each
 * lookup reuses the existing mission and pushes the new thread and retry counts into it; if there
 * is none, it creates and registers one. get always asks for 1 thread and 256 retries.
 */
package util.cache;

import app.download.multi.MultiDownloadMission;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache {
    private final ConcurrentHashMap<String, MultiDownloadMission> cache = new ConcurrentHashMap<>();

    public ObjectCache() {}

    public static ObjectCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public MultiDownloadMission get(String key) {
        int sThreadCount = 1;
        int sRetryCount = 256;
        return getOrCreate(key, sThreadCount, sRetryCount);
    }

    /**
     * putIfAbsent settles a race where two callers create a mission for the same key. The later
     * object is dropped, and the stored one is updated and returned.
     */
    public MultiDownloadMission getOrCreate(String key, int sThreadCount, int sRetryCount) {
        if (!cache.isEmpty()) {
            MultiDownloadMission m = cache.get(key);
            if (m != null) {
                m.updateParams(sThreadCount, sRetryCount);
                return m;
            }
        }
        MultiDownloadMission m = new MultiDownloadMission(key, sThreadCount, sRetryCount);
        MultiDownloadMission prev = cache.putIfAbsent(key, m);
        if (prev != null) {
            prev.updateParams(sThreadCount, sRetryCount);
            return prev;
        }
        return m;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    private static final class InstanceHolder {
        static final ObjectCache INSTANCE = new ObjectCache();
    }
}
