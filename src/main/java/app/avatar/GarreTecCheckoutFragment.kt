/*
 * Runs a checkout screen for AI points: it shows the point balance, a horizontal intro carousel,
 * three priced point packs, a purchase button and, for non-VIP users, a subscription panel.
 * onViewCreated reads the fragment arguments, binds the views and asks the module dependency for
 * prices, then updatePrices preselects the largest pack. A purchase click either moves on at once
 * or gets a server token, starts the purchase through the dependency and hands the result to
 * verifyToken, which refreshes the balance and may call navigateNext. selectedIndex, priceMap and
 * purchaseToken are shared across these steps, and the VIP launcher callback resets them after a
 * subscription.
 */
package app.avatar

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.garretec.GarreTecFetcherProvider
import app.res.DrawableRes
import app.res.LayoutRes
import app.res.StringRes
import app.res.ViewIds
import app.ui.ApiHeaders
import app.ui.BaseFragment
import app.ui.EnableViewRunnable
import app.ui.HttpRequest
import app.ui.createGradientToggleDrawable
import app.ui.createTopBottomGradientDrawable
import app.ui.roundCorners
import app.ui3.createGradientDrawable
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.SelneTix.tools.ViewUtils
import com.bumptech.glide.Glide
import com.jalsario.soreal.avatar.PurchaseToken
import com.jalsario.soreal.avatar.widgets.StyledPointItemView
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.getSourceTrackingIntent
import com.jalsario.soreal.tools.dismissWithLifecycle
import com.jalsario.soreal.tools.showBlockingNoticeDialog
import com.jalsario.soreal.widgets.GarreTecCountShowView
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import app.log.EventLogger

