package app.ui

import android.content.Context
import android.os.Environment
import com.SelneTix.tools.AppInitializer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32

import okio.buffer
import okio.source

/**
 * 获取 workspace 根目录
 */
fun getWorkspaceDir(context: Context = AppInitializer.application): File =
    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "workspace")

/** 计算文件 CRC32 十六进制（文件不存在时返回空串） */
fun computeCrc32Hex(file: File): String {
    // A missing file skips hashing, while an existing empty file still yields a CRC of 0.
    if (!file.exists()) return ""
    val crc = CRC32()
    // The whole file is read into one array before hashing, so memory use grows with file size.
    file.source().buffer().use { it.readByteArray() }.let { crc.update(it) }
    return java.lang.Long.toHexString(crc.value)
}

/** A file name made of the local date and time of [millis], down to the millisecond. */
fun formatTimestamp(millis: Long): String =
    SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date(millis))

/**
 * Image cache directory
 */
fun getImageCacheDir(context: Context = AppInitializer.application): File {
    val dir = File(context.cacheDir, "image2images")
    dir.mkdirs()
    return dir
}

/**
 * Video cache directory
 */
fun getVideoCacheDir(context: Context = AppInitializer.application): File {
    val dir = File(context.cacheDir, "videoCache")
    dir.mkdirs()
    return dir
}

/**
 * 获取 workspace 下的子目录，不存在则自动创建
 */
fun getWorkspaceSubdir(folderName: String, context: Context = AppInitializer.application): File {
    val dir = File(getWorkspaceDir(context), folderName)
    dir.mkdirs()
    return dir
}

/**
 * 获取 workspace 下的文件，workspace 目录不存在则自动创建
 */
fun getWorkspaceFile(fileName: String, context: Context = AppInitializer.application): File {
    // Builds the same path as getWorkspaceDir but also creates it, so the two must stay in sync.
    val workspace = File(
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
        "workspace"
    ).apply { mkdirs() }

    return File(workspace, fileName)
}
