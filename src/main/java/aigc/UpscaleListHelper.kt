/*
 * Lists image orders for a feature chosen by the action argument. The adapter never shows zero
 * rows: with no items it reports one row of an empty view type that binds a fixed image and text.
 * It swaps between that placeholder and real rows through full refreshes. Real rows use the inner
 * UpscaleImageHolder, which shows the order number, a failure badge and a thumbnail. It sends taps
 * and long taps back to the helper's navigateByStatus, freshItemByIdAndGoDetail and
 * openOrderIfDone. Successful orders are handed to moduleDependency's exportVideo.
 */
package aigc

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AIGCListFragment
import app.res.ColorIds
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.FeatureAbstractTools
import app.ui.ImageTextViewHolder2
import app.ui.roundCorners
import app.ui.createPlainRoundedDrawable
import app.ui.createCustomGradientDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.UpscaleImage
import com.jalsario.soreal.moduleDependency
import kotlinx.coroutines.launch

class UpscaleListHelper(
    override val fragment: AIGCListFragment,
    private val action: AiFeature,
    idKey: String
) : AigcListHelper<UpscaleImage>(fragment, action.code, idKey) {
    /**
     * Only UpscaleImage2 selects the UpscaleImage repository; Colorize, like any other action,
     * selects PhotoColorize.
     */
    override val repository: FeatureAbstractTools<UpscaleImage> = if (action == AiFeature.UpscaleImage2) FeatureAbstractTools.UpscaleImage else FeatureAbstractTools.PhotoColorize


    override fun createAdapter(data: List<UpscaleImage>): OrderAdapter<UpscaleImage, RecyclerView.ViewHolder> {
        return object :
            OrderAdapter<UpscaleImage, RecyclerView.ViewHolder>(data.toMutableList(), this) {
            /**
             * The view types are layout resource ids, so onCreateViewHolder can inflate viewType
             * directly.
             */
            private val emptyVT = LayoutRes.Q
            private val layoutId = LayoutRes.T
            /**
             * One placeholder drawable is shared by every holder of this adapter, and its look is
             * fixed by isLightStatusBar() when the adapter is created.
             */
            private val plHolderDrawable= createCustomGradientDrawable(20f,fragment.isLightStatusBar())

            override fun removeItem(index: Int) {
                // Removing the last item leaves the count at 1, because the placeholder takes its
                // place, so the whole list is refreshed. In this branch index is ignored and
                // position 0 is removed.
                if(items.size==1){
                    items.removeAt(0)
                    notifyDataSetChanged()
                }
                else super.removeItem(index)
            }

            override fun prependItem(item: UpscaleImage) {
                // The first insert also keeps the count at 1, with the placeholder row becoming a
                // real row, so a full refresh rebinds it with the new view type.
                if (items.isEmpty()) {
                    items.add(item)
                    notifyDataSetChanged()
                } else {
                    super.prependItem(item)
                }
            }

            // An empty list still shows one placeholder item
            override fun getItemCount() = if (items.isEmpty()) 1 else items.size

            /**
             * For example, with no items, position 0 gets emptyVT; with three items, positions 0
             * to 2 all get layoutId.
             */
            override fun getItemViewType(position: Int) =
                if (items.isEmpty()) emptyVT else layoutId

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false)
                // The placeholder's text colour and size are set once here, not on each bind.
                return if (viewType == emptyVT) ImageTextViewHolder2(
                    itemView,
                    98f,
                    16f
                ).apply {
                    textView.apply {
                        setTextColor(itemView.context.getColor(ColorIds.j))
                        textSize = 15f
                    }
                } else UpscaleImageHolder(background,plHolderDrawable, itemView)
            }

            override fun onBindViewHolder(
                holder: RecyclerView.ViewHolder,
                position: Int
            ) {
                // The base binding runs first, and then the row-specific bind for whichever holder
                // type was created.
                super.onBindViewHolder(holder, position)
                if (holder is UpscaleImageHolder) {
                    // getOrNull skips binding if the position is beyond the current items.
                    items.getOrNull(position)?.let {
                        holder.bind(it)
                    }
                } else if (holder is ImageTextViewHolder2) {
                    holder.bind(
                        imageRes = DrawableRes.O,
                        textRes = StringRes.Z0
                    )
                }

            }
        }
    }

     override fun bindHeaderViews(
        titleView: TextView,
        btn: TextView,
        desc: TextView,
        view: View
    ) {
        desc.visibility=View.GONE
        // The title comes from StringRes.U only for Colorize, and every other action uses
        // StringRes.N1.
        titleView.text = btn.context.getString(
            if (action == AiFeature.Colorize) StringRes.U else StringRes.N1
        )
        btn.setText(StringRes.B1)
    }

    override fun navigateByStatus(pack: UpscaleImage) {
        when (pack.status) {
            OrderStatus.Success -> {
                // If moduleDependency is null, nothing happens. Otherwise the input picture, the
                // first result image, the order id and the feature code are passed on, with null
                // as the fourth argument.
                moduleDependency?.exportVideo(
                    fragment.requireContext(),
                    pack.input.picture,
                    pack.result[0].image,
                    null,
                    pack.orderId,
                    action.code
                )
            }
            // Pending and processing orders return here without navigating and without reaching
            // the base class.
            OrderStatus.Pending, OrderStatus.Processing -> return
            else -> super.navigateByStatus(pack)
        }
    }

    /**
     * This is an inner class so it can reach the helper's navigateByStatus, openOrderIfDone and
     * fragment.
     */
    inner class UpscaleImageHolder(
        bg: Drawable,
        private val plHolderDrawable: Drawable,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
        View.OnLongClickListener {
        private val imageView = itemView.findViewById<ImageView>(ViewIds.M0)
        private val title = itemView.findViewById<TextView>(ViewIds.s1)
        private val status = itemView.findViewById<TextView>(ViewIds.n1)
        /**
         * The last bound item, which the click handlers act on; while it is null, before the first
         * bind, taps are ignored.
         */
        private var current: UpscaleImage? = null

        init {
            itemView.background = bg
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        fun bind(item: UpscaleImage) {
            current = item
            title.text = item.orderSn
            status.apply {
                // The failure badge is shown only for Failure, with a new rounded background on
                // each such bind, and it is hidden for every other status.
                if (item.status == OrderStatus.Failure) {
                    background = createPlainRoundedDrawable()
                    visibility = View.VISIBLE
                } else visibility = View.GONE
            }
            // PREFER_RGB_565 uses two bytes per pixel instead of four and drops alpha. The shared
            // placeholder shows while the first result's thumb loads.
            Glide.with(imageView)
                .load(item.result?.getOrNull(0)?.thumb)
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(plHolderDrawable)
                .roundCorners(15f)
                .into(imageView)
        }

        override fun onClick(v: View) {
            current?.let {
                if (it.isOrderDone) this@UpscaleListHelper.navigateByStatus(it) else
                    fragment.lifecycleScope.launch {
                        freshItemByIdAndGoDetail(orderId = it.orderId)
                    }
            }
        }

        override fun onLongClick(v: View): Boolean {
            current?.let {
                // absoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) while this row is
                // being removed.
                this@UpscaleListHelper.openOrderIfDone(it, absoluteAdapterPosition)
            }
            // Returning true consumes the long press, so no click is also delivered for it.
            return true
        }
    }
}
