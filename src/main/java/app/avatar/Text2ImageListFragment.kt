/*
 * Shows the user's text-to-image orders in the inherited RecyclerView and opens a pack detail
 * screen for a tapped order. The starting list is either one left in ServiceLocator by a previous
 * screen or the result of getText2ImageOrderList, and a null result closes the activity. New
 * orders arrive through a FlowBus event and are added at the top, and a long press deletes an
 * order after a confirmation dialog. If a tapped order's images are missing or lack tokens, its
 * details are first fetched from txt2img/detail before the detail screen opens.
 */
package app.avatar

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.log.EventLogger
import app.payment.clickGenerateEvent
import app.payment.requireKey
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.HttpRequest
import app.ui.getText2ImageOrderList
import app.ui.roundCorners
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import com.arcsoft.perfect365.common.ServiceLocator
import com.arcsoft.perfect365.tools.FlowBus
import com.bumptech.glide.Glide
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.Text2Image
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.trackEvent
import com.jalsario.soreal.tools.showCreateAigcIntroDialog
import com.jalsario.soreal.tools.showDeleteOrderDialogBySn
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken

//文生图列表
class Text2ImageListFragment : RecyclerListFragment() {
    /**
     * Owns the mutable list it displays; prependImage and removeItem change that list and send the
     * matching notify calls, which keeps rows in step with list positions.
     */
    class OrderAdapter(val fragment: BaseFragment, var orders: MutableList<Text2Image>) :
        RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {
        /**
         * Built once per adapter and set as the foreground of every cover image, so all rows share
         * one drawable instance.
         */
        val foreground: GradientDrawable = createGradientDrawable {
            colors = intArrayOf(0xCD3A4170.toInt())
            cornerRadius = 20f
            cornerFlags = 15
        }

        inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val coverView = view.findViewById<ImageView>(ViewIds.orderCover)
            private val orderSnText = view.findViewById<TextView>(ViewIds.orderSn)
            private var item: Text2Image? = null

            init {
                coverView.foreground = foreground
                view.setOnClickListener {
                    val pack = item ?: return@setOnClickListener
                    val images = pack.images
                    //有图片缺少token时先请求详情
                    if (images == null || images.any { it.token.isNullOrEmpty() }) {
                        fragment.lifecycleScope.launch {
                            val context = view.context
                            val dialog =
                                getModuleDependency()?.createDialog(context)
                            dialog?.show()
                            // The loading dialog is dismissed in finally, so it closes even when
                            // the request throws; the exception still leaves the coroutine and the
                            // let block does not run.
                            try {
                                HttpRequest(ApiHeaders.buildUrl("txt2img/detail")).apply {
                                    queryParams["orderId"] = pack.orderId
                                    responseType = Text2ImageTypeToken().type
                                }.request<Text2Image>()
                            } finally {
                                dialog?.dismiss()
                            }.let {
                                // A first value of -1 shows the load-failed message; separately, a
                                // non-null second value is the fetched order, whose images are
                                // copied onto the row's pack so a later tap skips the request when
                                // they all carry tokens, and the fetched order itself goes to the
                                // detail screen.
                                if (it.first == -1) {
                                    EventLogger.getInstance()
                                        .show(StringRes.loadFailed)
                                }
                                it.second?.run {
                                    pack.images = it.second!!.images
                                    context.startActivity(
                                        createFragmentIntent(
                                            context,
                                            Text2ImagePackDetailFragment::class.java,
                                            Bundle().apply { putParcelable("pack", this@run) }
                                        )
                                    )
                                }
                            }
                        }
                        // Returns right after launching, so in this case the detail screen opens
                        // only from the coroutine once the response arrives.
                        return@setOnClickListener
                    }
                    val context = view.context
                    context.startActivity(
                        createFragmentIntent(
                            context,
                            Text2ImagePackDetailFragment::class.java,
                            Bundle().apply { putParcelable("pack", pack) }
                        )
                    )
                }
                view.setOnLongClickListener {
                    item?.let {
                        showDeleteOrderDialogBySn(fragment, it.orderSn, it.orderId) {
                            // removeItem ignores positions outside the list, such as -1 when the
                            // holder is no longer bound.
                            removeItem(absoluteAdapterPosition)
                            // When the last order is deleted, the stored purchased-order count
                            // under aiOrderInfo is reset to 0.
                            if (orders.size == 0) {
                                MmkvStore.putValue(
                                    "aiOrderInfo",
                                    "text2imageOrderPurchasedCount",
                                    0
                                )
                            }
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    true
                }
            }

            fun bind(order: Text2Image) {
                item = order
                orderSnText.text = order.orderSn
                Glide.with(coverView)
                    .load(order.coverUrl)
                    .roundCorners(20f)
                    .into(coverView)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): OrderViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(LayoutRes.itemText2ImageOrder, parent, false)
            return OrderViewHolder(view)
        }

        override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
            holder.bind(orders[position])
        }

        override fun getItemCount(): Int {
            return orders.size
        }

        fun prependImage(image: Text2Image) {
            orders.add(0, image)
            notifyItemInserted(0)
        }

        fun removeItem(position: Int) {
            if (position >= 0 && position < orders.size) {
                orders.removeAt(position)
                notifyItemRemoved(position) // 通知更改
            }
        }
    }

