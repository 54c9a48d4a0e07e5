/*
 * Shows a one-screen discount offer for the "ai_subscription" product, comparing the offer's
 * highest and lowest pricing phases as yearly and per-month prices, and starts and checks the
 * purchase. onCreate sets the layout, then initObservers and setupViews, which reads the offer
 * index that every price lookup and the purchase button use. Purchases reported by
 * SubscriptionBillingManager flow through handlePurchases into a server check, whose result
 * updates the loading dialog and, on an active subscription, closes the screen with RESULT_OK.
 */
package com.jalsario.ai.activity.subscribe

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.MutableLiveData
import app.base.BaseActivity
import app.image.ImageUtils
import app.loading.SimpleLoadingDialog
import app.permission.SubscriptionManager
import app.state.AppInfo
import app.ui.shiftViewsBelowStatusBar
import app.ui3.StatusBarUtils
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.Logger
import com.alibaba.android.arouter.facade.annotation.Route
import com.jalsario.ai.R
import com.jalsario.ai.app.AIApplication
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import databinding.ActivitySubscribeDiscountBinding
import openapi.OpenApi

@Route(path = "/feature/photo/subscribediscount")
class SubscribeDiscountActivity : BaseActivity() {

    private val binding by lazy { ActivitySubscribeDiscountBinding.inflate(layoutInflater) }
    private val subscriptionManager by lazy { SubscriptionBillingManager.getInstance(AIApplication.getInstance()) }
    /**
     * Shared LiveData from the singleton manager; this screen only reads the current map and does
     * not request products itself.
     */
    private val productDetails = subscriptionManager.productsLiveData
    private val purchases = subscriptionManager.purchasesLiveData
    /**
     * Offer position inside the product's subscriptionOfferDetails; a negative value makes
     * setupViews close the screen.
     */
    private var selectedOfferIndex = -1
    /**
     * Set only when a purchase starts, so purchases that arrive before a tap are ignored by
     * handlePurchases.
     */
    private var selectedProductId: String? = null
    private val purchaseSuccess = MutableLiveData<Boolean>()
    private val loading = MutableLiveData<Boolean>()
    private val loadingDialog by lazy {
        SimpleLoadingDialog(this)
    }

    // Index of the cheapest or the most expensive pricing phase of the selected offer
    private fun findPricingPhaseIndex(productDetail: ProductDetailAgent?, isMinPrice: Boolean): Int {
        // Returns 0 for a missing product, offer or phase list; the comparisons are strict, so
        // among equal prices the first phase wins. Example: phases of 0 and 9990000 micros give
        // index 0 for min and 1 for max.
        val pricingPhases = productDetail?.subscriptionOfferDetails?.get(selectedOfferIndex)?.pricingPhases?.pricingPhaseList
        if (pricingPhases.isNullOrEmpty()) return 0
        // The last phase is the result if no phase beats the start value.
        var targetIndex = pricingPhases.size - 1
        if (isMinPrice) {
            var minPrice = 99999999L
            pricingPhases.forEachIndexed { index, pricingPhase ->
                if (pricingPhase.priceAmountMicros < minPrice) {
                    minPrice = pricingPhase.priceAmountMicros
                    targetIndex = index
                }
            }
        } else {
            var maxPrice = -1L
            pricingPhases.forEachIndexed { index, pricingPhase ->
                if (pricingPhase.priceAmountMicros > maxPrice) {
                    maxPrice = pricingPhase.priceAmountMicros
                    targetIndex = index
                }
            }
        }
        return targetIndex
    }

