/*
 * Shows three point-pack choices for a creation flow, lets the user pick one, and on purchase
 * looks up the pack's price, then opens either a commit screen or a checkout screen. onViewCreated
 * reads the arguments and binds the pack views. onClick changes the selection or starts the
 * purchase. Both share pickAction, styleCount, selectedItemIndex and skuItemViews, which are set
 * during binding and read on each click.
 */
package app.avatar

import com.jalsario.soreal.trackAigcStep
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.BaseFragment
import app.ui.createGradientToggleDrawable
import app.ui.getSkuPrice
import com.jalsario.soreal.avatar.widgets.StyledSkuItemView
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.widgets.GarreTecCountShowView
import kotlinx.coroutines.launch
import app.log.EventLogger
import app.analytics.AnalyticsTracker

class AvatarCreateIntro5Fragment : BaseFragment(LayoutRes.fragmentAvatarCreateIntro5) {

    private lateinit var garreTecCountShowView: GarreTecCountShowView

    private lateinit var purchaseBtn: TextView
    /**
     * Read from the "pickPhotoAction" argument, defaulting to 0. Only 1 and 3 get their own
     * counts, texts and sku strings; any other value is handled like 0, though only 0 itself shows
     * the step text.
     */
    private var pickAction: Int = 0

    /**
     * One slot per pack view, at the same index as its count in bindSkuItems. Slots stay null
     * until binding fills them.
     */
    private val skuItemViews = arrayOfNulls<StyledSkuItemView>(3)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        garreTecCountShowView = view.findViewById(ViewIds.garreTecCountShowView)
        garreTecCountShowView.observeLifecycle(viewLifecycleOwner)
        garreTecCountShowView.setOnClickListener(this)
        view.findViewById<View>(ViewIds.btnBack).setOnClickListener(this)

        pickAction = arguments?.getInt("pickPhotoAction", 0) ?: 0
        if (pickAction == 0) {
            ThemeHelper.setStepText(view, 5)
        }

        // Must be assigned before bindSkuItems, which enables this button when it reaches
        // skuItem2.
        purchaseBtn = view.findViewById(ViewIds.purchaseBtn)
        purchaseBtn.background = createGradientToggleDrawable()
        purchaseBtn.setOnClickListener(this)

        // Set before bindSkuItems because each pack view's bind call uses it. With no "styleCodes"
        // list it stays 1.
        styleCount = arguments?.getStringArrayList("styleCodes")?.size ?: 1
        bindSkuItems(view, ViewIds.skuItem1, ViewIds.skuItem2, ViewIds.skuItem3)

        trackAigcStep(pickAction, "step", "select_pack")

        // Only actions 1 and 3 replace the heading text; other actions keep the layout's default.
        val actionTextRes = when (pickAction) {
            1 -> StringRes.aiFashion
            3 -> StringRes.aiBackground
            else -> null
        }
        if (actionTextRes != null) {
            view.findViewById<TextView>(ViewIds.selectPackText).text =
                getString(StringRes.selectPackFormat, getString(actionTextRes))
        }
    }

    /**
     * Ids are matched to counts by position, so the call must pass at most three ids, matching the
     * sizes of counts and skuItemViews.
     */
    private fun bindSkuItems(view: View, vararg skuItemIds: Int) {
        // Point packs offered for each pick action
        val counts = when (pickAction) {
            // For example, action 1 gives skuItem1 10, skuItem2 20 and skuItem3 40, while action 0
            // gives 50, 100 and 200.
            1, 3 -> intArrayOf(10, 20, 40)
            else -> intArrayOf(50, 100, 200)
        }
        for ((index, skuItemId) in skuItemIds.withIndex()) {
            val skuItemView = view.findViewById<StyledSkuItemView>(skuItemId)
            skuItemView.count = counts[index]
            skuItemView.bind(requireContext(), styleCount, pickAction == 0)
            // skuItem2 starts selected, so selectedItemIndex becomes 1 and purchase is enabled
            // before any tap. The other items are drawn unchosen.
            val isSelect = skuItemId == ViewIds.skuItem2
            if (isSelect) {
                purchaseBtn.isEnabled = true
                selectedItemIndex = index
            }
            skuItemView.backgroundView.setChosen(isSelect)
            skuItemViews[index] = skuItemView
            skuItemView.setOnClickListener(this)
        }
    }

    private var styleCount = 1
    /**
     * Stays -1 until binding reaches skuItem2, then tracks the tapped pack.
     */
    private var selectedItemIndex = -1

    override fun onClick(view: View?) {
        val id = view?.id
        when {
            id == ViewIds.btnBack -> {
                finishActivity()
            }

            id == ViewIds.garreTecCountShowView -> {
                val context = requireContext()
                // Opens the points screen in its own activity, passing the
                // "keyIsStartActivityForResult" flag in its arguments.
                context.startActivity(
                    createFragmentIntent(
                        context,
                        GarreTecFragment::class.java, Bundle().apply { putBoolean("keyIsStartActivityForResult", true) }
                    )
                )
            }

            id == ViewIds.skuItem1 || id == ViewIds.skuItem2 || id == ViewIds.skuItem3 -> {
                // Views are compared by reference: the tapped one becomes chosen and its index is
                // stored, and all others are cleared.
                for (i in skuItemViews.indices) {
                    val skuItemView = skuItemViews[i]
                    if (skuItemView == view) {
                        selectedItemIndex = i
                    }
                    skuItemView?.backgroundView?.setChosen(skuItemView == view)
                }
                purchaseBtn.isEnabled = true
            }

            id == ViewIds.purchaseBtn -> {
                val selectedSkuItemView = skuItemViews[selectedItemIndex] ?: return
                val count = selectedSkuItemView.count
                // buyNow
                lifecycleScope.launch {
                    val context = view.context
                    val dialog: Dialog? = getModuleDependency()?.createDialog(context)
                    dialog?.show()
                    var total = 0

                    val skuType = when (pickAction) {
                        1 -> "aiFashion"
                        3 -> "AIBackground"
                        else -> "avatar"
                    }
                    val skuPrice = getSkuPrice(skuType, count)
                    // Null when getSkuPrice returns null, which logs a failure and leaves the user
                    // here. Otherwise true when balance covers the total: with total 30, a balance
                    // of 50 goes to commit and 20 goes to checkout.
                    val hasPayedGarreTec = skuPrice?.run {
                        total = this.total
                        balance >= this.total
                    }
                    if (hasPayedGarreTec == null) {
                        EventLogger.getInstance().log(StringRes.requestFailed)
                    } else {
                        trackAigcStep(pickAction, "step", "pay")
                        if (pickAction == 1) {
                            AnalyticsTracker.getInstance().trackEvent(
                                "ai_fashion_pack_select_pack",
                                "click",
                                count.toString()
                            )
                        }

                        val hasPayedGarreTecCls =
                            if (hasPayedGarreTec) AvatarCreateCommitFragment::class.java
                            else GarreTecCheckoutFragment::class.java
                        // The fragment's own arguments bundle is changed in place and passed on,
                        // with the cost and a checkout sku id chosen by action. If arguments is
                        // null, null is passed and nothing is added.
                        goToFragment(
                            hasPayedGarreTecCls,
                            arguments?.also {
                                it.putInt("keySkuCostGarreTec", total)
                                it.putString(
                                    "skuIdKeyForCheckout",
                                    when (pickAction) {
                                        1 -> "skuIdAiFashion"
                                        3 -> "skuIdInstanceAiBackground"
                                        else -> "avatar"
                                    }
                                )
                            }
                        )
                    }
                    dialog?.dismiss()
                }
            }
        }
    }
}
