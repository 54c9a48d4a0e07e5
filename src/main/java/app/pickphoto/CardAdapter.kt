/*
 * Shows image buckets in a RecyclerView list, one card per bucket with its name, its item count
 * and a cover loaded by Glide, and reports taps on a card to clickListener. The first list is
 * submitted on construction, and later lists go through updateItems, both diffed by
 * chatItemDiffCallback. On a click the view holder looks up its bucket by adapter position, so the
 * listener gets the bucket currently shown in that row.
 */
package app.pickphoto

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.chatItemDiffCallback
import com.SelneTix.tools.ScreenUtils
import com.bumptech.glide.Glide

class CardAdapter(
    list: List<ImageBucket>,
    isVideo: Boolean
) : ListAdapter<ImageBucket, CardAdapter.CardViewHolder>(chatItemDiffCallback()) {

    /**
     * One third of the screen width, so 1080 px gives 360. Glide's single-size override then
     * decodes each cover at 360 by 360.
     */
    private val itemWidth: Int = ScreenUtils.getScreenWidth() / 3
    /**
     * Chosen once from isVideo, and the format receives the bucket's item count.
     */
    private var itemCountFormatRes: Int = if (isVideo) StringRes.videoCountFormat else StringRes.photoCountFormat
    @JvmField
    var clickListener: CardClickListener? = null

    init {
        submitList(list)
    }

    fun getItemAt(position: Int): ImageBucket = getItem(position)

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = getItemAt(position)
        holder.title.text = item.name
        holder.count.text = holder.count.context.getString(itemCountFormatRes, item.items.size)
        Glide.with(holder.itemView)
            .load(item.cover().path)
            .placeholder(DrawableRes.imagePlaceholder)
            .error(DrawableRes.imageError)
            .override(itemWidth)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.thumbnail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.itemCard, parent, false)
        return CardViewHolder(root)
    }

    fun updateItems(list: List<ImageBucket>) {
        submitList(list)
    }

    inner class CardViewHolder(
        rootView: View
    ) : RecyclerView.ViewHolder(rootView) {

        private val thumbnailView: ImageView = rootView.findViewById(ViewIds.thumbnail)
        private val titleView: TextView = rootView.findViewById(ViewIds.title)
        private val countView: TextView = rootView.findViewById(ViewIds.count)

        val thumbnail: ImageView get() = thumbnailView
        val title: TextView get() = titleView
        val count: TextView get() = countView

        init {
            rootView.setOnClickListener { onItemClicked(it) }
        }

        private fun onItemClicked(v: View) {
            val i = absoluteAdapterPosition
            // A holder that is being removed or is not yet laid out has no position, so the click
            // is dropped.
            if (i == RecyclerView.NO_POSITION) return
            // clickListener must be set before any card can be clicked.
            clickListener!!.onItemClick(getItemAt(i))
        }
    }
}