    private fun bindPrices() {
        val productDetail = productDetails.value?.get("ai_subscription")
        val minPricePhaseIndex = findPricingPhaseIndex(productDetail, true)
        val maxPricePhaseIndex = findPricingPhaseIndex(productDetail, false)
        // The max phase's formatted price is used to build the currency pattern; "**" stands in
        // when details are not loaded yet.
        val formattedPrice = productDetail?.subscriptionOfferDetails?.get(selectedOfferIndex)?.pricingPhases?.pricingPhaseList?.get(maxPricePhaseIndex)?.formattedPrice ?: """**"""
        val minPriceAmountMicros = productDetail?.subscriptionOfferDetails?.get(selectedOfferIndex)?.pricingPhases?.pricingPhaseList?.get(minPricePhaseIndex)?.priceAmountMicros ?: 0L
        val maxPriceAmountMicros = productDetail?.subscriptionOfferDetails?.get(selectedOfferIndex)?.pricingPhases?.pricingPhaseList?.get(maxPricePhaseIndex)?.priceAmountMicros ?: 0L
        val formatPattern = ImageUtils.buildFormatPattern(formattedPrice)
        // Micros are divided by 1,000,000, e.g. 59990000 becomes "59.99" before going into the
        // pattern.
        val oldYearPriceStr = String.format(formatPattern, String.format("%.2f", maxPriceAmountMicros / 1000000f))
        val newYearPriceStr = String.format(formatPattern, String.format("%.2f", minPriceAmountMicros / 1000000f))
        val paint = Paint()
        // The old price fills two slots of the template; indexOf below finds only its first
        // occurrence.
        var str = String.format(this@SubscribeDiscountActivity.getString(R.string.discount_compare_year), oldYearPriceStr, newYearPriceStr, oldYearPriceStr)
        var sp = SpannableString(str)
        var index = str.indexOf(newYearPriceStr)
        // Only the first match of the new price is colored; if old and new strings are equal, both
        // ranges start at the same index.
        sp.setSpan(ForegroundColorSpan(-910824), index, index + newYearPriceStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        paint.textSize = DensityUtils.dp2px(context, 15f).toFloat()
        index = str.indexOf(oldYearPriceStr)
        // The strike range is set before the text, using the index of the old price in the
        // formatted string.
        binding.yearPriceText.setStrikeRange(index, index + oldYearPriceStr.length)
        binding.yearPriceText.setText(sp)

        // Yearly prices spread over 12 months
        val oldMonthPriceStr = String.format(formatPattern, String.format("%.2f", maxPriceAmountMicros / 12000000f))
        val newMonthPriceStr = String.format(formatPattern, String.format("%.2f", minPriceAmountMicros / 12000000f))
        str = String.format(this@SubscribeDiscountActivity.getString(R.string.discount_compare_month), oldMonthPriceStr, newMonthPriceStr)
        sp = SpannableString(str)
        index = str.indexOf(newMonthPriceStr)
        sp.setSpan(ForegroundColorSpan(-910824), index, index + newMonthPriceStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        paint.textSize = DensityUtils.dp2px(context, 14f).toFloat()
        index = str.indexOf(oldMonthPriceStr)
        binding.monthPriceText.setStrikeRange(index, index + oldMonthPriceStr.length)
        binding.monthPriceText.setText(sp)
    }

    private fun startPurchase(activity: Activity, offerIndex: Int) {
        // Set before the details check, so handlePurchases can match the product of purchases that
        // follow this tap.
        selectedProductId = "ai_subscription"
        // Without loaded details the screen closes instead of launching billing.
        val productDetail = productDetails.value?.get("ai_subscription")
        if (productDetail == null) {
            finish()
            return
        }
        // A missing offer or token launches nothing and leaves the screen open.
        val offerToken = productDetail.subscriptionOfferDetails?.get(offerIndex)?.offerToken
        offerToken?.let {
            subscriptionManager.launchPurchaseFlow(activity, AppInfo.deviceId, productDetail.productId, it)
        }
    }

    private fun verifyPurchase(productId: String, purchaseToken: String) {
        // postValue lets this and the callback below update state from any thread.
        loading.postValue(true)
        Logger.logInfo("SubscribeDiscountActivity", "verifySubsPurchase productId=$productId")
        OpenApi.basicService.verifySubscription(productId, purchaseToken) { code, msg, data ->
            Logger.logInfo("SubscribeDiscountActivity", "verifySubsPurchase=$code;$msg;$data")
            if (code == 0 && data != null) {
                // The server's subscription data is stored first, and success is then read back
                // from SubscriptionManager rather than taken from the response.
                SubscriptionManager.saveSubscriptionInfo(AIApplication.getInstance(), data.subscribing, data.expireTime, data.productId)
                purchaseSuccess.postValue(SubscriptionManager.isSubscribing(AIApplication.getInstance()))
            } else {
                Logger.logError("SubscribeDiscountActivity", "verifySubsPurchase=$code;$msg")
            }

            // Runs for both success and failure, so the loading dialog is always dismissed.
            loading.postValue(false)
        }
    }

    private fun handlePurchases(purchases: List<PurchaseAgent>) {
        // Purchases are ignored until startPurchase has chosen a product.
        if (null == selectedProductId) return
        for (m in purchases) {
            // Each matching purchase starts its own verification request.
            if (m.skus.contains(selectedProductId!!)) {
                verifyPurchase(selectedProductId!!, m.purchaseToken)
            }
        }
    }

    private fun initObservers() {
        selectedOfferIndex = SubscriptionBillingManager.stateNone
        if (selectedOfferIndex < 0) {
            finish()
            return
        }
        purchases.observe(this) {
            it?.let(::handlePurchases)
        }
        // A false result keeps the screen open; true returns RESULT_OK with no exit animation.
        purchaseSuccess.observe(this) {
            if (it) {
                setResult(RESULT_OK)
                this.finish()
                overridePendingTransition(0, 0)
            }
        }
        loading.observe(this) {
            if (it == true) {
                // The isShowing checks keep repeated true or false values from showing or
                // dismissing twice.
                if (!loadingDialog.isShowing) loadingDialog.show()
            } else {
                if (loadingDialog.isShowing) loadingDialog.dismiss()
            }
        }
    }

    private fun setupViews() {
        // A negative offer index closes the screen before any price is bound.
        if (selectedOfferIndex < 0) {
            finish()
            return
        }
        fitStatusBar = false
        if (StatusBarUtils.hasDisplayCutout(window)) {
            window.shiftViewsBelowStatusBar(false, findViewById<View>(R.id.iv_close_discount))
        }
        // Prices are bound once here; later changes to the product LiveData are not observed.
        bindPrices()
        binding.purchaseButton.setOnClickListener {
            startPurchase(this@SubscribeDiscountActivity, selectedOfferIndex)
        }
        binding.closeButton.setOnClickListener {
            this@SubscribeDiscountActivity.finish()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        StatusBarUtils.makeStatusBarTransparentIfCutout(window)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clearDisplayCutoutFlag()
        // The binding root must be set before the views are configured and observers attached.
        setContentView(binding.root)
        initObservers()
        setupViews()
    }
}
