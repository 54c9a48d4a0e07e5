/*
 * Stores the current folder id as one string under a single key in the videos_shared_pref.xml
 * preference file; reads pass an empty string as the default.
 */
package video2;

import com.SelneTix.tools.AppInitializer;
import com.SelneTix.tools.PreferenceHelper;

public class VideoPrefs {
    public static String getCurrentFolderId() {
        return PreferenceHelper.getString(AppInitializer.application, "videos_shared_pref.xml", "current_folder_id", "");
    }

    public static void setCurrentFolderId(String folderId) {
        PreferenceHelper.putString(AppInitializer.application, "videos_shared_pref.xml", "current_folder_id", folderId);
    }
}
