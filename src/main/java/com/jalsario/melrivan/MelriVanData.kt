/*
 * Names an effect directory on storage or in assets; Parser reads its config.json on the IO
 * dispatcher and turns it into a MelriVan, falling back to the empty effect when the file is
 * absent or parsing yields null.
 */
package com.jalsario.melrivan

import app.melrivan.NodeConverter
import android.content.Context
import androidx.annotation.Keep
import file.FileHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
data class MelriVanData(
    val id: String,
    val dirPath: String,
    val pathType: PathType
) {
    companion object {
        private val NONE_DATA = MelriVanData("", "", MelriVanData.PathType.UNDEFINE)

        fun getNoneData() = NONE_DATA
    }

    enum class PathType { UNDEFINE, SD, ASSETS }

    class Parser(private val context: Context, private val effectData: MelriVanData) {

        /**
         * Computed once per Parser; any path type other than ASSETS, UNDEFINE included, is checked
         * as a filesystem directory.
         */
        private val configExists by lazy {
            if (effectData.pathType == PathType.ASSETS) {
                FileHelper.assetDirExists(context, effectData.dirPath)
                        || FileHelper.assetFileExists(context, FileHelper.joinPath(effectData.dirPath, "config.json"))
            } else {
                FileHelper.dirExists(effectData.dirPath)
            }
        }

        suspend fun configJson(): String? = withContext(Dispatchers.IO) {
            if (configExists && FileHelper.fileExists(context, effectData.dirPath, "config.json", effectData.pathType == PathType.ASSETS)) {
                FileHelper.readFileContent(context, effectData.dirPath, "config.json", effectData.pathType == PathType.ASSETS)
            } else {
                null
            }
        }

        suspend fun json2Effect(): MelriVan = withContext(Dispatchers.IO) {
            // A null config and a null parse result both end in MelriVan.getNone(), so callers
            // never get null.
            configJson()?.let { json ->
                NodeConverter.parseEffect(effectData, json)
            } ?: MelriVan.getNone()
        }

    }
}
