package app.pickphoto

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

/**
 * One picture or video of the media store. Videos carry their file path and metadata; a picture
 * is addressed by its content URI, which is then also its path.
 */
class ImageItem(
    val id: String,
    val name: String,
    val bucketId: String,
    val bucketName: String,
    path: String? = null,
    val info: VideoMeta = VideoMeta(0, 0, 0, 0),
) {
    /** The picture's content URI; null for a video, which is opened by its path. */
    val uri: Uri? =
        if (path == null) ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toLong()) else null

    val path: String = path ?: uri.toString()
}
