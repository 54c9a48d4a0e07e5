package resources;

import android.app.Activity;
import android.app.Application;

import java.io.File;

/**
 * The video editor's link to the host app: HomeActivity hands itself in with init, and the editor
 * asks through here whether pro items are open, opens the paywall and finds its folders.
 */
public class FFmpegManager {
    private static final FFmpegManager INSTANCE = new FFmpegManager();

    private Application application;
    private PlatformCallback callback;

    private FFmpegManager() {
    }

    public static FFmpegManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, PlatformCallback callback) {
        this.application = application;
        this.callback = callback;
    }

    public Application getApplication() {
        return application;
    }

    /** Pro items are open only when the host says so; with no host they stay closed. */
    public boolean isDebugMode() {
        return callback != null && callback.isDebugMode();
    }

    /** Sends a pro request to the host's paywall; the request code tells it where from. */
    public void requestPermission(Activity activity, int requestCode) {
        if (callback != null) {
            callback.requestStoragePermission(activity, requestCode);
        }
    }

    /** Hands a trimmed video to the host, which prices and submits its upscale order. */
    public void showTrimDialog(androidx.appcompat.app.AppCompatActivity activity, String path, int trimIn, int trimOut, int singleSize, int videoSetting) {
        if (callback != null) {
            callback.showTrimDialog(activity, path, trimIn, trimOut, singleSize, videoSetting);
        }
    }

    /** The host's temp folder, else the app's cache folder; no trailing separator. */
    public String getTempDirPath() {
        String dir = callback != null ? callback.getTempDirPath() : null;
        if (dir == null) {
            dir = application.getCacheDir().getAbsolutePath();
        }
        return dir.endsWith(File.separator) ? dir.substring(0, dir.length() - 1) : dir;
    }

    /** The app's files folder (external when there is one); no trailing separator. */
    public String getDownloadDir() {
        File files = application.getExternalFilesDir(null);
        if (files == null) {
            files = application.getFilesDir();
        }
        return files.getAbsolutePath();
    }
}
