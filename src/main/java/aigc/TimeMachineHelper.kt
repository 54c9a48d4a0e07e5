/*
 * Supplies the time-machine settings OrderCountDown works with: bus key, repository, title and
 * action strings, target fragment class and view binding. The TimeMachine comes from the "pack"
 * argument at construction. A dispatched order is first emitted on the FlowBus under busKey. If
 * the order's first result has a first video, VideoPlayFragment opens with it and the hosting
 * activity finishes.
 */
package aigc

import android.os.Build
import android.os.Bundle
import android.view.View
import android.os.Parcelable
import android.widget.TextView
import app.avatar.AIGCListFragment
import app.avatar.VideoPlayFragment
import app.ui.BaseFragment
import app.ui.FeatureAbstractTools
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.R
import com.jalsario.soreal.avatar.VideoPlayBean
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView
import com.jalsario.soreal.beans.TimeMachine

class TimeMachineHelper(argument: Bundle): OrderCountDown<TimeMachine> {

    private val idKey = "idStringTimeMachine"
    private val timeMachine: TimeMachine
    private val pageType = FeatureAbstractTools.TimeMachine

    init {
        // From TIRAMISU on, the typed getParcelable is used; older versions cast the result
        // instead. The !! makes construction throw when "pack" is missing or is not a TimeMachine.
        timeMachine = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            argument.getParcelable("pack", TimeMachine::class.java)
        } else {
            argument.getParcelable<Parcelable>("pack") as? TimeMachine
        })!!
    }

    override val busKey
        get () = idKey

    override val orderRepository
        get() = pageType

    override suspend fun dispatchOrder(fragment: BaseFragment, order: TimeMachine) {

        FlowBus.getBus<TimeMachine>(busKey).emit(order)

        // If the order has no result or video, only the bus emit happens and the screen stays
        // open.
        order.result.getOrNull(0)?.video?.getOrNull(0)?.toVideoPlayBean(order.orderId)?.let { videoPlayBean: VideoPlayBean ->
            Bundle().also { videoBundle ->
                videoBundle.putInt("pickPhotoAction", com.jalsario.soreal.AiFeature.TimeMachine2.code)
                videoBundle.putParcelable("video", videoPlayBean)

                fragment.goToFragment(VideoPlayFragment::class.java, videoBundle)
                fragment.activity?.finish()
            }
        }
    }

    override val titleRes: Int
        get() = R.string.D0
    override val actionTextRes: Int
        get() = R.string.G1
    override val fragmentClass: Class<out BaseFragment>
        get() = AIGCListFragment::class.java

    override fun bindViews(indicator: CountDownGradientProgressView, title: TextView, desc: TextView, fragment: BaseFragment) {
        OrderCountDown.OrderCountDownDefaults.showCountDown(this, fragment, title, indicator, timeMachine)
        desc.visibility = View.VISIBLE
        desc.setText(R.string.C0)
    }
}
