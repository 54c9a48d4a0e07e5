/*
 * Declares the host-app services this module calls: permissions, sharing, ads, purchase token and
 * VIP status, build and region details, gallery and camera pickers, on-device image checks and
 * edits, file opening, video export, an HTTP client and dialogs. No behaviour is fixed here, so
 * each result depends on the implementing class.
 */
package app.payment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dialog.ResultDialogBase
import okhttp3.OkHttpClient
import app.model.LabelItem
import app.model.ProductInfo
import app.model.StyleInfo

interface AppBridge {
    fun requestPermission(activity: Activity, permission: String, requestCode: Int)
    /**
     * Suspends until the request finishes, then returns a map keyed by permission string.
     */
    suspend fun requestPermissions(permissions: Array<String>): Map<String, String>
    fun resumeActivity(activity: Activity)
    fun shareImage(context: Activity, path: String?, packageName: String?, message: String?)
    fun getProducts(): List<LabelItem>
    /**
     * Reports through the callback, not a return value, and the callback may receive null.
     */
    fun loadAd(activity: Activity, adUnit: String, packageName: String, completed: (ProductInfo?) -> Unit)
    /**
     * The launcher is nullable, so callers must handle a missing launcher.
     */
    fun registerResultLauncher(fragment: Fragment, callback: (StyleInfo?) -> Unit): ActivityResultLauncher<Intent>?
    suspend fun getToken(): String?
    fun isVipUser(): Boolean
    fun getAppVersion(): String
    fun getRegion(): String
    fun getBuildType(): String
    fun isDebugBuild(): Boolean
    fun getAppId(): String
    fun getMainActivityClass(): Class<out Activity>
    fun getCountry(): String
    suspend fun getSubscriptionPriceText(context: Context): String
    /**
     * A null Intent is allowed, so callers must check before starting it.
     */
    fun createShareIntent(context: AppCompatActivity, applicationHandlerId: String?, alienPublishKey: String?, publicationId: String?, fileId: String?, isPublication: Boolean): Intent?
    fun createGalleryPicker(
        context: AppCompatActivity,
        appInterface: Fragment,
        resultCallback: (Boolean) -> Unit
    ): ResultDialogBase?

    fun createCameraPicker(
        context: AppCompatActivity,
        callback: (Boolean) -> Unit
    ): ResultDialogBase?

    suspend fun isImageValid(source: Bitmap): Boolean
    /**
     * Returns a plain count, so zero is a valid answer rather than an error.
     */
    suspend fun countFaces(source: Bitmap): Int
    suspend fun detectFace(source: Bitmap): Rect?
    suspend fun removeBackground(source: Bitmap): Bitmap?
    suspend fun enhanceImage(source: Bitmap): Bitmap?
    fun canOpenFile(context: Context, file: Uri, mimeType: String?): Boolean
    /**
     * Takes orderId and aiType as raw numbers, plus nullable paths and Uri, and returns nothing.
     */
    fun exportVideo(context: Context, originalPath: String?, resultPath: String?, uri: Uri?, orderId: Long, aiType: Int)
    /**
     * Nullable, so callers need their own path when no client is supplied.
     */
    fun getHttpClient(): OkHttpClient?
    fun createDialog(context: Context): Dialog
}
