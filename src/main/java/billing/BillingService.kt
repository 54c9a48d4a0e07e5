/*
 * Declares the billing calls: connect with an optional purchase-update listener, launch a purchase
 * for an account, SKU and offer, and query purchases or product details, each reporting through a
 * nullable callback.
 */
package billing

import android.app.Activity
import android.content.Context
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent

/**
 * The billing service found by route /billing/billing-core.
 */
interface BillingService {
    fun connect(app: Context, listener: BillingListener?, callback: ((Boolean) -> Unit)?)

    fun launchBillingFlow(activity: Activity, accountId: String, sku: String, offerToken: String, callback: ((Boolean) -> Unit)?)

    fun queryPurchases(callback: ((List<PurchaseAgent>) -> Unit)?)

    fun queryProductDetails(skuList: List<String>, callback: ((Map<String, ProductDetailAgent>) -> Unit)?)
}
