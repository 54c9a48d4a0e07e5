package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.SelneTix.tools.DensityUtils;
import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalsario.ai.R;

import java.io.File;
import java.lang.reflect.Type;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Local files and small UI settings of the AI screens: bundled images, the JSON that HttpRequest
 * caches (see cacheAsync), rounded-corner image options (radii in dp) and the system settings
 * pages.
 */
public final class AssetPaths {

    private AssetPaths() {
    }

    /** Glide's address of an image bundled in the assets. */
    public static String imagePath(String name) {
        return "file:///android_asset/" + name;
    }

    /** The JSON file at path parsed as type; null when it is missing or unreadable. */
    public static <T> T readJsonFile(String path, Type type) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(FileToolkit.readFile(path), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T readCachedJson(String path, Type type) {
        return readJsonFile(path, type);
    }

    public static <T> T loadLocalConfig(String path, Type type) {
        return readJsonFile(path, type);
    }

    private static int px(float dp) {
        return (int) DensityUtils.dpToPx(dp);
    }

    public static RequestOptions applyRoundCorners(RequestOptions options, float radius) {
        return options.transform(new RoundedCorners(px(radius)));
    }

    public static <T> RequestBuilder<T> applyCornerRadius(RequestBuilder<T> builder, float radius) {
        return builder.transform(new RoundedCorners(px(radius)));
    }

    public static RequestOptions roundedCornersTransform(RequestOptions options, float radius,
                                                         RoundedCornersTransformation.CornerType corners) {
        return options.transform(new RoundedCornersTransformation(px(radius), 0, corners));
    }

    /** A multi-line prompt box whose enter key is Done. */
    public static void applyInputStyle(EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /**
     * Asks the user to allow a denied permission in the app's settings page; declining closes the
     * screen when finishOnCancel is set.
     */
    public static void showSettingsDialog(Activity activity, boolean finishOnCancel) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.app_no_permission)
                .setPositiveButton(R.string.setting_title, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void openNotificationSettings(Context context) {
        NotificationSettingsKt.openNotificationSettings(context);
    }
}