class GarreTecCheckoutFragment : BaseFragment(LayoutRes.garreTecCheckout) {
    /**
     * Product ids that are priced and bought; their order matches the three item views, so index 0
     * is the small pack and index 2 the large one.
     */
    private val tokenSkus = arrayOf("ai_tokens_small", "ai_tokens_medium", "ai_tokens_large")
    /**
     * Analytics labels that line up with tokenSkus by index; they are only read when a purchase
     * click is reported.
     */
    private val pointSkus = listOf("50_ai_points", "100_ai_points", "200_ai_points")
    /**
     * bindItemViews fills these slots in small, medium, large order; a slot stays null if its view
     * is missing.
     */
    private val priceItems = arrayOfNulls<StyledPointItemView>(3)
    /**
     * Set once the price request returns a non-null map; the VIP return path reuses it to redraw
     * the prices.
     */
    private var priceMap: Map<String, String>? = null
    private lateinit var pointCountView: GarreTecCountShowView
    private lateinit var purchaseBtn: TextView
    private var styleCount: Int = 1
    /**
     * Index into tokenSkus and priceItems for the chosen pack; -1 means none is chosen, and
     * purchase clicks are ignored while it is -1.
     */
    private var selectedIndex: Int = -1
    private var checkoutSku: String = ""
    /**
     * Server token from tokens/create; it is kept across purchase attempts and cleared only when
     * verification answers true.
     */
    private var purchaseToken: String? = null
    /**
     * When true, navigateNext finishes the activity with RESULT_OK instead of opening the next
     * page.
     */
    private var startForResult: Boolean = false
    private lateinit var vipLauncher: ActivityResultLauncher<Intent>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to false here, to an empty sku below and to a cost of 0.
        startForResult = arguments?.getBoolean("keyIsStartActivityForResult") ?: false
        checkoutSku = arguments?.getString("skuIdKeyForCheckout", "") ?: ""
        view.setBackgroundResource(
            if (isLightStatusBar()) DrawableRes.checkoutBackgroundLight else DrawableRes.checkoutBackgroundDark
        )
        // Ai点余额
        pointCountView = view.findViewById(ViewIds.garreTecCountShow)
        val pointCost = arguments?.getInt("keySkuCostGarreTec", 0) ?: 0
        pointCountView.orderCost = pointCost
        pointCountView.observeLifecycle(viewLifecycleOwner)
        // 关闭按钮
        view.findViewById<View>(ViewIds.close).setOnClickListener(this)
        // 标题
        ThemeHelper.styleTitle(view, isLightStatusBar())
        // 介绍
        val introView = view.findViewById<RecyclerView>(ViewIds.introList)
        introView.setHasFixedSize(true)
        introView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val items = listOf(
            IntroItem("garreTecIntroduce/image1.png", getString(StringRes.introImage1Description)),
            IntroItem("garreTecIntroduce/image2.jpg", getString(StringRes.introImage2Description)),
            IntroItem("garreTecIntroduce/image3.jpg", getString(StringRes.introImage3Description)),
        )
        // For example, if dpToPx gives 303 px for the image width and 69 px for the padding on a
        // 1080 px screen, margin = (1080 - 909 - 138) shr 2 = 8 and padding = 61.
        val imageWidth = DensityUtils.dpToPx(requireContext(), 101f)
        // item左右间距
        val horizontalPadding = DensityUtils.dpToPx(introView.context, 23f)
        // 两边留白 = （屏幕宽 - item宽*3 - 左右间距*2）/ 4
        val margin = (ScreenUtils.screenWidth() - imageWidth * 3 - (horizontalPadding shl 1)) shr 2
        // recyclerView padding
        val padding = horizontalPadding - margin
        // Each item is itemWidth plus the margin on both sides, so with those numbers 2 * 61 + 3 *
        // 319 = 1079 px, which fills the screen width.
        introView.setPadding(padding, 0, padding, 0)
        introView.adapter = IntroAdapter(requireContext(), imageWidth, margin, items)
        // 购买按钮
        val purchaseBtn1 = view.findViewById<TextView>(ViewIds.purchase)
        // Only the textToImage checkout gets its own button label; every other sku keeps the label
        // from the layout.
        if (checkoutSku == "textToImage") {
            purchaseBtn1.setText(StringRes.purchaseTextToImage)
        }
        purchaseBtn1.background = createGradientToggleDrawable()
        this.purchaseBtn = purchaseBtn1
        purchaseBtn1.setOnClickListener(this)
        // StyleCount
        styleCount = arguments?.getStringArrayList("styleCodes")?.size ?: 1
        // 点数item
        bindItemViews(view, ViewIds.pointItemSmall, ViewIds.pointItemMedium, ViewIds.pointItemLarge)
        // A missing dependency counts as non-VIP, so the subscription panel is shown in that case.
        val isVipUser = getModuleDependency()?.isVipUser() == true
        if (!isVipUser) {
            // The launcher is registered only for non-VIP users; the vipButton that launches it is
            // visible only then.
            vipLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // vip返回，更新ai_point
                    lifecycleScope.launch {
                        val garreTec = GarreTecFetcherProvider.getGarreTecFetcher().fetchGarreTec()
                        if (garreTec != null) {
                            val count = garreTec.pointCount
                            pointCountView.updateCount(count, pointCost)
                            // This moves on when the cost is covered, e.g. cost 30 with 50 points,
                            // or when the cost is 0 and any points exist; cost 0 with 0 points
                            // stays on the page.
                            if (pointCost in 1..count || (count > 0 && pointCost == 0)) {
                                // 跳转下一页
                                navigateNext()
                            }
                        }
                    }
                    // After a successful subscription the panel is hidden by rebinding as a VIP
                    // user.
                    bindViews(true, view)
                    priceMap?.let {
                        // selectedIndex is reset so that updatePrices selects the large pack
                        // (index 2) again.
                        selectedIndex = -1
                        updatePrices(it, 2)
                    }
                }
            }
        }
        bindViews(isVipUser, view)
        lifecycleScope.launch {
            // 请求价格
            val dependency = getModuleDependency()
            // Without a dependency no prices can be loaded, so a blocking notice is shown and the
            // coroutine stops.
            if (dependency == null) {
                dismissWithLifecycle(showBlockingNoticeDialog(requireContext()), lifecycle)
                return@launch
            }
            // The dependency's requestPermissions call receives tokenSkus, and its result is used
            // as a map from sku to price text.
            val prices = dependency.requestPermissions(tokenSkus)
            if (prices != null) {
                this@GarreTecCheckoutFragment.priceMap = prices
                // The prices are posted to the view's queue so they are bound after layout; 2
                // preselects the large pack.
                view.post {
                    // 绑定价格
                    updatePrices(prices, 2)
                }
            }
            // An empty map is still stored and bound above, but like null it also raises the
            // blocking notice.
            if (prices.isNullOrEmpty()) {
                dismissWithLifecycle(showBlockingNoticeDialog(requireContext()), lifecycle)
            }
        }
        AnalyticsTracker.get().track("view_get_point_page", mapOf("source" to getSourceName()))
    }

    /**
     * Called after enough points are confirmed; what it does depends on startForResult and
     * checkoutSku.
     */
    private fun navigateNext() {
        if(startForResult){
            // 直接返回，不跳转
            finishWithResult()
            return
        }
        // 跳转到下个页面
        when (checkoutSku) {
            "textToImage" -> {
                // For text-to-image the next page opens only while the balance view reports the
                // cost as within limit.
                if (pointCountView.isWithinLimit()) {
                    goToFragment(Text2ImagePackDetailFragment::class.java)
                }
            }

            "avatar" -> {
                goToFragment(AvatarCreateCommitFragment::class.java, arguments)
            }

            "skuIdInstanceAiBackground", "skuIdAiFashion" -> {
                // Both of these skus open the same commit page with the incoming arguments, as
                // avatar does; skuIdUpscaleVideo and unknown skus do nothing here.
                goToFragment(AvatarCreateCommitFragment::class.java, arguments)
            }
        }
    }

    /**
     * Analytics source label for the checkout sku; unknown skus give an empty string.
     */
    private fun getSourceName(): String {
        return when (checkoutSku) {
            "textToImage" -> "text_to_image"
            "avatar" -> "avatar"
            "skuIdInstanceAiBackground" -> "instanceBackground"
            "skuIdAiFashion" -> "ai_fashion"
            "skuIdUpscaleVideo" -> "upscale_video"
            else -> ""
        }
    }

    private fun finishWithResult() {
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Shows or hides the subscription panel and moves the bottom guideline to fit it: 156 dp with
     * the panel, 84 dp without.
     */
    private fun bindViews(isVipUser: Boolean, contentView: View) {
        // The title and price auto-size within 8–15 sp and 8–11 sp so that each stays on one line.
        val titleView = contentView.findViewById<TextView>(ViewIds.vipTitle).apply {
            maxLines = 1
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 15, 1, TypedValue.COMPLEX_UNIT_SP)
        }
        val detailsView = contentView.findViewById<TextView>(ViewIds.vipDetails)
        val vipIcon = contentView.findViewById<ImageView>(ViewIds.vipIcon)
        // 点击区域
        val viewTouch = contentView.findViewById<View>(ViewIds.vipButton)
        val priceView = contentView.findViewById<TextView>(ViewIds.vipPrice).apply {
            maxLines = 1
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 8, 11, 1, TypedValue.COMPLEX_UNIT_SP)
        }
        ViewUtils.setVisibility(
            if (isVipUser.not()) View.VISIBLE else View.GONE,
            titleView, detailsView, vipIcon, viewTouch, priceView
        )
        val partitioner = contentView.findViewById<Guideline>(ViewIds.bottomGuideline)
        if (isVipUser.not()) {
            // The title is formatted with 100 as its argument.
            titleView.text = getString(StringRes.vipPointsTitle, 100)
            detailsView.setText(StringRes.vipDetails)
            // 按钮的颜色
            viewTouch.background = createGradientDrawable {
                colors = intArrayOf(0xffe7c072.toInt())
                cornerRadius = 8f
                cornerFlags = 15
            }
            viewTouch.setOnClickListener(this)
            partitioner.setGuidelineEnd(DensityUtils.dpToPx(context, 156f))
            // The subscription price loads asynchronously; it shows an empty text when there is no
            // dependency or no price.
            lifecycleScope.launch {
                val dependency = getModuleDependency() ?: run {
                    priceView.text = ""
                    return@launch
                }
                priceView.text = dependency.getSubscriptionPriceText(contentView.context) ?: ""
            }
        } else {
            partitioner.setGuidelineEnd(DensityUtils.dpToPx(context, 84f))
        }
        contentView.requestLayout()
    }

    /**
     * Applies prices to the items and picks selectedId only if nothing is selected yet. On the
     * first call (selectedIndex -1, selectedId 2) items 0 and 1 get tag 0 and are not chosen, and
     * item 2 becomes selected when prices is non-empty.
     */
    private fun updatePrices(prices: Map<String, String>, selectedId: Int) {
        var priceExists = false
        var index = 0
        for (sku in tokenSkus) {
            // index is incremented before the null check, so skipped slots still keep later items
            // aligned with tokenSkus.
            val item = priceItems[index++] ?: continue
            item.priceView.setPrice(prices[sku])
            // The selected tag is set only where this call makes the choice; every other item,
            // including one already selected earlier, is reset to tag 0.
            if (selectedIndex == -1 && (index - 1) == selectedId) {
                selectedIndex = prices.takeIf { it.isNotEmpty() }?.let { index - 1 } ?: -1
                item.tag = StringRes.selectedPointTag
            } else {
                item.tag = 0
            }
            if ((index - 1) == selectedIndex) {
                priceExists = true
            }
            item.backgroundView.setChosen(index - 1 == selectedIndex)
        }
        // The purchase button is enabled only when the selected index matched a bound item.
        purchaseBtn.isEnabled = priceExists
    }

    /**
     * The vararg ids are taken in order, so their position decides which sku each item represents.
     */
    private fun bindItemViews(view: View, vararg ids: Int) {
        ids.forEachIndexed { index, id ->
            priceItems[index] = view.findViewById<StyledPointItemView>(id).apply {
                setOnClickListener(this@GarreTecCheckoutFragment)
            }
        }
    }

    /**
     * productId is the pack chosen at click time, and purchaseToken comes from the purchase
     * callback; the server token in the field is sent as "token".
     */
    private fun verifyToken(productId: String, purchaseToken: String) {
        lifecycleScope.launch {
            val progressDialog = getModuleDependency()?.createDialog(requireContext())?.apply { show() }
            val request = HttpRequest(ApiHeaders.buildUrl("google/purchasetoken/verify"))
            request.queryParams["token"] = this@GarreTecCheckoutFragment.purchaseToken
            request.queryParams["productId"] = productId
            request.queryParams["purchaseToken"] = purchaseToken
            request.queryParams["packageName"] = getModuleDependency()?.getAppVersion() ?: ""
            request.responseType = object : TypeToken<Boolean>() {}.type
            val response = request.request<Boolean>().second
            progressDialog?.dismiss()
            // Only an explicit true clears the server token, so a failed check reuses the same
            // token on the next attempt.
            if (java.lang.Boolean.TRUE == response) {
                // 验证成功后清除token
                this@GarreTecCheckoutFragment.purchaseToken = null
            }
            // 刷新点数
            val myGarreTecSync = GarreTecFetcherProvider.getGarreTecFetcher().getMyGarreTecSync()
            val orderCost = pointCountView.orderCost
            pointCountView.updateCount(myGarreTecSync, orderCost)
            // The balance is refreshed in every case, but the page stays put while the order cost
            // is above the new balance.
            if (orderCost > myGarreTecSync) return@launch
            // 跳转下一页
            if (response == true && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                navigateNext()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.close -> finishActivity()
            ViewIds.pointItemSmall, ViewIds.pointItemMedium, ViewIds.pointItemLarge -> {
                var isSelelected = false
                // The tapped item becomes selected even without a price, but it is drawn as chosen
                // only if its price view has a price; every other item is unchosen.
                priceItems.forEachIndexed { index, it ->
                    if (it == v) {
                        selectedIndex = index
                        isSelelected = it?.priceView?.hasPrice() == true
                    }
                    it?.backgroundView?.setChosen(isSelelected && it == v)
                }
                // The button is enabled when any prices were loaded or the tapped item has a
                // price.
                purchaseBtn.isEnabled = (priceMap?.size ?: 0) > 0 || isSelelected
            }

            ViewIds.purchase -> {
                AnalyticsTracker.get().track("click_point_page_purchase", emptyMap())

                // If the balance view reports the cost as within limit, nothing is bought and the
                // flow moves straight on.
                if (pointCountView.isWithinLimit()) {
                    // 跳转下一页
                    navigateNext()
                    return
                }

                // checkout点数
                if (selectedIndex == -1) return
                // api获取token
                lifecycleScope.launch {
                    // An existing server token is reused; otherwise one is requested from
                    // tokens/create while a progress dialog is shown.
                    val token = purchaseToken ?: run {
                        val progressDialog = getModuleDependency()?.createDialog(requireContext())?.apply { show() }
                        val request = HttpRequest(ApiHeaders.buildUrl("tokens/create"))
                        request.queryParams
                        request.responseType = object : TypeToken<PurchaseToken>() {}.type
                        val response = request.request<PurchaseToken>().second
                        val newToken = response?.token
                        progressDialog?.dismiss()
                        newToken
                    }
                    if (token.isNullOrEmpty()) {
                        EventLogger.get().toast(StringRes.tokenCreateFailed)
                        return@launch
                    }
                    purchaseToken = token
                    // selectedIndex is not -1 here, because the click handler returned earlier
                    // when it was.
                    val productId = tokenSkus[selectedIndex]
                    // 购买
                    getModuleDependency()?.loadAd(requireActivity(), productId, token) { purchase ->
                        if (purchase == null) return@loadAd
                        // Verification starts only for a non-null purchase whose product is one of
                        // tokenSkus.
                        if (purchase.productId in tokenSkus) {
                            verifyToken(productId, purchase.purchaseToken)
                        }
                    }
                    // 上报点击事件
                    pointSkus.getOrNull(selectedIndex)?.let {
                        // The click is reported with the pointSkus label at the same index as the
                        // chosen pack.
                        AnalyticsTracker.get().track("get_points_screen", mapOf("click" to it, "source" to getSourceName()))
                    }
                }
            }
            // 购买vip
            ViewIds.vipButton -> {
                // The button is disabled and an EnableViewRunnable is posted 1000 ms later, so
                // repeated taps in that window do nothing.
                v.isEnabled = false
                //vip 购买统一入口
                val source = getSourceName()
                val intent = getSourceTrackingIntent(requireContext(), source)
                if (intent != null) {
                    // When getSourceTrackingIntent returns null, no screen is launched, but the
                    // click is still reported.
                    vipLauncher.launch(intent)
                }

                AnalyticsTracker.get().track("get_points_screen", mapOf("click" to "subscription", "source" to source))
                v.postDelayed(EnableViewRunnable(v), 1000L)
            }
        }
    }

    override fun applyStatusBar(rootView: View) {
        updateStatusBarForAll(rootView.findViewById<View>(ViewIds.topBar))
    }

    /**
     * Builds each carousel cell in code; horizontalPadding is the side margin computed in
     * onViewCreated, not the RecyclerView padding.
     */
    class IntroAdapter(
        context: Context, private val itemWidth: Int, private val horizontalPadding: Int, private val items: List<IntroItem>
    ) : RecyclerView.Adapter<IntroAdapter.IntroViewHolder>() {
        private val itemHeight = DensityUtils.dpToPx(context, 38f)
        /**
         * Cell width is the image plus a margin on each side, e.g. 303 + 2 * 8 = 319 px.
         */
        private val totalWidth = itemWidth + (horizontalPadding shl 1)
        /**
         * The ids are generated once per adapter and shared by all cells, so each holder can find
         * its own image and text views.
         */
        private val imageViewId = ViewCompat.generateViewId()
        private val textViewId = ViewCompat.generateViewId()

        override fun onBindViewHolder(holder: IntroViewHolder, position: Int) {
            val item = items[position]
            // Images load from the app assets through the android_asset path and are sized to the
            // item width by 38 dp.
            Glide.with(holder.container).load("file:///android_asset/" + item.assetImageUrl).roundCorners(8f).override(itemWidth, itemHeight).into(holder.imageView)
            holder.titleView.text = item.description
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroViewHolder {
            val container = FrameLayout(parent.context).apply {
                val params = ViewGroup.LayoutParams(totalWidth, itemHeight)
                setPadding(horizontalPadding, 0, horizontalPadding, 0)
                layoutParams = params
            }
            AppCompatImageView(parent.context).also {
                it.id = imageViewId
                it.layoutParams = FrameLayout.LayoutParams(itemWidth, itemHeight).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                container.addView(it)
            }
            // The caption overlays the bottom of the image with a gradient behind it and shrinks
            // down to 1 sp to stay on one line.
            AppCompatTextView(container.context).also {
                it.id = textViewId
                it.textSize = 12f
                it.setTextColor(Color.WHITE)
                it.layoutParams = FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM
                }
                it.maxLines = 1
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 1, 12, 1, TypedValue.COMPLEX_UNIT_SP)
                it.setPadding(0, DensityUtils.dpToPx(it.context, 5f), 0, 0)
                it.background = createTopBottomGradientDrawable()
                it.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                container.addView(it)
            }
            return IntroViewHolder(container)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up the two child views once, when the holder is created, using the adapter's
         * generated ids.
         */
        inner class IntroViewHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container) {
            val imageView: ImageView = container.findViewById(imageViewId)
            val titleView: TextView = container.findViewById(textViewId)
        }

    }

    class IntroItem(
        val assetImageUrl: String, val description: String
    )
}