    /**
     * Supplies the reflected Text2Image type that is assigned to responseType for the detail
     * request.
     */
    private class Text2ImageTypeToken : TypeToken<Text2Image>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.actionButton).apply {
            // Points the action button at this class's onClick; clicks on other views fall through
            // to the base handler, which finishes the activity on the back button.
            setOnClickListener(this@Text2ImageListFragment)
            setText(StringRes.actionButtonText)
        }
        view.findViewById<TextView>(ViewIds.descriptionText).setText(StringRes.listDescription)
        ThemeHelper.styleTitle(view, isLightStatusBar()).setText(StringRes.listTitle)

        lifecycleScope.launch {
            // remove takes the list out under its key, so a handed-over list is used once and a
            // recreated view calls getText2ImageOrderList instead.
            val orders =
                ServiceLocator.remove<List<Text2Image>>("ai.dest.fragment")
                    ?: getText2ImageOrderList(requireContext())
            applyStartAdapter(orders)
        }

        FlowBus.getBus<Text2Image>("idStringForText2ImageEvent")
            .observe(viewLifecycleOwner.lifecycle) {
                insertImage(it)
            }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.actionButton -> {
                trackEvent(clickGenerateEvent(requireKey("ai_text_to_image")))
                // Only an explicit non-debug build skips the intro dialog; a debug build, or a
                // missing module dependency where null is not equal to false, shows the dialog
                // first and opens the input screen from its callback.
                if (getModuleDependency()?.isDebugBuild() == false) {
                    goToFragment(Text2ImageInputFragment::class.java, Bundle())
                } else {
                    showCreateAigcIntroDialog(childFragmentManager, AiFeature.Text2image.code) {
                        goToFragment(Text2ImageInputFragment::class.java, Bundle())
                    }
                }
            }

            else -> super.onClick(v)
        }
    }

    /**
     * Stays null until the first list is applied, so insertImage drops events that arrive before
     * loading finishes.
     */
    private var adapter: OrderAdapter? = null

    private fun applyStartAdapter(orders: List<Text2Image>?) {
        // A null list counts as a failed load: a message is shown and the activity closes instead
        // of showing an empty list.
        if (orders == null) {
            EventLogger.getInstance().show(StringRes.loadFailed)
            finishActivity()
            return
        }
        recyclerView.adapter = OrderAdapter(this, orders.toMutableList()).apply {
            adapter = this
        }
    }

    private fun insertImage(image: Text2Image) {
        // Scrolls toward the top, where prependImage puts the new order at index 0.
        recyclerView.smoothScrollToPosition(0)
        adapter?.prependImage(image)
    }

}
