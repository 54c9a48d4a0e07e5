/*
 * Loads the device's videos from MediaStore on the IO dispatcher inside the fragment's
 * lifecycleScope, newest modified first, keeping only rows whose display name ends in ".mp4".
 * Results are swapped into the cached list on the main thread, and the stored bucket filter is
 * then applied before the listener is called. Loading starts as soon as the object is built.
 * setFilter reuses the cache when it has items and queries again when it is empty. buckets groups
 * the same cache by bucket id.
 */
package app.pickphoto

import android.database.Cursor
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The listener is sometimes handed the cache list itself rather than a copy, so its contents
 * change on the next reload.
 */
class VideoLoader(
    val activity: Fragment,
    private val listener: (arrayList: ArrayList<ImageItem>) -> Unit
) {

    /**
     * Every loaded .mp4 item in query order; replaced as a whole on the main thread after each
     * query.
     */
    private val videos = ArrayList<ImageItem>(64)

    /**
     * The in-flight query, kept so the next reload can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Bucket id used by applyFilter; null or empty means every item passes.
     */
    private var filter: String? = null

    init {
        reload()
    }

    fun setFilter(bucketId: String?) {
        filter = bucketId
        // An empty cache means no load has finished or none found an .mp4, so the query runs again
        // and its completion applies the filter just stored.
        if (videos.isEmpty()) {
            reload()
        } else if (bucketId.isNullOrEmpty()) {
            // With no filter, the cache itself is passed on without copying.
            listener.invoke(videos)
        } else {
            applyFilter()
        }
    }

    val buckets: ArrayList<ImageBucket>
        get() {
            if (videos.isEmpty()) {
                return arrayListOf()
            }
            // The first item seen in a bucket goes to the ImageBucket constructor and later ones
            // are appended, so buckets A, B, A give two entries, A holding two items.
            val map = HashMap<String, ImageBucket>(32)
            videos.forEach {
                val id = it.bucketId
                val bucket = map[id]
                if (bucket == null) {
                    map[id] =
                        ImageBucket(id, it.bucketName, it)
                } else bucket.items.add(it)
            }
            // A new list on every access, in HashMap order rather than date order.
            return ArrayList(map.values)
        }
    private fun applyFilter() {
        if (videos.isEmpty()) {
            listener.invoke(videos)
        } else {
            val videoList = ArrayList<ImageItem>(32)
            videos.forEach { video ->
                if (filter.isNullOrEmpty() || video.bucketId == filter) {
                    videoList.add(video)
                }
            }
            listener.invoke(videoList)
        }
    }

    fun reload() {
        // Clearing at once means a setFilter call before this load ends sees an empty cache and
        // restarts the query.
        videos.clear()
        // withContext checks for cancellation on entry, so a cancelled older query cannot
        // overwrite newer results on the main thread.
        loadJob?.cancel()
        loadJob =
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // A null cursor skips reading, leaving the cache empty and the listener uncalled;
                // use closes the cursor afterwards.
                activity.requireActivity().contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.MIME_TYPE,
                    ),
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc"
                )?.use {
                    readVideoCursor(it)
                }
            }
    }

    private suspend fun readVideoCursor(cursor: Cursor) {
        coroutineScope {
            val loaded = ArrayList<ImageItem>(64)
            try {
                // On an empty cursor this returns false, which is why the count is checked before
                // the do-while.
                cursor.moveToFirst()
                // A missing column throws here and is caught below, so an empty list is then
                // published.
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val nameIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val bucketNameIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                val bucketIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
                val durationIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
                val sizeIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val widthIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
                val heightIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)
                val pathIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)

                // The local list is cleared on the IO side, right before rows are added.
                loaded.clear()

                // The do-while reads the current row before moving, so it needs a non-empty
                // cursor.
                if (cursor.count > 0) {
                    do {
                        val id = cursor.getString(idIndex)
                        val name = cursor.getString(nameIndex)
                        val bucket = cursor.getString(bucketIndex)
                        val bucketName = cursor.getString(bucketNameIndex)
                        val duration = cursor.getLong(durationIndex)
                        val size = cursor.getLong(sizeIndex)
                        val width = cursor.getInt(widthIndex)
                        val height = cursor.getInt(heightIndex)
                        val path = cursor.getString(pathIndex)
                        // The check is case-sensitive: "clip.MP4" is skipped.
                        if (name != null && name.endsWith(".mp4")) {
                            loaded
                                .add(
                                    ImageItem(
                                        id,
                                        name,
                                        bucket,
                                        bucketName,
                                        path,
                                        VideoMeta(
                                            duration,
                                            size,
                                            width,
                                            height
                                        )
                                    )
                                )
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // After any failure the rows gathered so far are still published.
                e.printStackTrace()
            }
            //发送数据到通知
            withContext(Dispatchers.Main) {
                videos.clear()
                videos.addAll(loaded)
                // The new list is in place before the stored filter runs.
                applyFilter()
            }
        }
    }
}
