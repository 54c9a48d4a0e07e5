/*
 * Receives the tapped album; BucketPopupWindow installs one that forwards it to its
 * BucketSelectListener.
 */
package app.pickphoto

interface CardClickListener {
    fun onItemClick(bucket: ImageBucket)
}
