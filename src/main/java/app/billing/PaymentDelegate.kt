/*
 * Wraps one Play Billing client in a process-wide object, and initBillingClient must run first
 * because every other call reads billingClient. connectToServer opens the connection lazily, with
 * a mutex so only one attempt runs at a time, and query, queryPurchases and launchBilling each
 * call it before using the client. Product details fetched by query are added to SkuCache, and
 * launchBilling looks them up there to build the purchase flow. Purchase updates from the client
 * arrive in onPurchasesUpdated, which answers the one pending launchBilling callback or, when none
 * is pending, passes them to the registered listener.
 */
package app.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode as ResponseCode
import com.android.billingclient.api.BillingClient.ProductType as BillingProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

@SuppressLint("StaticFieldLeak")
object PaymentDelegate {

    /**
     * Assigned by initBillingClient; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    /**
     * Only sees purchase updates that arrive while no launchBilling call is pending.
     */
    private var purchaseListener: PurchasesUpdatedListener? = null

    private val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; Main.immediate runs the
     * launched block at once when already on the main thread.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Set by launchBilling just before the flow starts and cleared once its callback has run, so
     * only one purchase is tracked at a time.
     */
    private var pendingPurchase: PendingPurchase? = null

    /**
     * Turns the callback-based startConnection into a suspend call that yields true only when
     * setup reports OK; after a failed setup or a disconnect, the connection is ended and false is
     * returned.
     */
    private suspend fun awaitStartConnection(billingClient: BillingClient): Boolean = suspendCancellableCoroutine {
        if (it.isCancelled) {
            it.resume(false)
            return@suspendCancellableCoroutine
        }

        // Cancelling the waiting coroutine also tears down the half-open connection.
        it.invokeOnCancellation {
            billingClient.endConnection()
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                billingClient.endConnection()
                // The isActive check stops a second resume, for example a disconnect that arrives
                // after setup has already resumed.
                if (it.isActive) {
                    it.resume(false)
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != ResponseCode.OK) {
                    billingClient.endConnection()
                }

                if (it.isActive) {
                    it.resume(billingResult.responseCode == ResponseCode.OK)
                }
            }
        })
    }

    private fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        // Takes the first PURCHASED entry whose products include the pending product id, so
        // purchases still in the pending state are ignored.
        val successResult = list?.firstOrNull {
            it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    it.products.contains(pendingPurchase?.product?.productId)
        }

        if (pendingPurchase != null) {
            // The callback gets true only with an OK code and a matching purchase; an OK result
            // that holds only a pending purchase gives (false, null).
            pendingPurchase?.callback?.run {
                invoke(
                    successResult != null && result.responseCode == ResponseCode.OK,
                    successResult
                )
            }
            // Cleared so that later updates go to purchaseListener.
            pendingPurchase = null
        } else {
            purchaseListener?.onPurchasesUpdated(result, list)
        }
    }

    suspend fun connectToServer(): Boolean {
        //Already connected
        if (billingClient.isReady) {
            return true
        }

        // The ready state is checked again inside the lock because another caller may have
        // connected while this one waited.
        mutex.withLock {
            //Check again
            if (billingClient.isReady) {
                return true
            }

            return withContext(Dispatchers.IO) {
                awaitStartConnection(billingClient)
            }
        }
    }

    fun setPurchasesUpdatedListener(listener: PurchasesUpdatedListener) {
        purchaseListener = listener
    }

    /**
     * Later calls return the first client and ignore the Context they pass.
     */
    fun initBillingClient(application: Context) : BillingClient {
        if (this::billingClient.isInitialized) {
            return billingClient
        }

        billingClient = BillingClient.newBuilder(application)
            .setListener { result, list -> onPurchasesUpdated(result, list) }
            .enablePendingPurchases()
            .build()
        return billingClient
    }

    /**
     * Returns at once; the callback gets (false, null) if the connection fails or the sku is not
     * cached, and otherwise it is called later from onPurchasesUpdated.
     */
    fun launchBilling(
        activity: Activity,
        profileId: String,
        sku: String,
        callback: (Boolean, Purchase?) -> Unit
    ) {
        scope.launch {
            val connect = connectToServer()
            val product = SkuCache.getSku(sku)
            if (!connect || product == null) {
                callback(false, null)
                return@launch
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder().run {
                setIsOfferPersonalizationEnabled(true)
                // The same profileId is sent as both the account id and the profile id.
                setObfuscatedAccountId(profileId)
                setObfuscatedProfileId(profileId)
                setProductDetailsParamsList(productDetailsParamsList)
            }.build()

            // Stored before the flow is launched so that the resulting update finds it.
            pendingPurchase = PendingPurchase(product, callback)
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    /**
     * Returns null when the connection fails or the code is not OK, which keeps a failure apart
     * from an empty purchase list.
     */
    suspend fun queryPurchases(subs: Boolean): List<Purchase>? {
        val linked = connectToServer()
        if (!linked) {
            return null
        }

        val proType = if (subs) {
            BillingProductType.SUBS
        } else {
            BillingProductType.INAPP
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(proType).build()

        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(params)
        }
        return if (purchasesResult.billingResult.responseCode == ResponseCode.OK) {
            purchasesResult.purchasesList
        } else null
    }

    /**
     * Every sku is queried with the same product type; a successful result is also added to
     * SkuCache so launchBilling can find it, and a failure gives null.
     */
    suspend fun query(subs: Boolean, vararg skus: String): List<ProductDetails>? {
        val linked = connectToServer()
        if (!linked) {
            return null
        }

        val productList = skus.map {
            QueryProductDetailsParams.Product.newBuilder().run {
                setProductId(it)
                setProductType(if (subs) BillingProductType.SUBS else BillingProductType.INAPP)
                build()
            }
        }
        val params = QueryProductDetailsParams.newBuilder().run {
            setProductList(productList)
            build()
        }

        val productList2 = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params)
        }
        return if (productList2.billingResult.responseCode == ResponseCode.OK) {
            productList2.productDetailsList?.also {
                SkuCache.addSkus(it)
            }
        } else null
    }

    private class PendingPurchase(
        val product: ProductDetails,
        val callback: (Boolean, Purchase?) -> Unit
    )

}
