/*
 * Shows image items as a three-column grid of square Glide thumbnails. Taps on the image, and on
 * the action view when the overlay is enabled, go to an optional ItemClickListener. The cell size
 * and the shared Glide RequestOptions are computed once in init from the screen width, and each
 * view holder reads them back through the adapter's getters. Lists are diffed by itemDiffCallback
 * through the ListAdapter base.
 */
package app.pickphoto

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.ViewIds
import app.ui.itemDiffCallback
import com.SelneTix.tools.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions

class ThumbnailAdapter(
    activity: Context,
    private val showOverlay: Boolean
) : ListAdapter<ImageItem, ThumbnailAdapter.ThumbnailViewHolder>(itemDiffCallback()) {

    /**
     * Edge length in pixels of each square cell, fixed for the adapter's lifetime.
     */
    private val itemSize: Int
    private var listener: ItemClickListener? = null
    private val requestOptions: RequestOptions

    init {
        val marginPx = DensityUtils.dpToPx(activity, 2.0f)
        // Two 2 dp margins are taken off before the width is split. If dpToPx gives 6 px, a 1080
        // px screen yields (1080 - 12) / 3 = 356, and integer division drops any remainder.
        val totalSpacing = marginPx * 2
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val gridItemSize = (screenWidth - totalSpacing) / 3
        itemSize = gridItemSize
        // Built once and reused for every bind. RGB_565 decodes at two bytes per pixel with no
        // alpha, and an override with one size gives a square target that matches the cell.
        requestOptions = RequestOptions()
            .placeholder(DrawableRes.imagePlaceholder)
            .error(DrawableRes.imageError)
            .format(DecodeFormat.PREFER_RGB_565)
            .override(gridItemSize)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    }

    fun getItemAt(index: Int): ImageItem = getItem(index)

    fun getListener(): ItemClickListener? = listener

    fun getItemSize(): Int = itemSize

    fun getRequestOptions(): RequestOptions = requestOptions

    fun isOverlayEnabled(): Boolean = showOverlay

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.itemThumbnail, parent, false)
        return ThumbnailViewHolder(root)
    }

    fun setOnItemClickListener(clickListener: ItemClickListener) {
        listener = clickListener
    }

    inner class ThumbnailViewHolder(
        private val rootView: View
    ) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

        private val imageView: ImageView = itemView.findViewById(ViewIds.image)

        private val actionView: ImageView = itemView.findViewById(ViewIds.action)

        init {
            // The action view is made visible and clickable only when
            // showOverlay is set. Otherwise it keeps the layout's visibility.
            if (isOverlayEnabled()) {
                actionView.setOnClickListener(this)
                actionView.setVisibility(View.VISIBLE)
            }
            imageView.setOnClickListener(this)
            // Fixes every cell to itemSize on both sides, so cells stay square whatever the
            // image's own proportions.
            itemView.setLayoutParams(
                AbsListView.LayoutParams(getItemSize(), getItemSize())
            )
        }

        fun bind(position: Int) {
            val item = getItemAt(position)
            Glide.with(imageView)
                .load(item.path)
                .apply(getRequestOptions())
                .into(imageView)
        }

        override fun onClick(v: View) {
            val position = absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val item = getItemAt(position)
            // With no listener set the tap is ignored. v tells the listener whether the image or
            // the action view was tapped.
            getListener()?.onItemClick(v, item, position)
        }
    }
}
