/*
 * Writes image and video files into the public gallery. The suspend entry points switch to
 * Dispatchers.IO, call saveToAlbum and turn exceptions into false. On API 29 and above,
 * saveToAlbum inserts a MediaStore row under DCIM/albumFolder and streams the file into it; on
 * older levels it copies the file into DCIM and requests a media scan. The batch variant downloads
 * in parallel but serializes writes through a Mutex the caller provides.
 */
package app.ui

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.FileToolkit
import com.SelneTix.tools.HashUtil
import com.bumptech.glide.Glide
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.tools.keepOriginal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.buffer
import okio.sink
import okio.source
import java.io.File

/**
 * AI 结果图保存助手：仅负责"写入系统相册"。
 *
 * 保存成功后不在底层弹 Toast。
 */
object MediaSaver {

    /** AI 结果图存放的相册子目录（取自模块依赖的 `buildType`，缺省为 "ai"） */
    private val albumFolder: String = getModuleDependency()?.getBuildType() ?: "ai"

    /** DCIM 下的相册文件，API<=28 时使用 */
    private fun galleryFile(name: String): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "$albumFolder/$name")

    /** 向系统相册写入文件（DCIM/<albumFolder>），返回插入的 Uri，失败返回 null */
    private fun insertIntoMediaStore(context: Context, file: File, fileName: String, isVideo: Boolean): Uri? = try {
        // If the write fails, the inserted row is deleted before rethrowing, and the outer catch
        // then returns null.
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
            // RELATIVE_PATH exists only from API 29, which matches saveToAlbum calling this only
            // when SDK_INT is above P.
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + albumFolder)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        resolver.insert(collection, values)?.also { uri ->
            try {
                resolver.openOutputStream(uri)?.let { os -> os.sink().buffer().use { sink -> file.source().buffer().use { sink.writeAll(it) } } }
            } catch (e: Exception) {
                resolver.delete(uri, null, null); throw e
            }
        }
    } catch (e: Exception) {
        e.printStackTrace(); null
    }

    /**
     * 系统相册写入结果。
     * - API>28：经 MediaStore 写入系统相册，并按 buildType 分文件夹。
     * - API<=28：复制到 DCIM 相册目录并通知媒体扫描。
     */
    private fun saveToAlbum(context: Context, fileName: String, file: File, isVideo: Boolean = false): Boolean =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            insertIntoMediaStore(context, file, fileName, isVideo) != null
        } else {
            val dst = galleryFile(fileName)
            dst.parentFile?.mkdirs()
            // The copy's result becomes the return value, and the scan is requested whatever that
            // result is.
            FileToolkit.copyFile(file.absolutePath, dst.absolutePath).also {
                MediaScannerConnection.scanFile(context, arrayOf(dst.absolutePath), arrayOf(if (isVideo) "video/mp4" else "image/jpeg"), null)
            }
        }

    /** 将已有文件保存到相册（IO 线程，不阻塞调用方） */
    suspend fun saveFileToGallery(file: File, isVideo: Boolean): Boolean = withContext(Dispatchers.IO) {
        try { saveToAlbum(AppInitializer.application, file.name, file, isVideo) }
        catch (e: Exception) { e.printStackTrace(); false }
    }

    /** 下载生图 URL 并保存到相册（IO 线程，不阻塞调用方） */
    suspend fun saveUrlToGallery(url: String, isVideo: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        try {
            // The name comes from a hash of the URL, so saving the same URL again produces the
            // same name; for a video it is ai_<hash>.mp4.
            val fileName = "ai_${HashUtil.hash(url)}" + if (isVideo) ".mp4" else ".jpg"
            // submit().get() blocks until Glide delivers the file, which is why this runs inside
            // withContext(Dispatchers.IO).
            val file = Glide.with(AppInitializer.application)
                .asFile().load(url).submit().get()
            saveToAlbum(AppInitializer.application, fileName, file, isVideo)
        } catch (e: Exception) { e.printStackTrace(); false }
    }

    /**
     * 并发将多个生图 URL 保存到相册，只写入系统相册。
     * 各 URL 先并发做 IO（Glide 下载），再经共享 [mutex] 串行写入相册。
     * [ShareHelper.keepOriginal] 为 true 时，下载前后经 `isActive` 检查，协程已取消则跳过该项。
     * 任一张保存成功即返回 true。
     */
    suspend fun saveUrlsToGallery(urls: List<String>, mutex: Mutex): Boolean = coroutineScope {
        // Read once before launching, so every item uses the same setting.
        val keepOriginal = ShareHelper.keepOriginal()
        // Results are awaited in list order. An empty list gives false, because any over no
        // elements is false.
        urls.map { url ->
            async(Dispatchers.IO) {
                try {
                    // Every batch item is named and saved as a .jpg, since saveToAlbum's isVideo
                    // defaults to false.
                    val fileName = "ai_${HashUtil.hash(url)}.jpg"
                    // An item skipped here returns false, the same as a failed one.
                    if (keepOriginal && !isActive) return@async false
                    val file = Glide.with(AppInitializer.application).asFile().load(url).submit().get()
                    if (keepOriginal && !isActive) return@async false
                    // The lock covers only the gallery write, so downloads stay concurrent.
                    // Separate calls that share the same Mutex are serialized against each other
                    // too.
                    mutex.withLock { saveToAlbum(AppInitializer.application, fileName, file) }
                } catch (e: Exception) { e.printStackTrace(); false }
            }
        }.map { it.await() }.any { it }
    }
}
