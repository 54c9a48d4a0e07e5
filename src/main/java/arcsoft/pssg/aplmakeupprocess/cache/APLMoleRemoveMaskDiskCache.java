/*
 * Provides one process-wide disk cache rooted in a mole-remove-mask subfolder of the shared cache
 * directory. The folder is created on first use, and the resulting path is handed to the base
 * class's initialisation.
 */
package arcsoft.pssg.aplmakeupprocess.cache;

import java.io.File;

public class APLMoleRemoveMaskDiskCache extends APLDiskDataCache {
    private static volatile APLMoleRemoveMaskDiskCache s_instance = null;

    private APLMoleRemoveMaskDiskCache() {
    }

    private static File getCachePath() {
        StringBuilder path  = APLDiskDataCache.getCacheDirPath();
        File obj            = null;
        if (path != null) {
            obj = new File( path.append("/AplMMoleR//").toString());
        }
        return obj;
    }

    /**
     * Returns the folder path only if it already exists or mkdirs succeeds; a null base directory
     * or a failed creation yields "".
     */
    private static String getMoleRemoveMaskParentPath() {
        File obj    = getCachePath();
        String path = "";
        if (obj != null) {
            path = obj.getPath();
            if (obj.exists() || obj.mkdirs()) {
                return path;
            }
        }
        return "";
    }

    private void init() {
        String parentDirPath = getMoleRemoveMaskParentPath();
        baseInitWith(parentDirPath, 2);
    }

    /**
     * Double-checked locking on the volatile field; init runs before publication, so no thread
     * sees an uninitialised instance.
     */
    public static APLMoleRemoveMaskDiskCache sharedInstance() {
        if (s_instance == null) {
            synchronized (APLMoleRemoveMaskDiskCache.class) {
                if (s_instance == null) {
                    APLMoleRemoveMaskDiskCache instance = new APLMoleRemoveMaskDiskCache();

                    instance.init();
                    s_instance = instance;
                }
            }
        }
        return s_instance;
    }
}
