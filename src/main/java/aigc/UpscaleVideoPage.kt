/*
 * Configures the countdown screen for one upscale-video order, taken from the "pack" argument at
 * construction. It shares the upscale bus key with the presenter and the list, and names
 * AIGCListFragment as its fragment class. bindViews hands the countdown to the shared defaults and
 * shows a fixed description.
 */
package aigc

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import app.avatar.AIGCListFragment
import app.res.StringRes
import app.ui.BaseFragment
import app.ui.FeatureAbstractTools
import com.jalsario.soreal.avatar.widgets.CountDownGradientProgressView
import com.jalsario.soreal.beans.UpScaleVideo

/**
 * UpscaleVideoPage — `OrderCountDown<UpScaleVideo>` implementation for upscale-video,
 * built from the order passed in the "pack" argument.
 */
class UpscaleVideoPage(argument: Bundle) : OrderCountDown<UpScaleVideo> {
    override val orderRepository: FeatureAbstractTools<UpScaleVideo> =
        FeatureAbstractTools.UpscaleVideo
    /**
     * Construction throws NullPointerException when "pack" is absent or, before API 33, holds a
     * different parcelable type.
     */
    private val video : UpScaleVideo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        argument.getParcelable("pack", UpScaleVideo::class.java)!!
    } else {
        @Suppress("DEPRECATION")
        val pack = argument.getParcelable<Parcelable>("pack")
        (pack as? UpScaleVideo)!!
    }
    override val busKey: String = "idStringUpscaleVideo"


    override val fragmentClass: Class<out BaseFragment> =
        AIGCListFragment::class.java

    override val titleRes: Int get() = StringRes.D0
    override val actionTextRes: Int get() = StringRes.P1

    override fun bindViews(
        indicator: CountDownGradientProgressView,
        title: TextView,
        desc: TextView,
        fragment: BaseFragment,
    ) {

        // The countdown display is delegated to the shared default helper, which receives this
        // page and the order.
        OrderCountDown.OrderCountDownDefaults.showCountDown(this, fragment, title, indicator, video)
        desc.visibility = View.VISIBLE
        desc.setText(StringRes.C0)
    }
}
