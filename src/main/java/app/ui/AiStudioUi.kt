package app.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentManager
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions
import java.io.File

/**
 * Small view and dialog helpers of the AI studio screens.
 */

/** Deletes the pictures cached for the AI features (the workspace image folder). */
fun clearAssetCache(context: Context) {
    getImageCacheDir(context).listFiles()?.forEach { it.deleteRecursively() }
}

/** The blocking notice can only be confirmed, and confirming it leaves the screen behind it. */
fun handleBlockingNoticeConfirm(context: Context) {
    (context as? Activity)?.finish()
}

/** Caps what can be typed into the field. */
fun EditText.limitInputLength(maxLength: Int = 200) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

/**
 * Runs onGranted once the gallery may be written to: at once from Android 10 on, where saving to
 * the gallery needs no permission, else after the storage permission is granted.
 */
fun requestStoragePermission(context: Context, fragmentManager: FragmentManager, onGranted: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    ) {
        onGranted()
        return
    }
    PermissionRequestFragment.create(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        .setOnGranted(onGranted)
        .requestPermissions(fragmentManager)
}

/** Rounds the loaded image's corners by radiusDp. */
fun <T : BaseRequestOptions<T>> T.roundCorners(radiusDp: Float): T =
    transform(RoundedCorners(DensityUtils.dpToPx(radiusDp).toInt().coerceAtLeast(1)))

/** The share bar: one row, 18dp from the screen's edges; with few items they share the width. */
fun applyFewItemsLayout(recyclerView: RecyclerView, fewItems: Boolean) {
    val context = recyclerView.context
    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val padding = DensityUtils.dpToPx(context, 18f)
    recyclerView.setPadding(padding, 0, padding, 0)
    recyclerView.overScrollMode = if (fewItems) View.OVER_SCROLL_NEVER else View.OVER_SCROLL_IF_CONTENT_SCROLLS
}

/** Offers a file (a picture unless mimeType says otherwise) to the apps that take one. */
fun shareFile(context: Context, file: File, mimeType: String = "image/*") {
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, null))
}
