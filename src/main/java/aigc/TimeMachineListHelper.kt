/*
 * Supplies the list screen for one order feature: it builds a RecyclerView adapter whose rows show
 * a video thumbnail, fills the header and routes a tapped order by its status. A tap on a finished
 * order goes straight to navigateByStatus. An unfinished one runs freshItemByIdAndGoDetail with
 * the order id in the fragment's lifecycle scope. Successful orders open VideoPlayFragment with
 * the first result video, and pending or processing ones open OrderCountDownFragment with the
 * whole order. Any other status falls back to the base class.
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
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.TimeMachine
import kotlinx.coroutines.launch

class TimeMachineListHelper(
    override val fragment: AIGCListFragment
) : AigcListHelper<TimeMachine>(fragment, AiFeature.TimeMachine2.code, "idStringTimeMachine") {
    /**
     * Always FeatureAbstractTools.TimeMachine; unlike UpscaleListHelper, it does not depend on a
     * constructor argument.
     */
    override val repository: FeatureAbstractTools<TimeMachine> = FeatureAbstractTools.TimeMachine

    override fun createAdapter(data: List<TimeMachine>): OrderAdapter<TimeMachine, UpscaleVideoViewHolder<TimeMachine>> {
        // toMutableList gives the adapter its own copy, so adding or removing rows never changes
        // the caller's list.
        return object : OrderAdapter<TimeMachine, UpscaleVideoViewHolder<TimeMachine>>(data.toMutableList(), this) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpscaleVideoViewHolder<TimeMachine> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(LayoutRes.U, parent, false)
                return UpscaleVideoViewHolder(
                    background,
                    itemView,
                    onItemClick = { pack ->
                        if (pack.isOrderDone) {
                            navigateByStatus(pack)
                        } else {
                            // lifecycleScope cancels this coroutine when the fragment's lifecycle
                            // is destroyed, so a refresh that is still running cannot outlive the
                            // screen.
                            fragment.lifecycleScope.launch {
                                freshItemByIdAndGoDetail(orderId = pack.orderId)
                            }
                        }
                    },
                    longClickListener = this@TimeMachineListHelper::openOrderIfDone
                )
            }

            override fun bindPack(holder: UpscaleVideoViewHolder<TimeMachine>, pack: TimeMachine, i: Int) {
                // Each step is null-safe: a missing or empty result or video list gives a null
                // thumb, which is still passed to bind.
                val video = pack.result?.getOrNull(0)?.video?.getOrNull(0)
                val thumb = video?.thumb
                holder.bind(pack, thumb)
            }
        }
    }

    override fun bindHeaderViews(
        titleView: TextView,
        btn: TextView,
        desc: TextView,
        view: View
    ) {
        // The description is hidden, so only the title and button text are shown.
        desc.visibility = View.GONE
        titleView.setText(StringRes.G1)
        btn.setText(StringRes.B0)
    }

    override fun navigateByStatus(pack: TimeMachine) {
        // The same feature code goes to both destinations under "pickPhotoAction".
        val action = AiFeature.TimeMachine2.code

        when (pack.status) {
            OrderStatus.Success -> {
                val productId = pack.result?.getOrNull(0)?.video?.getOrNull(0)
                // Holds the first video of the first result; without one, a successful order is
                // not opened at all.
                val data = productId ?: return
                val bundle = Bundle().apply {
                    putParcelable("video", data.toVideoPlayBean(pack.orderId))
                    putInt("pickPhotoAction", action)
                }
                fragment.goToFragment(VideoPlayFragment::class.java, bundle)
            }

            // Unfinished orders pass the whole order as a parcelable under "pack" rather than a
            // single video.
            OrderStatus.Processing, OrderStatus.Pending -> {
                val bundle = Bundle().apply {
                    putParcelable("pack", pack)
                    putInt("pickPhotoAction", action)
                }
                fragment.goToFragment(OrderCountDownFragment::class.java, bundle)
            }

            else -> super.navigateByStatus(pack)
        }
    }
}
