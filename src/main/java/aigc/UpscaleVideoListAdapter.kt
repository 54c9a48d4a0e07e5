/*
 * Drives the upscale-video order list on top of AigcListHelper, using action 4 and the shared
 * upscale bus key. createAdapter builds an OrderAdapter whose view holders route taps and long
 * presses back here. navigateByStatus maps an order's status to its destination: the player for
 * Success, the countdown for Pending or Processing, and the base helper for anything else.
 */
package aigc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.avatar.AIGCListFragment
import app.avatar.VideoPlayFragment
import app.res.LayoutRes
import app.res.StringRes
import app.ui.FeatureAbstractTools
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.UpScaleVideo
import kotlinx.coroutines.launch

class UpscaleVideoListAdapter(override val fragment: AIGCListFragment) :
    AigcListHelper<UpScaleVideo>(fragment,4, "idStringUpscaleVideo") {
    override fun createAdapter(data: List<UpScaleVideo>): OrderAdapter<UpScaleVideo, UpscaleVideoViewHolder<UpScaleVideo>> {
        // The adapter gets its own mutable copy, not the caller's list.
        val data = data.toMutableList()
        // A finished order navigates straight away. An unfinished one calls
        // freshItemByIdAndGoDetail with its order id, inside a coroutine tied to the fragment's
        // lifecycle.
        fun onItemClick(pack: UpScaleVideo) {
            if (pack.isOrderDone) {
                navigateByStatus(pack)
            } else {
                fragment.lifecycleScope.launch {
                    freshItemByIdAndGoDetail(orderId = pack.orderId)
                }
            }
        }


        val adapter = object :
            OrderAdapter<UpScaleVideo, UpscaleVideoViewHolder<UpScaleVideo>>(data, this) {
            override fun bindPack(
                holder: UpscaleVideoViewHolder<UpScaleVideo>,
                pack: UpScaleVideo,
                i: Int,
            ) {
                // The cover comes from the order's result, so an order with no result binds a null
                // cover URL.
                holder.bind(pack, pack.result?.cover)
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                i: Int,
            ): UpscaleVideoViewHolder<UpScaleVideo> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutRes.U, parent, false)
                // A tap goes to onItemClick; a long press passes the order and its adapter
                // position to openOrderIfDone.
                return UpscaleVideoViewHolder(background, view, onItemClick = {
                    onItemClick(it)
                }) { pack, pos ->
                    openOrderIfDone(pack, pos)
                }
            }
        }

        return adapter
    }

    override val repository: FeatureAbstractTools<UpScaleVideo> =
        FeatureAbstractTools.UpscaleVideo

    override fun navigateByStatus(pack: UpScaleVideo) {
        when (pack.status) {
            OrderStatus.Success -> fragment.goToFragment(
                VideoPlayFragment::class.java,
                Bundle().apply {
                    // The order id is copied onto the result object before it is handed to the
                    // player.
                    putParcelable("video",pack.result.also { it.orderId = pack.orderId })
                    putInt("pickPhotoAction",4)
                }
            )
            // Pending and Processing orders open the countdown with the same "pack" and
            // pickPhotoAction extras the presenter sends after submitting.
            OrderStatus.Pending, OrderStatus.Processing -> fragment.goToFragment(
                OrderCountDownFragment::class.java, Bundle().apply {
                    putParcelable("pack", pack)
                    putInt("pickPhotoAction",4)
                })
            else -> super.navigateByStatus(pack)
        }
    }
    override fun bindHeaderViews(titleView: TextView, btn: TextView, desc: TextView, view: View) {
        desc.visibility = View.GONE
        titleView.setText(StringRes.P1)
        btn.setText(StringRes.B0)
    }
}
