/*
 * Checks for and reads an effect's files in one of two places, a folder on disk or the app's
 * assets, with inAssets choosing which; asset paths are joined the same way as disk paths.
 */
package file

import android.content.Context
import java.io.File

/** Files of an effect, in a folder on disk or under the app's assets. */
object FileHelper {
    fun joinPath(dir: String, name: String): String = File(dir, name).path

    fun dirExists(path: String): Boolean = File(path).isDirectory

    /**
     * An asset folder counts only if it lists at least one entry, so an empty or unreadable one
     * gives false.
     */
    fun assetDirExists(context: Context, path: String): Boolean =
        runCatching { !context.assets.list(path).isNullOrEmpty() }.getOrDefault(false)

    fun assetFileExists(context: Context, path: String): Boolean =
        runCatching { context.assets.open(path).close(); true }.getOrDefault(false)

    fun fileExists(context: Context, dir: String, name: String, inAssets: Boolean): Boolean =
        if (inAssets) assetFileExists(context, joinPath(dir, name)) else File(dir, name).isFile

    /**
     * Any read error gives null instead of an exception.
     */
    fun readFileContent(context: Context, dir: String, name: String, inAssets: Boolean): String? = runCatching {
        if (inAssets) context.assets.open(joinPath(dir, name)).bufferedReader().use { it.readText() }
        else File(dir, name).readText()
    }.getOrNull()
}
