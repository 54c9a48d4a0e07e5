/*
 * Passes Play Billing purchase updates on to a BillingListener, reducing each purchase to its
 * original JSON and signature wrapped in a PurchaseAgent.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jalsario.billing.api.PurchaseAgent
import billing.BillingListener
import java.lang.ref.WeakReference

class PurchaseUpdateForwarder(
    listener: BillingListener
) : PurchasesUpdatedListener {

    /**
     * Held weakly, so once the listener has been collected, updates are dropped.
     */
    private val listenerRef = WeakReference(listener)

    override fun onPurchasesUpdated(billingResult: BillingResult, purList: MutableList<Purchase>?) {
        val resultCode = billingResult.responseCode
        // A null purchase list arrives at the listener as an empty list.
        val purchaseList = mutableListOf<PurchaseAgent>()
        purList?.forEach {
            purchaseList.add(PurchaseAgent(it.originalJson, it.signature))
        }
        listenerRef.get()?.onPurchasesUpdated(resultCode, purchaseList)
    }
}
