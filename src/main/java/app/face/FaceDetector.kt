package app.face

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.pickphoto.convertToBitmapForFaceDetect
import app.ui.formatTimestamp
import app.ui.getWorkspaceFile
import com.SelneTix.tools.AppInitializer
import com.bumptech.glide.Glide
import com.jalsario.soreal.getModuleDependency
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes the image at [uri] and checks it with the module's validator.
 * Returns (false, null) when the image is rejected or loading fails.
 */
suspend fun detectFace(context: Context, uri: Uri): Pair<Boolean, Bitmap?> {

	return try {
		val result = convertToBitmapForFaceDetect(context, uri)
		val bmp = result.second
		// A rejected bitmap is recycled only when result.first is true. With no validator every
		// bitmap is rejected, and the caller gets (false, null).
		when {
			// no bitmap, hand the result back as it is
			bmp == null -> result
			// we have a bitmap and it seems valid, we're done
			getModuleDependency()?.isImageValid(bmp) == true -> result
			else -> {
				// bitmap isn't valid, or there is no validator
				if (result.first) bmp.recycle()
				Pair(false, null)
			}
		}
	} catch (e: Exception) {
		e.printStackTrace()
		Pair(false, null)
	}
}

fun saveBitmap(bitmap: Bitmap, fileName: String, shouldRecycle: Boolean): File {
	// save the image to disk
	val file = getWorkspaceFile("$fileName.jpg")
	file.outputStream().buffered().use {
		// JPEG quality is 75 of 100. use closes the stream even if compress throws.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it)
	}
	// Recycled only after compress has finished writing the file.
	if (shouldRecycle) bitmap.recycle()
	return file
}

/**
 * Saves [bitmap] as a timestamp-named JPEG on the IO dispatcher and returns its absolute path.
 * @param recycleAfterSave Whether or not to recycle after we're done saving the bitmap.
 * @param retryOnOOM Whether to retry once, after a Glide cleanup call, when saving fails.
 */
suspend fun saveToPath(bitmap: Bitmap,
											 recycleAfterSave: Boolean = false,
											 retryOnOOM: Boolean = true): String? {

	return withContext(Dispatchers.IO) {

		// save the image
		try {
			val name = formatTimestamp(System.currentTimeMillis())
			saveBitmap(bitmap, name, recycleAfterSave).absolutePath
		} catch (e: Exception) {
			e.printStackTrace()
			// saving failed
			if (!retryOnOOM) return@withContext null
			// release Glide resources and try again
			Glide.get(AppInitializer.application).clearMemory()
			// The retry passes retryOnOOM = false, so there is at most one retry and a second
			// failure returns null.
			saveToPath(bitmap, recycleAfterSave, false)
		}
	}
}
