package ai.apicalls

import androidx.appcompat.app.AppCompatActivity
import app.ui.downloadImageWithGlide
import java.io.File

/**
 * 下载图片的协程入口 —— 委托给 [downloadImageWithGlide]
 *
 * @param activity 宿主 Activity
 * @param url 图片下载地址
 * @param targetDir 下载目标目录
 * @param fileName 保存的文件名
 * @return 下载完成后的 [File] 引用
 */
internal suspend fun downloadImageCoroutine(
    activity: AppCompatActivity, url: String, targetDir: File, fileName: String
): File? = downloadImageWithGlide(activity, url, targetDir, fileName)
