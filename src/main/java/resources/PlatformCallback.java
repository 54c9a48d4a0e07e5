package resources;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the video editor asks of the host screen (HomeActivity): the pro gate, the paywall, the
 * upscale-order dialog and the temp folder. Handed to FFmpegManager.init.
 */
public interface PlatformCallback {
    /** True when the pro items are open to the user. */
    boolean isDebugMode();

    /** Opens the subscribe page; the request code is its source value. */
    void requestStoragePermission(Activity activity, int requestCode);

    void showTrimDialog(AppCompatActivity activity, String path, int trimIn, int trimOut, int singleSize, int videoSetting);

    String getTempDirPath();
}
