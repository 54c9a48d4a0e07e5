/*
 * Keeps one shared billing manager for the app that wraps a BillingService obtained from the
 * router and publishes its results as LiveData. queryBilling connects the service with this object
 * as its listener, loadProducts posts product details keyed by id, and purchase results from
 * either onPurchasesUpdated or loadPurchases go through postPurchases. When the router yields no
 * service, every public call does nothing.
 */
package com.jalsario.ai.activity.subscribe

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.route.Router
import app.state.SingleLiveEvent
import billing.BillingListener
import billing.BillingService
import com.jalsario.billing.api.GoogleBillingResponseCode
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent

class SubscriptionBillingManager private constructor(
    private val application: Application
) : BillingListener {

    companion object {
        /**
         * Volatile so the double-checked null test in getInstance sees an instance created on
         * another thread.
         */
        @Volatile
        private var INSTANCE: SubscriptionBillingManager? = null

        /**
         * These state values are mutable companion fields; the discount screen reads stateNone as
         * its offer index.
         */
        var stateIdle: Int = 0
        var stateReady: Int = 1
        var stateFailed: Int = 2
        var stateNone: Int = -1

        /**
         * The application argument is used only by the first call that creates the instance; later
         * calls return the existing one.
         */
        fun getInstance(application: Application): SubscriptionBillingManager {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = SubscriptionBillingManager(application)
                    }
                }
            }
            return INSTANCE!!
        }

        private val subscriptionSkus = listOf("ai_subscription")
    }

    val productsLiveData = MutableLiveData<Map<String, ProductDetailAgent>>()
    val purchasesLiveData = SingleLiveEvent<List<PurchaseAgent>>()

    /**
     * Resolved on first use; a null result turns connect, launch and query calls into no-ops.
     */
    val billingService: BillingService? by lazy {
        Router.navigateTo<BillingService?>("/billing/billing-core")
    }

    override fun onPurchasesUpdated(billingCode: Int, purchases: List<PurchaseAgent>) {
        // Updates with any code other than OK are dropped without being posted.
        if (billingCode == GoogleBillingResponseCode.OK) {
            postPurchases(purchases)
        }
    }

    private fun postPurchases(purchases: List<PurchaseAgent>) {
        purchasesLiveData.postValue(purchases)
    }

    fun queryBilling(onState: ((Boolean) -> Unit)? = null) {
        // Registers this manager as the listener, so onPurchasesUpdated receives the service's
        // purchase updates.
        billingService?.connect(application, this, onState)
    }

    fun launchPurchaseFlow(
        activity: Activity,
        deviceId: String,
        productId: String,
        offerToken: String,
        onStart: ((Boolean) -> Unit)? = null
    ) {
        billingService?.launchBillingFlow(activity, deviceId, productId, offerToken, onStart)
    }

    fun loadPurchases(onLoaded: ((List<PurchaseAgent>) -> Unit)? = null) {
        billingService?.queryPurchases { purchases ->
            postPurchases(purchases)
            onLoaded?.invoke(purchases)
        }
    }

    fun loadProducts() {
        // Only the product ids in subscriptionSkus are queried; the discount screen reads the
        // "ai_subscription" entry of the posted map.
        billingService?.queryProductDetails(subscriptionSkus) { products ->
            productsLiveData.postValue(products)
        }
    }
}
