/*
 * Drives a subscription screen. It reads product offers and purchases from
 * SubscriptionBillingManager, picks which offer index to use for each plan, checks whether each
 * chosen offer has a free phase, starts the purchase flow, and asks the server to verify or look
 * up purchases. Server results are saved through SubscriptionManager and then read back from there
 * into LiveData flags for the UI. updateOfferIndexes writes offer indexes into shared fields of
 * SubscriptionBillingManager, and updateOfferPrices and launchBillingFlow read those fields, so it
 * should run first for each new product map. A purchase is verified only after launchBillingFlow
 * has set the pending product.
 */
package com.jalsario.ai.activity.subscribe

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.image.AppPrefs
import app.permission.SubscriptionManager
import app.state.AppInfo
import app.state.SingleLiveEvent
import com.SelneTix.tools.Logger
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import openapi.OpenApi
import java.util.Comparator

class SubscribeViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Although this is lazy, the repository is created during construction, because the LiveData
     * fields below read it in their initializers.
     */
    private val repositoryLazy = lazy {
        SubscriptionBillingManager.getInstance(application)
    }

    private val repository: SubscriptionBillingManager get() = repositoryLazy.value
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Once launchBillingFlow assigns this, it stays set, so every later call to onPurchasesUpdated
     * with a matching purchase triggers verification.
     */
    private var pendingSku: String? = null
    /**
     * This is the repository's own LiveData object, so values the repository posts reach observers
     * of this model directly.
     */
    val productDetailsLiveData: MutableLiveData<Map<String, ProductDetailAgent>> =
        repository.productsLiveData
    val purchasesFlow: SingleLiveEvent<List<PurchaseAgent>> =
        repository.purchasesLiveData
    val subscribedLiveData = MutableLiveData<Boolean>()
    val freeTrialLiveData = MutableLiveData<Boolean>()
    val introOfferLiveData = MutableLiveData<Boolean>()
    val discountLiveData = MutableLiveData<Boolean>()
    val subscriptionStateLiveData = MutableLiveData<Boolean>()

    /**
     * Seeds the flags from values saved on earlier runs, so the UI has a state before products
     * load. updateOfferPrices and server replies overwrite them later.
     */
    init {
        repository.loadPurchases()
        freeTrialLiveData.value = SubscriptionManager.isEligible(application)
        introOfferLiveData.value = SubscriptionManager.isMonthEligible(application)
        discountLiveData.value = SubscriptionManager.isWeekEligible(application)
        subscribedLiveData.value = SubscriptionManager.isSubscribing(application)
    }
    fun refreshProducts() = repository.loadProducts()
    /**
     * The check is a case-insensitive substring match, so a tag such as "Free-Trial" counts.
     */
    private fun containsTrialTag(tags: ArrayList<String>): Boolean {
        return tags.isNotEmpty() && tags.any { it.contains("trial", ignoreCase = true) }
    }
    /**
     * Does nothing until a purchase flow has been launched. Each purchase whose skus include the
     * pending product is verified separately, so two matching purchases mean two server calls.
     */
    fun onPurchasesUpdated(purchases: List<PurchaseAgent>) {
        pendingSku?.let{
            it ->
            purchases.forEach { purchase ->
                if (it in purchase.skus) {
                    verifySubsPurchase(it, purchase.purchaseToken)
                }
            }
        }
    }

    /**
     * postValue lets the server callback update the flags from any thread. Loading is cleared on
     * both success and failure. The subscribed flags are re-read from SubscriptionManager after
     * saving rather than taken straight from the response.
     */
    private fun verifySubsPurchase(sku: String, purchaseToken: String) {
        loadingLiveData.postValue(true)
        Logger.logDebug("SubscribeViewModel", "verifySubsPurchase productId=$sku;purchaseToken=***")
        OpenApi.getBasicService().verifySubscription(sku, purchaseToken) { code, message, response ->
            Logger.logDebug("SubscribeViewModel", "verifySubsPurchase=$code;$message;$response")
            if (code == 0 && response != null) {
                SubscriptionManager.saveSubscriptionInfo(application, response.subscribing, response.expireTime, response.productId)
                subscribedLiveData.postValue(SubscriptionManager.isSubscribing(application))
                subscriptionStateLiveData.postValue(SubscriptionManager.isSubscribing(application))
            } else {
                Logger.logError("SubscribeViewModel", "verifySubsPurchase=$code;$message")
            }
            loadingLiveData.postValue(false)
        }
    }

    /**
     * Recovers subscription state from existing purchases. It keeps purchases whose first sku is
     * the subscription product, takes the newest by purchaseTime, stores its token and asks the
     * server for its status.
     */
    fun queryPurchases() {
        loadingLiveData.postValue(true)
        SubscriptionBillingManager.getInstance(application).loadPurchases {
            val subsPurchases = it.filter { it1 -> "ai_subscription" == it1.skus[0] }
            if (subsPurchases.isNotEmpty()) {
                val sortedPurchases = subsPurchases.sortedWith(PurchaseTimeComparator())
                val sortedPurchase = sortedPurchases[0]
                Logger.logDebug("SubscribeViewModel","purchaseToken=***")
                AppPrefs.setPurchaseToken(sortedPurchase.purchaseToken)
                OpenApi.getBasicService().getSubscriptionInfo(sortedPurchase.purchaseToken) { code, message, response ->
                    Logger.logDebug("SubscribeViewModel", "getSubscriptionInfo=$code;$message;$response")
                    if (code == 0 && response != null) {
                        SubscriptionManager.saveSubscriptionInfo(application, response.subscribing, response.expireTime, response.productId)
                        subscribedLiveData.postValue(SubscriptionManager.isSubscribing(application))
                    } else {
                        Logger.logError("SubscribeViewModel", "getSubscriptionInfo=$code;$message")
                    }
                    loadingLiveData.postValue(false)
                }
            } else {
                // With no subscription purchase there is no server call, so loading is cleared
                // here instead.
                loadingLiveData.postValue(false)
            }
        }
    }

    // Newest purchase first
    class PurchaseTimeComparator : Comparator<PurchaseAgent> {
        override fun compare(o1: PurchaseAgent, o2: PurchaseAgent): Int {
            return compareValues(o2.purchaseTime, o1.purchaseTime)
        }

    }

    /**
     * An offer counts as having a free phase only if it has more than one pricing phase and at
     * least one of them costs 0 micros. For example, phases [0, 9990000] give true, while a single
     * phase [0] or [4990000, 9990000] give false. Each result is both saved and posted.
     */
    fun updateOfferPrices() {
        Logger.logDebug("SubscribeViewModel", "subscriptionSkuDetails=${productDetailsLiveData.value?.get("ai_subscription")}")
        // stateIdle holds the year plan's offer index, as set by updateOfferIndexes.
        val freeTrialState = productDetailsLiveData.value?.get("ai_subscription")?.subscriptionOfferDetails?.get(SubscriptionBillingManager.stateIdle)?.pricingPhases?.pricingPhaseList
        val isEligibles = if (freeTrialState != null && freeTrialState.size > 1) {
            freeTrialState.any { it.priceAmountMicros == 0L }
        } else {
            false
        }
        SubscriptionManager.setEligible(application, isEligibles)
        freeTrialLiveData.postValue(isEligibles)

        // Same rule as above, applied to the offer at the month index.
        val introOfferState = productDetailsLiveData.value?.get("ai_subscription")?.subscriptionOfferDetails?.get(SubscriptionBillingManager.stateReady)?.pricingPhases?.pricingPhaseList
        val isMonthEligibles = if (introOfferState != null && introOfferState.size > 1) {
            introOfferState.any { it.priceAmountMicros == 0L }
        } else {
            false
        }
        SubscriptionManager.setMonthEligible(application, isMonthEligibles)
        introOfferLiveData.postValue(isMonthEligibles)

        // Same rule again, applied to the offer at the week index.
        val discountState = productDetailsLiveData.value?.get("ai_subscription")?.subscriptionOfferDetails?.get(SubscriptionBillingManager.stateFailed)?.pricingPhases?.pricingPhaseList
        val isWeek = if (discountState != null && discountState.size > 1) {
            discountState.any { it.priceAmountMicros == 0L }
        } else {
            false
        }
        SubscriptionManager.setWeekEligible(application, isWeek)
        discountLiveData.postValue(isWeek)
    }

    /**
     * Rescans the offer list and writes the chosen index for each base plan into
     * SubscriptionBillingManager. If no offer has that plan, its index keeps its earlier value.
     */
    fun updateOfferIndexes() {
        Logger.logDebug("SubscribeViewModel", "subscriptionSkuDetails=${productDetailsLiveData.value?.get("ai_subscription")}")
        val offers = productDetailsLiveData.value?.get("ai_subscription")?.subscriptionOfferDetails ?: return

        // For each base plan, stop at the first offer with a trial tag, else keep the last one
        for ((index, offer) in offers.withIndex()) {
            if (offer.basePlanId.equals("ai-subscription-month")) {
                SubscriptionBillingManager.stateReady = index
                if (containsTrialTag(offer.offerTags)) {
                    break
                }
            }
        }

        for ((index, offer) in offers.withIndex()) {
            if (offer.basePlanId.equals("ai-subscription-year")) {
                SubscriptionBillingManager.stateIdle = index
                if (containsTrialTag(offer.offerTags)) {
                    break
                }
            }
        }

        for ((index, offer) in offers.withIndex()) {
            if (offer.basePlanId.equals("ai-subscription-week")) {
                SubscriptionBillingManager.stateFailed = index
                if (containsTrialTag(offer.offerTags)) {
                    break
                }
            }
        }

        // stateNone gets the index of the first year offer whose offerId contains
        // "30-percent-off-new-user", and the method returns there. Otherwise stateNone is left
        // unchanged.
        for ((index, offer) in offers.withIndex()) {
             if(offer.basePlanId.equals("ai-subscription-year")){
                if(offer.offerId != null && offer.offerId.contains("30-percent-off-new-user")){
                    SubscriptionBillingManager.stateNone = index
                    return
                }
            }
        }
    }

    /**
     * state is an index into the product's offer list, normally one of the indexes from
     * updateOfferIndexes. If there is no offer token at that index, nothing launches, but the
     * pending product is still set, so later purchases still get verified.
     */
    fun launchBillingFlow(activity: Activity, state: Int) {
        pendingSku = "ai_subscription"
        val offerToken =
            productDetailsLiveData.value?.get("ai_subscription")?.subscriptionOfferDetails?.get(state)?.offerToken
        val productId =
            productDetailsLiveData.value?.get("ai_subscription")?.productId
        offerToken?.let {
            SubscriptionBillingManager.getInstance(application).launchPurchaseFlow(
                activity,
                AppInfo.deviceId,
                productId!!,
                it
            )
        }
    }

}
