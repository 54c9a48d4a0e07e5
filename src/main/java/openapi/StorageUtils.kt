/*
 * Reads and writes JSON text files under the app's external files directory, or internal storage
 * when that is unavailable. resolvePath builds locale-specific paths there, and the suspend calls
 * run on the IO dispatcher.
 */
package openapi

import android.app.Application
import com.SelneTix.tools.FileToolkit
import com.SelneTix.tools.LocaleUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StorageUtils(private val app: Application) {

    /**
     * Resolved once, then reused for this object's lifetime.
     */
    private val baseDir  = lazy {
        app.getExternalFilesDir(null)?.run {
            absolutePath
        }?: app.filesDir.absolutePath
    }

    private fun getBaseDir(): String {
        return baseDir.value
    }

    fun resolvePath(path: String): String {
        val unknown = "unknown"
        val language: CharSequence = (LocaleUtils.getDeviceCountry() + LocaleUtils.getLanguageCode())
        // path is a format string: with country US and language en, "cache/%s.json" becomes
        // <base>/cache/USen.json; if both are empty, unknown is used.
        return "${getBaseDir()}/${String.format(path, if (language.isEmpty()) unknown else language)}"
    }

    suspend fun readJson(path: String): String? {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                FileToolkit.readFileToString(path)
            } catch (e: Exception) {
                // Any failure, such as a missing file, yields null instead of an exception.
                null
            }
        }
    }

    suspend fun writeJson(path: String, json: String) {
        return withContext(Dispatchers.IO) {
            try {
                FileToolkit.writeStringToFile(json, path)
            } catch (e: Exception) {
                // Errors are printed and swallowed, so callers are not told that a write failed.
                e.printStackTrace()
            }
        }
    }

    companion object
}
