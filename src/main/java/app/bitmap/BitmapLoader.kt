/*
 * Decodes a bitmap at dirPath/path, read either from the app's assets or from the file system. It
 * throws FileNotFoundException whenever decoding yields no bitmap.
 */
package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException

/** Reads an effect's images from its unpacked folder or from the app's assets. */
object BitmapLoader {
    @JvmStatic
    fun load(context: Context, dirPath: String, path: String, options: BitmapFactory.Options?, fromAssets: Boolean): Bitmap {
        val bitmap = if (fromAssets) {
            // Asset paths are relative to the assets root; use closes the stream once decoding
            // ends.
            context.assets.open(File(dirPath, path).path).use { BitmapFactory.decodeStream(it, null, options) }
        } else {
            BitmapFactory.decodeFile(File(dirPath, path).path, options)
        }
        // The decoders return null for a missing or undecodable image, and also when options set
        // inJustDecodeBounds, so such a call throws here too.
        return bitmap ?: throw FileNotFoundException("no image at $dirPath/$path")
    }

    /**
     * n and (n - 1) clears the lowest set bit, so the result is zero only when a single bit is
     * set: 8 and 7 gives 0, while 6 and 5 gives 4. The n > 0 test rules out 0 and negatives.
     */
    @JvmStatic
    fun isPowerOfTwo(n: Int): Boolean = n > 0 && n and (n - 1) == 0
}
