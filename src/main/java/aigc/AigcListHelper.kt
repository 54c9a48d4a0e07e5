/*
 * Drives a list screen of AI orders. setupRecyclerView loads orders, taking a list handed over
 * through ServiceLocator or else asking the repository. It then builds the subclass's adapter and
 * may refresh and open the order named in the fragment arguments. FlowBus events update or prepend
 * rows as they arrive, and navigation picks a screen from each order's status, passing photoAction
 * along. The nested OrderAdapter owns the mutable item list that all these paths edit.
 */
package aigc

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarPackDetailFragment
import app.avatar.CloseButtonFragment
import app.log.EventLogger
import app.res.StringRes
import app.ui.BaseFragment
import app.ui.FeatureAbstractTools
import app.ui.getAiFeatureOrderPurchaseCountKey
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import com.arcsoft.perfect365.common.ServiceLocator
import com.arcsoft.perfect365.tools.FlowBus
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.StructuredOrder
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.tools.showDeleteOrderDialog
import kotlinx.coroutines.launch

/**
 * T is the order type; subclasses supply the repository, the header binding and the adapter.
 */
abstract class AigcListHelper<T : StructuredOrder>(
    open val fragment: BaseFragment,
    private val photoAction: Int,
    private val postMessageKey: String,
) {

    /**
     * Stays null until the loading coroutine in setupRecyclerView finishes, so until then every
     * adapter?. call here, FlowBus updates included, does nothing.
     */
    var adapter: OrderAdapter<T, *>? = null

    abstract val repository: FeatureAbstractTools<T>

    abstract fun bindHeaderViews(txtTitle: TextView, txtSubTitle: TextView, txtHint: TextView, vg: View)

    /**
     * Pending and Processing open the countdown screen under key "pack", Success opens the detail
     * screen under "video", Failure opens CloseButtonFragment with no arguments, and any other
     * status stays put.
     */
    open fun navigateByStatus(pack: T) {
        when (pack.status) {
            OrderStatus.Pending, OrderStatus.Processing -> fragment.goToFragment(
                OrderCountDownFragment::class.java,
                Bundle().apply {
                    putParcelable("pack", pack)
                    putInt("pickPhotoAction", photoAction)
                },
            )

            OrderStatus.Success -> fragment.goToFragment(
                AvatarPackDetailFragment::class.java,
                Bundle().apply {
                    putParcelable("video", pack)
                    putInt("pickPhotoAction", photoAction)
                },
            )

            OrderStatus.Failure -> fragment.goToFragment(CloseButtonFragment::class.java, Bundle())
            else -> {}
        }
    }

    /**
     * The handed-over list is removed from ServiceLocator, so it is used once and a later call
     * asks the repository. Null means both sources failed; it comes back only after logging and
     * finishing the activity.
     */
    suspend fun initData(): List<T>? {
        // 优先使用之前已经获取过的 List
        var list = ServiceLocator.remove<List<T>>("ai.dest.fragment")
        if (list == null) {
            val ctx = fragment.requireContext()
            list = repository.requestList(ctx)
        }
        if (list == null) {
            EventLogger.getInstance().logEvent(StringRes.listLoadFailed)
            fragment.finishActivity()
        }
        return list
    }

    fun setupRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        fragment.lifecycleScope.launch {
            val list = initData() ?: return@launch
            adapter = createAdapter(list)
            recyclerView.adapter = adapter
            // Reading "id" only after the adapter is set lets the refreshed order be replaced in
            // the list before navigating.
            val id = fragment.arguments?.getString("id")
            freshItemByIdAndGoDetail(id)
        }
        // Registered at once, outside the coroutine, and tied to the view lifecycle; events
        // arriving before the adapter exists are dropped.
        FlowBus.getBus<T>(postMessageKey)
            .observe(fragment.viewLifecycleOwner.lifecycle) { pack ->
                recyclerView.smoothScrollToPosition(0)
                val first = adapter?.items?.getOrNull(0)
                // An event for the top order updates it in place; any other event is
                // inserted at the top, even if that order is listed lower down.
                if (first != null && first.orderId == pack.orderId) {
                    adapter?.replaceItem(pack)
                } else {
                    adapter?.prependItem(pack)
                }
            }
    }

    abstract fun createAdapter(list: List<T>): OrderAdapter<T, *>

    /**
     * orderId wins over id, so id "42" with no orderId loads order 42, and a non-numeric id throws
     * into the outer catch. The loading dialog is dismissed in finally even when the request
     * fails.
     */
    suspend fun freshItemByIdAndGoDetail(id: String? = null, orderId: Long? = null) {
        try {
            val idLong = (orderId ?: id?.toLong()) ?: return
            val context = fragment.requireContext()
            val loadingDialog = getModuleDependency()?.createDialog(context)
            loadingDialog?.show()

            try {
                val order = loadOrder(idLong)
                // A null from the repository leaves the list and the screen unchanged.
                if (order != null) {
                    adapter?.replaceItem(order)
                    navigateByStatus(order)
                }
            } finally {
                loadingDialog?.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    suspend fun loadOrder(orderId: Long): T? {
        return repository.requestDetail(orderId)
    }

    /**
     * Only finished orders react; confirming deletion removes the row at position, and emptying
     * the list clears the purchase count stored for this photoAction.
     */
    fun openOrderIfDone(order: T, position: Int) {
        if (order.isOrderDone()) {
            showDeleteOrderDialog(fragment, order) {
                adapter?.removeItem(position)
                if (adapter?.items?.isEmpty() == true) {
                    MmkvStore.remove("aiOrderInfo", getAiFeatureOrderPurchaseCountKey(photoAction))
                }
            }
        }
    }

    fun <K : BaseFragment> launchFragment(context: Context, clazz: Class<K>) {
        val bundle = Bundle().apply {
            putInt("pickPhotoAction", photoAction)
        }
        startFragmentWithBundle(context, clazz, bundle)
    }

    abstract class OrderAdapter<T : StructuredOrder, H : RecyclerView.ViewHolder>(
        val items: MutableList<T>,
        listHelper: AigcListHelper<T>,
    ) : RecyclerView.Adapter<H>() {

        val background = createGradientDrawable {
            colors = intArrayOf(0xCD3A4170.toInt())
            cornerRadius = 20f
            cornerFlags = 15
        }

        /**
         * Fed by onBindViewHolder: an order's orderId is added while it is unfinished and removed
         * once it is done.
         */
        private val actionHelper = OrderSynchronizer(listHelper)

        /**
         * Checks every item, so duplicate orderIds all update, and a row changes only when its
         * status differs; Processing at index 3 becoming Success is copied in and index 3 rebound.
         */
        fun replaceItem(newPack: T) {
            items.forEachIndexed { i, pack ->
                if (pack.orderId == newPack.orderId) {
                    if (newPack.status != pack.status) {
                        pack.copyFrom(newPack)
                        notifyItemChanged(i)
                    }
                }
            }
        }

        open fun prependItem(pack: T) {
            items.add(0, pack)
            notifyItemInserted(0)
        }

        open fun removeItem(position: Int) {
            // Out-of-range positions, such as a stale one after an earlier removal, are ignored.
            if (position in items.indices) {
                items.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: H, position: Int) {
            val pack = items.getOrNull(position)
            if (pack != null) {
                bindPack(holder, pack, position)
                if (pack.isOrderDone()) {
                    actionHelper.removePending(pack.orderId)
                } else {
                    actionHelper.addPending(pack.orderId)
                }
            }
        }

        open fun bindPack(holder: H, pack: T, position: Int) {}
    }
}
