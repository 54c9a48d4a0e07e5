package app.pickphoto

/**
 * Told which album was picked in the album list; null when none was.
 */
interface BucketSelectListener {
    fun onBucketSelected(bucket: ImageBucket?)
}
