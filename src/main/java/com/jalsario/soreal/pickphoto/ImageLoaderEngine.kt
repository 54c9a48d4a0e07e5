/*
 * Queries non-GIF MediaStore images wider and taller than 150 px, newest modified first, on a
 * background coroutine, groups them by bucket id, and hands either the whole list or the items of
 * the bucket named by the keyword to the listener on the main thread. Joining the owner's
 * lifecycle registers a ContentObserver in onCreate and removes it in onDestroy. A change
 * notification causes either a full reload or a query of just the changed ids, whose result is
 * prepended or whose ids are removed. mediaItems and buckets are replaced together on a
 * single-thread dispatcher before each delivery.
 */
package com.jalsario.soreal.pickphoto

import android.app.Application
import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.pickphoto.ImageBucket
import app.pickphoto.ImageItem
import com.SelneTix.tools.AppInitializer
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ImageLoaderEngine(
    lifecycleOwner: LifecycleOwner,
    private val listener: (List<ImageItem>) -> Unit
) :
    DefaultLifecycleObserver {
    private val application: Application = AppInitializer.application
    private val lifecycleScope = lifecycleOwner.lifecycleScope
    /**
     * Serializes the replacement of mediaItems and buckets with incremental updates; onDestroy
     * closes it after the observer is unregistered.
     */
    private val executorScope = Executors.newSingleThreadScheduledExecutor().asCoroutineDispatcher()

    private var mediaItems = ArrayList<ImageItem>()
    var buckets = ArrayList<ImageBucket>()

    private var keyword: String? = null
    private var reloadJob: Job? = null

    private val mediaObserver = object : ContentObserver(null) {
        private val base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()

        // Older systems report one URI at a time through this overload.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // A null uri gives no id to look up, so a change from another source reloads
            // everything.
            if (uri == null) {
                if (!selfChange) reload(false)
                return
            }
            // With flags of 0, notifyMediaStoreChanged only acts below Android R, since neither
            // the 4 bit nor the 16 bit is set.
            onChange(selfChange, mutableListOf(uri), 0)
        }

        override fun onChange(selfChange: Boolean, uris: MutableCollection<Uri>, flags: Int) {
            if (selfChange) return
            //存在非图片库的 URI 时全量重新加载
            if (uris.any { !it.toString().startsWith(base) }) {
                reload(false)
            } else {
                notifyMediaStoreChanged(uris, flags)
            }
        }
    }

    private val pageSize = 1000
    private val minImageSize = 150
    /**
     * Both bounds are strict: a 150x400 image is excluded and a 151x151 one is kept.
     */
    private val imageSelection = """
        mime_type LIKE 'image/%' and mime_type !='image/gif'  and width > $minImageSize and height > $minImageSize
    """.trimIndent()
    private val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_ID
    )
    private val sortOrder = "date_modified desc"

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        // Starts loading at once; onCreate registers the observer when the lifecycle reaches
        // CREATED.
        reload(true)
    }

    //更新数据并在主线程刷新UI
    private suspend fun switchMainThreadAndNotify(items: ArrayList<ImageItem>) {
        // State is written first and delivery follows on Main, so the listener and a later
        // deliverFiltered see buckets built from the same mediaItems.
        coroutineScope {
            withContext(executorScope) {
                mediaItems = items
                buckets = groupBuckets()
            }
            withContext(Dispatchers.Main) {
                deliverFiltered()
            }
        }
    }

    private suspend fun transformBeansFromCursor(cursor: Cursor) {
        try {
            val items = readItems(cursor)
            switchMainThreadAndNotify(items)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Buckets are ordered by their first item; with the date-descending input, ids A, B, A give
     * [A, B], and the second A item is appended to A's items.
     */
    private fun groupBuckets(): ArrayList<ImageBucket> {
        if (mediaItems.isEmpty()) return ArrayList(0)
        val buckets = ArrayList<ImageBucket>(32)
        val bucketIndex = HashMap<String, Int>(32)
        mediaItems.forEach { item ->
            val index = bucketIndex[item.bucketId]
            if (index == null) {
                buckets.add(ImageBucket(item.bucketId, item.bucketName, item))
                bucketIndex[item.bucketId] = buckets.size - 1
            } else {
                buckets[index].items.add(item)
            }
        }
        return buckets
    }

    /**
     * moveToFirst comes before the count check, so an empty cursor returns an empty list; a
     * missing column makes getColumnIndexOrThrow throw, and callers catch that.
     */
    private fun readItems(cursor: Cursor): ArrayList<ImageItem> {
        cursor.moveToFirst()
        val colId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val colName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
        val colBucketName =
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val colBucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)

        val result = ArrayList<ImageItem>(cursor.count)
        if (cursor.count > 0) {
            do {
                result.add(
                    ImageItem(
                        cursor.getString(colId),
                        cursor.getString(colName),
                        cursor.getString(colBucketId),
                        cursor.getString(colBucketName)
                    )
                )
            } while (cursor.moveToNext())
        }
        return result
    }

    /**
     * The aggregate projection yields a single row whose first column is the total; a null cursor
     * counts as 0.
     */
    private fun countImages(resolver: ContentResolver): Long {
        resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf("count(${MediaStore.Images.Media._ID})"), null, null, null
        )?.use { cursor ->
            cursor.moveToFirst()
            return cursor.getLong(0)
        }
        return 0
    }

    /**
     * The keyword must equal a bucket name exactly; no match delivers an empty list rather than
     * the full one.
     */
    private fun deliverFiltered() {
        if (!TextUtils.isEmpty(keyword)) {
            val filter = buckets.firstOrNull { it.name == keyword }
            listener(filter?.items ?: emptyList())
            return
        }
        listener(mediaItems)
    }

    private fun notifyMediaStoreChanged(collection: Collection<Uri>, flags: Int) {
        //仅处理插入(4)和删除(16)通知
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R) || 4 == (flags and 4) || 16 == (flags and 16)
        ) {
            lifecycleScope.launch(executorScope) {
                val ids = collection.map { it.lastPathSegment }
                // Ids 12 and 15 become "('12','15')", which is used both as the SQL IN list and
                // for the removal test below.
                val idSelection = ids.joinToString(prefix = "(", postfix = ")") { "'$it'" }
                val cursor = application.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    "${MediaStore.Images.Media._ID} IN $idSelection and ($imageSelection)",
                    null,
                    sortOrder
                ) ?: return@launch
                val items = cursor.use {
                    try {
                        readItems(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } ?: return@launch

                val newItems: ArrayList<ImageItem>
                // An empty result means the changed ids no longer match the selection, so they are
                // dropped; the quotes make the test exact, so "'1'" is not found inside "('12')".
                if (items.isEmpty()) {
                    newItems = ArrayList(mediaItems.size)
                    mediaItems.forEach { item ->
                        if (!idSelection.contains("'${item.id}'")) {
                            newItems.add(item)
                        }
                    }
                } else {
                    // Matching rows are treated as new and placed ahead of the current list, which
                    // keeps the newest-first order.
                    newItems = ArrayList(mediaItems.size + items.size)
                    newItems.addAll(items)
                    newItems.addAll(mediaItems)
                }
                switchMainThreadAndNotify(newItems)
            }
        }
    }

    /**
     * After Q, selection, sort and limit go through Bundle query arguments; earlier versions
     * append "limit" to the sort string. The default pageSize of -1 means no limit, and any
     * exception yields null.
     */
    private fun queryMedia(resolver: ContentResolver, projection: Array<String>, pageSize: Int = -1) =
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val args = Bundle()
                args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, imageSelection)
                args.putStringArray(
                    ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
                )
                args.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    (ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                )
                if (pageSize > 0) args.putInt(ContentResolver.QUERY_ARG_LIMIT, pageSize)
                resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    args, null
                )
            } else {
                resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    imageSelection, null,
                    if (pageSize > 0) "$sortOrder limit $pageSize" else sortOrder
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Clearing mediaItems first makes setKeyword reload again if called mid-load, and the previous
     * job is cancelled so two loads never overlap.
     */
    private fun reload(single: Boolean) {
        mediaItems = ArrayList()
        reloadJob?.cancel()
        reloadJob = lifecycleScope.launch(Dispatchers.IO) {
            //图片较多时先加载第一页,再加载全部
            if (single && countImages(application.contentResolver) > pageSize * 10) {
                queryMedia(application.contentResolver, projection, pageSize)?.use { cursor ->
                    transformBeansFromCursor(
                        cursor
                    )
                }
            }
            queryMedia(application.contentResolver, projection)?.use { cursor ->
                transformBeansFromCursor(
                    cursor
                )
            } ?: run {
                // A null cursor ends the job without delivering anything, and the list stays
                // empty.
                reloadJob = null
                return@launch
            }
            reloadJob = null
        }

    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        application.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            mediaObserver
        )
    }

    override fun onDestroy(owner: LifecycleOwner) {
        application.contentResolver.unregisterContentObserver(mediaObserver)
        // Closing follows unregistering so no new notification launches work on the closed
        // dispatcher.
        executorScope.close()
        super.onDestroy(owner)
    }

    fun setKeyword(q: String?) {
        keyword = q
        // An empty list means nothing has loaded yet, so it reloads; delivery then applies the new
        // keyword through deliverFiltered.
        if (mediaItems.isEmpty()) {
            reload(true)
            return
        }
        // An empty or null keyword sends the full list without looking at buckets.
        if (TextUtils.isEmpty(q)) {
            listener(mediaItems)
            return
        }
        deliverFiltered()
    }
}
