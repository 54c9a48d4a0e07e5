/*
 * Provides one lazily built, process-wide disk cache whose storage directory is a fixed subfolder
 * under the shared cache root from APLDiskDataCache. sharedInstance builds the instance. Then init
 * resolves the folder, creating it if absent, and hands it to the base class with the value 2
 * before the instance is published. The constructor is private, so callers must go through
 * sharedInstance.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.pssg.aplmakeupprocess.cache.APLDiskDataCache;

import java.io.File;

public class APLRealHairMaskDiskCache extends APLDiskDataCache {
    /**
     * volatile so that the double-checked locking in sharedInstance sees a fully initialised
     * instance.
     */
    private static volatile APLRealHairMaskDiskCache s_instance;

    private static File getCachePath() {
        File dir = null;
        StringBuilder cache_des = APLDiskDataCache.getCacheDirPath();
        // A null root yields a null directory, which getRealHairMaskParentPath turns into an empty
        // path.
        if (cache_des != null) {
            cache_des.append("/AplRhm//");
            dir = new File(cache_des.toString());
        }
        return dir;
    }

    private static String getRealHairMaskParentPath() {
        String parent_path = "";
        File dir = getCachePath();
        if (dir != null) {
            String path = dir.getPath();

            // The path is returned only when the folder already exists or mkdirs creates it;
            // otherwise the empty string set above is kept.
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    parent_path = path;
                }
            } else {
                parent_path = path;
            }
        }

        return parent_path;
    }

    private APLRealHairMaskDiskCache() {

    }

    private void init() {
        String cachePath = APLRealHairMaskDiskCache.getRealHairMaskParentPath();
        super.baseInitWith(cachePath, 2);
    }

    public static APLRealHairMaskDiskCache sharedInstance() {
        if (s_instance == null) {
            synchronized (APLRealHairMaskDiskCache.class) {
                if (s_instance == null) {
                    // init runs on a local before the field is assigned, so other threads never
                    // see an instance whose base class is not yet initialised.
                    APLRealHairMaskDiskCache instance = new APLRealHairMaskDiskCache();
                    instance.init();
                    s_instance = instance;
                }
            }
        }

        return s_instance;
    }
}
