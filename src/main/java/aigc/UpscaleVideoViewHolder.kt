/*
 * Binds one order row in the upscale list: the order number as title, a badge shown only for
 * failed orders, and a rounded cover loaded with Glide. The bound order is kept in item, so the
 * click and long-click handlers registered in init report that order to the callbacks supplied by
 * the adapter.
 */
package aigc

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import app.ui.createPlainRoundedDrawable
import app.ui.roundCorners
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.StructuredOrder

class UpscaleVideoViewHolder<T : StructuredOrder>(
    drawable: Drawable,
    itemView: View,
    private val onItemClick: (T) -> Unit,
    private val longClickListener: (T, Int) -> Unit,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

    private val coverView: ImageView = itemView.findViewById(ViewIds.M0)
    private val titleView: TextView = itemView.findViewById(ViewIds.s1)
    private val statusView: TextView = itemView.findViewById(ViewIds.n1)
    /**
     * Stays null until bind; a click before then is ignored.
     */
    private var item: T? = null

    init {
        // The supplied drawable is drawn as a foreground overlay on top of the loaded cover.
        coverView.foreground = drawable
        itemView.setOnClickListener(this@UpscaleVideoViewHolder)
        itemView.setOnLongClickListener(this@UpscaleVideoViewHolder)
    }

    fun bind(p: T, coverUrl: String?) {
        item = p

        titleView.text = p.orderSn

        // Only failed orders show the status badge.
        statusView.visibility = if (p.status == OrderStatus.Failure) {
            statusView.background = createPlainRoundedDrawable()
            View.VISIBLE
        } else {
            View.GONE
        }

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and DATA caches the original
        // downloaded data rather than the transformed image.
        Glide.with(coverView)
            .load(coverUrl)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .roundCorners(20f)
            .into(coverView)
    }

    override fun onClick(view: View?) {
        val order = item ?: return
        onItemClick(order)
    }

    override fun onLongClick(view: View?): Boolean {
        // The long press is always reported as consumed, even when no order is bound yet.
        item?.let { longClickListener(it, absoluteAdapterPosition) }
        return true
    }
}
