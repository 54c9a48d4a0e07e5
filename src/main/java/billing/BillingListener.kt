package billing

import com.jalsario.billing.api.PurchaseAgent

/**
 * Hears each purchase update with the store's response code.
 */
interface BillingListener {
    fun onPurchasesUpdated(billingCode: Int, purchases: List<PurchaseAgent>)
}
