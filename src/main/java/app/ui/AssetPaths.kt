package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.SelneTix.tools.GsonUtil
import com.jalsario.ai.R
import java.io.File
import java.lang.reflect.Type

/**
 * Files the AI features keep or ship (cached JSON answers, bundled images) and the system settings
 * screens they send the user to.
 */
object AssetPaths {
    /**
     * Reads the JSON that a request cached at path (its requestName) back as type; null when the
     * file is missing or can't be read as that type.
     */
    fun <T> readJsonFile(path: String, type: Type): T? = try {
        File(path).takeIf { it.isFile }?.readText()?.let { GsonUtil.getGson().fromJson<T>(it, type) }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** The address of a picture bundled in the app's assets. */
    fun imagePath(name: String): String = "file:///android_asset/$name"

    fun openNotificationSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Tells the user that a permission was refused and offers the app's settings screen; with
     * finishOnCancel, declining also closes the screen that needed it.
     */
    fun showSettingsDialog(activity: Activity, finishOnCancel: Boolean) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.app_no_permission)
            .setPositiveButton(R.string.label) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> if (finishOnCancel) activity.finish() }
            .setCancelable(false)
            .show()
    }
}
