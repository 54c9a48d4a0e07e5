/*
 * Shows one feature's list of AI generation orders (avatar by default, or AI fashion or instant AI
 * background) and opens the right screen for an order based on its status. onViewCreated gets the
 * list from ServiceLocator or fetches it, builds AvatarAdapter, and then opens the order named by
 * the "id" argument. A FlowBus subscription keyed by the feature code inserts new orders or
 * refreshes existing ones. Each bound row registers its unfinished order with the adapter's
 * AvatarLikeOrderSynchronizer, whose callback is freshStatus, so status changes are written back
 * into the shared items list. sourceIntent is set in onViewCreated, and the holders and adapter
 * read it, so they must be created after that.
 */
package app.avatar

import app.pickaction.busKey
import com.jalsario.soreal.trackAigcStep
import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.arcsoft.perfect365.common.ServiceLocator
import com.arcsoft.perfect365.tools.FlowBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.avatar.OrderStatus
import com.jalsario.soreal.beans.AvatarLikePack
import com.jalsario.soreal.beans.AvatarPack
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.trackEvent
import com.jalsario.soreal.tools.showCreateAigcIntroDialog
import com.jalsario.soreal.tools.showDeleteOrderDialog
import app.analytics.AnalyticsTracker
import app.log.EventLogger
import app.payment.clickGenerateEvent
import app.payment.keyForType
import app.pickphoto.PickPhotoFragment
import app.pickphoto.getPickPhotoAction
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.AvatarLikeOrderSynchronizer
import app.ui.ClickDebouncer
import app.ui.createPlainRoundedDrawable
import app.ui.getAvatarLikeDetailById
import app.ui.getAvatarLikeOrderList
import app.ui.getOrderPurchasedCountKey
import app.ui.setRoundedCorners
import app.ui3.MmkvStore
import app.ui3.createGradientDrawable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class AvatarListFragment : RecyclerListFragment() {
    /**
     * Set once in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException,
     * and this includes building a holder or adapter.
     */
    private lateinit var sourceIntent: AiFeature

    /**
     * Uses orderId when it is given; otherwise it parses orderSn as a Long, and it returns quietly
     * when both are null. A non-numeric orderSn throws NumberFormatException, which the generic
     * catch below prints and swallows. After a successful fetch, the matching row is refreshed
     * before navigating, so the list is current when the user comes back.
     */
    private suspend fun freshItemByIdAndGoToDetail(orderSn: String?, orderId: Long?) {
        try {
            val oid = orderId ?: (orderSn?.toLong() ?: return)
            val context = this.requireContext()
            // The loading dialog is dismissed in finally, so it closes even when the fetch throws
            // or the coroutine is cancelled.
            val dlg = getModuleDependency()?.createDialog(context)
            dlg?.show()
            val pack = try {
                getAvatarLikeDetailById(oid, sourceIntent.code)
            } finally {
                dlg?.dismiss()
            }
            // A null result means the order was not found or could not be loaded, so nothing is
            // updated or opened.
            if (pack != null) {
                adapter?.freshStatus(pack)
                this.openPackDetail(pack)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openPackDetail(pack: AvatarLikePack) {
        // Pending and Processing orders open the commit screen, Success opens the pack detail, and
        // both get the pack and feature code. Failure opens CloseButtonFragment with an empty
        // bundle. Any other status does nothing.
        when (pack.status) {
            OrderStatus.Pending, OrderStatus.Processing -> {
                val bundle = Bundle()
                bundle.putParcelable("pack", pack)
                bundle.putInt("pickPhotoAction", sourceIntent.code)
                goToFragment(AvatarCreateCommitFragment::class.java, bundle)
            }

            OrderStatus.Failure -> {
                goToFragment(CloseButtonFragment::class.java, Bundle())
            }

            OrderStatus.Success -> {
                val bundle = Bundle()
                bundle.putParcelable("pack", pack)
                bundle.putInt("pickPhotoAction", sourceIntent.code)
                goToFragment(AvatarPackDetailFragment::class.java, bundle)
            }

            else -> {

            }
        }
    }

    /**
     * Receives orders posted on this feature's FlowBus channel.
     */
    private fun updatePackStatue(avatarLikePack: AvatarLikePack) {
        // Scrolling to position 0 keeps an inserted top row in view.
        recyclerView.scrollToPosition(0)
        // An order already listed, at any row, is refreshed in place (freshStatus changes it only
        // when its status differs). Only an order not yet listed is inserted as a new top row.
        if (adapter?.items?.any { it.orderId == avatarLikePack.orderId } == true) {
            // While the list is still loading, adapter is null and both branches do nothing, so
            // events that arrive then are dropped.
            adapter?.freshStatus(avatarLikePack)
        } else {
            adapter?.insertPackAtTop(avatarLikePack)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passed on as an order serial after the list loads. When it is absent, no detail opens.
        val paramPackId = arguments?.getString("id")
        sourceIntent = arguments?.getPickPhotoAction() ?: AiFeature.Avatar
        val tvTitle = ThemeHelper.styleTitle(view, isLightStatusBar())
        lifecycleScope.launch {
            // A list stored under "ai.dest.fragment" is used first. The network fetch runs only
            // when that lookup gives null.
            var packs = ServiceLocator.remove<List<AvatarLikePack>>("ai.dest.fragment")
            if (packs == null) {
                packs = getAvatarLikeOrderList(this@AvatarListFragment.requireContext(), sourceIntent)
            }
            // When the fetch fails, a message is logged and the activity is finished; the adapter
            // is never created.
            if (packs == null) {
                EventLogger.getInstance().log(StringRes.load_failed)
                this@AvatarListFragment.finishActivity()
                return@launch
            }
            // The adapter field is assigned here, inside also. Until then, every adapter?. call
            // elsewhere does nothing.
            recyclerView.adapter = AvatarAdapter(packs.toMutableList()).also { adapter = it }
            // Runs only after the adapter exists, so freshStatus can update the matching row.
            freshItemByIdAndGoToDetail(paramPackId, null)
        }
        // Each feature listens on its own bus key. Observation follows the view's lifecycle, not
        // the fragment's.
        FlowBus.getBus<AvatarLikePack>(busKey(sourceIntent.code)).observe(
            viewLifecycleOwner.lifecycle
        ) {
            this@AvatarListFragment.updatePackStatue(it)
        }

        // The Avatar feature keeps the title set by ThemeHelper.styleTitle.
        if (sourceIntent == AiFeature.AiFashion) {
            tvTitle.setText(StringRes.ai_fashion)
        } else if (sourceIntent == AiFeature.InstantAiBackground) {
            tvTitle.setText(StringRes.instant_ai_background)
            tvTitle.setTextSize(15f)
        }

        view.findViewById<TextView>(ViewIds.btn_create).setText(StringRes.create_new)
        view.findViewById<TextView>(ViewIds.tv_description).setText(
            if (sourceIntent == AiFeature.InstantAiBackground)
                StringRes.instant_ai_background_desc
            else if (sourceIntent == AiFeature.AiFashion)
                StringRes.ai_fashion_desc
            else
                StringRes.avatar_desc
        )
    }

    /**
     * A deep link's "id" query parameter is treated as the order serial, the same as the "id"
     * argument.
     */
    override fun onUriReceived(uri: Uri) {
        lifecycleScope.launch {
            freshItemByIdAndGoToDetail(uri.getQueryParameter("id"), null)
        }
    }

    override fun onClick(v: View?) {
        // Clicks rejected by ClickDebouncer are ignored before any tracking or navigation happens.
        if (!ClickDebouncer.allowClick(v)) return

        if (v?.id == ViewIds.btn_create) {
            trackEvent(clickGenerateEvent(keyForType(sourceIntent)))
            trackAigcStep(sourceIntent.code, "step", "start")
            // After the intro dialog, AiFashion goes to AvatarCreateIntro2Fragment and
            // InstantAiBackground goes to PickPhotoFragment, each carrying the feature code.
            // Avatar goes to AvatarIntroFragment with no bundle.
            showCreateAigcIntroDialog(childFragmentManager, sourceIntent.code) {
                if (sourceIntent == AiFeature.AiFashion) {
                    startFragmentWithBundle(v.context, AvatarCreateIntro2Fragment::class.java,
                        Bundle().also { it.putInt("pickPhotoAction", sourceIntent.code) }
                    )
                } else if (sourceIntent == AiFeature.InstantAiBackground) {
                    startFragmentWithBundle(v.context, PickPhotoFragment::class.java,
                        Bundle().also { it.putInt("pickPhotoAction", sourceIntent.code) }
                    )
                } else {
                    goToFragment(AvatarIntroFragment::class.java)
                }
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Stays null until the order list has loaded in onViewCreated.
     */
    private var adapter: AvatarAdapter? = null

    /**
     * background becomes the cover's foreground and gradientDrawable becomes the status tag's
     * background. The adapter passes its pending and done drawables in that order.
     */
    inner class AvatarHolder(
        background: Drawable, gradientDrawable: Drawable, itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var packTracker: AvatarLikeOrderSynchronizer? = null
        private val ivImages = arrayOf(
            itemView.findViewById<ImageView>(ViewIds.iv_thumb1),
            itemView.findViewById<ImageView>(ViewIds.iv_thumb2),
            itemView.findViewById<ImageView>(ViewIds.iv_thumb3)
        )
        private val tvState = itemView.findViewById<TextView>(ViewIds.tv_state)
        private val tvNum = itemView.findViewById<TextView>(ViewIds.tv_order_num)
        private val tvCount = itemView.findViewById<TextView>(ViewIds.tv_count)
        private val tvError = itemView.findViewById<TextView>(ViewIds.tv_error)
        init {
            // The status tag is only shown for the Avatar feature, where tapping it starts the
            // restyle flow in onClick.
            if (sourceIntent == AiFeature.Avatar) {
                tvState.background = gradientDrawable
                tvState.setOnClickListener(this)
            } else {
                tvState.visibility = View.GONE
            }
            val cover: View = itemView.findViewById(ViewIds.view_cover)
            cover.foreground = background
            cover.setRoundedCorners(20f)
            itemView.setOnClickListener(this)
            // Only finished orders offer deletion. The event is always consumed, even when no pack
            // is bound yet.
            itemView.setOnLongClickListener {
                val pack = pack ?: return@setOnLongClickListener true
                if (pack.isOrderDone()) {
                    showDeleteOrderDialog(this@AvatarListFragment, pack) {
                        // The position is read when the user confirms. removeItem ignores
                        // NO_POSITION (-1) and any other out-of-range index.
                        adapter?.removeItem(absoluteAdapterPosition)
                        // Once the last row is deleted, the feature's purchased count under
                        // "aiOrderInfo" goes back to 0.
                        if (adapter?.items?.size == 0)
                            MmkvStore.putInt("aiOrderInfo", getOrderPurchasedCountKey(sourceIntent), 0)
                    }
                }
                true
            }
        }

        private var pack: AvatarLikePack? = null

        @SuppressLint("CheckResult")
        fun bind(pack: AvatarLikePack, t: AvatarLikeOrderSynchronizer?) {
            this.pack = pack
            this.packTracker = t
            tvNum.text = pack.orderSn
            tvCount.text = if (sourceIntent == AiFeature.AiFashion)
                "${pack.imagesCount} ${getString(StringRes.ai_fashion)}"
            else if (sourceIntent == AiFeature.InstantAiBackground)
                "${pack.imagesCount} ${getString(StringRes.instant_ai_background)}"
            else
                itemView.context.getString(StringRes.avatar_images_count,pack.imagesCount)

            if (pack is AvatarPack) {
                // 结果没有model了， 也不在显示标签
                tvState.visibility = if (pack.status == OrderStatus.Success && pack.model?.isValidate() == true) View.VISIBLE else View.INVISIBLE
            }

            // Unfinished orders are registered by orderId with the shared synchronizer, which
            // reports their updates to freshStatus. Failed orders get the rounded error badge.
            if (!pack.isOrderDone()) {
                t?.addOrderId(pack.orderId)
            } else if (pack.status == OrderStatus.Failure) {
                tvError.background = createPlainRoundedDrawable()
            }
            tvError.visibility = if (pack.status == OrderStatus.Failure) View.VISIBLE else View.GONE
            val thumbs = pack.thumbs
            // getOrNull gives null for slots past the end of the list, so an order with fewer than
            // three thumbs loads null into its remaining image views.
            ivImages.forEachIndexed { index, imageView ->
                Glide.with(imageView!!).load(thumbs!!.getOrNull(index))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .into(imageView)
            }
        }

        /**
         * Any tap other than on the status tag re-fetches the order and opens its detail screen.
         */
        override fun onClick(v: View?) {
            val pack = pack ?: return
            if (v?.id == ViewIds.tv_state) {
                // Restyling needs the gender, taken from the first tag of the first result's
                // style, plus the model number and every result's style code. If any of these is
                // missing, the handler returns without navigating.
                if (pack !is AvatarPack) return
                val style = pack.imagesResult?.get(0)?.style
                pack.imagesResult ?: return
                val gender = style?.tags?.getOrNull(0) ?: return
                val lastUsedStyleCodes = pack.imagesResult?.mapNotNull { it.style?.styleCode } ?: return
                val bundle = Bundle()
                bundle.putString("gender", gender)
                bundle.putString("keyAvatarModelId", pack.model!!.no)
                bundle.putStringArray("keyLastUsedStyleCodes", lastUsedStyleCodes.toTypedArray())
                goToFragment(AvatarCreateIntro3Fragment::class.java, bundle)
            } else {
                lifecycleScope.launch {
                    freshItemByIdAndGoToDetail(null, pack.orderId)
                }
            }
        }
    }

    /**
     * items is the one list the rows display. Every change to it (freshStatus, insertPackAtTop,
     * removeItem) sends the matching notify call.
     */
    inner class AvatarAdapter(
        val items: MutableList<AvatarLikePack>
    ) : RecyclerView.Adapter<AvatarHolder>() {
        /**
         * Both drawables are built once per adapter and shared by every holder it creates.
         */
        private val pendingBackground = createGradientDrawable {
            colors = intArrayOf(0xCD3A4170.toInt())
            cornerRadius = 20f
            cornerFlags = 15
        }
        private val doneBackground = createGradientDrawable {
            colors = intArrayOf(0xFF8095C3.toInt())
            cornerRadius = 20f
            cornerFlags = 12
        }

        /**
         * One synchronizer serves all rows, and each update it produces goes through freshStatus.
         */
        private val tracker : AvatarLikeOrderSynchronizer = AvatarLikeOrderSynchronizer(
            this@AvatarListFragment,
            sourceIntent.code,
            acton = ::freshStatus
        )

        /**
         * Rows are matched by orderId, and data is copied only when the status differs. For
         * example, if row 2 holds order 7 as Processing and a Success update for order 7 arrives,
         * it is copied into the existing object and row 2 is rebound. An update with the same
         * status is ignored, even if other fields changed. When orderIds repeat, every matching
         * row is updated.
         */
        fun freshStatus(newPack: AvatarLikePack) {
            items.forEachIndexed { index, pack ->
                if (pack.orderId == newPack.orderId &&
                    newPack.status != pack.status
                ) {
                    if (newPack is AvatarPack && pack is AvatarPack) {
                        pack.copyFrom(newPack)
                    } else {
                        pack.copyFrom(newPack)
                    }
                    notifyItemChanged(index)
                }
            }
        }

        /**
         * Existing rows move down by one position. The caller scrolls to position 0 so the new row
         * is visible.
         */
        fun insertPackAtTop(pack: AvatarLikePack) {
            items.add(0, pack)
            notifyItemInserted(0)
        }

        override fun onBindViewHolder(holder: AvatarHolder, position: Int) {
            holder.bind(items[position], tracker)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarHolder {
            return AvatarHolder(
                pendingBackground,
                doneBackground,
                LayoutInflater.from(parent.context).inflate(LayoutRes.item_avatar_pack, parent, false)
            )
        }

        fun removeItem(position: Int) {
            // Guards against stale or NO_POSITION indexes, so a missing row never throws.
            if (position in 0..<items.size) {
                items.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
