/*
 * Supplies three DiffUtil item callbacks that tell a list adapter which rows are the same entry
 * and whether a matched row must be rebound. Buckets match by id and are rebound when name, image
 * count or cover path differ. Styles and image items always report equal contents, so for them
 * only the identity check affects the list.
 */
package app.ui

import androidx.recyclerview.widget.DiffUtil
import app.pickphoto.ImageBucket
import app.pickphoto.ImageItem
import com.jalsario.soreal.avatar.GenerativeStyles

fun chatItemDiffCallback() = object : DiffUtil.ItemCallback<ImageBucket>() {

    // All three fields must match for the contents to count as equal; a change in any one makes
    // DiffUtil rebind the bucket's row.
    override fun areContentsTheSame(
        oldItem: ImageBucket,
        newItem: ImageBucket
    ): Boolean = (oldItem.name == newItem.name && oldItem.images.size == newItem.images.size && (oldItem.cover().path == newItem.cover().path))

    override fun areItemsTheSame(
        oldItem: ImageBucket,
        newItem: ImageBucket
    ): Boolean = oldItem.id == newItem.id
}

fun styleDiffCallback() = object : DiffUtil.ItemCallback<GenerativeStyles>() {
    override fun areContentsTheSame(oldItem: GenerativeStyles, newItem: GenerativeStyles): Boolean {
        return true
    }

    override fun areItemsTheSame(oldItem: GenerativeStyles, newItem: GenerativeStyles): Boolean {
        // Only two GenerativeFill entries can be the same item, matched by code; any other pair of
        // styles is treated as two different items.
        return if (oldItem is GenerativeStyles.GenerativeFill && newItem is GenerativeStyles.GenerativeFill) {
            oldItem.code == newItem.code
        } else {
            false
        }
    }
}

fun itemDiffCallback() = object : DiffUtil.ItemCallback<ImageItem>() {
    override fun areContentsTheSame(oldItem: ImageItem, newItem: ImageItem): Boolean {
        return true
    }

    override fun areItemsTheSame(oldItem: ImageItem, newItem: ImageItem): Boolean {
        // Identity is the file path, so two items with the same path count as one row.
        return oldItem.path == newItem.path
    }
}
