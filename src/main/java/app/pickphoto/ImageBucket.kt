package app.pickphoto

/** A media-store folder and its pictures, newest first; the first one is its cover. */
class ImageBucket(val id: String, val name: String, first: ImageItem) {
    val items: ArrayList<ImageItem> = arrayListOf(first)

    val images: List<ImageItem> get() = items

    fun cover(): ImageItem = items[0]
}
