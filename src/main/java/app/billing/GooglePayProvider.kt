/*
 * Implements the billing service over Google Play subscriptions and registers it as an ARouter
 * provider. connect prepares the shared client held by PaymentDelegate and may register a
 * purchase-update forwarder. Each query or purchase call then runs in PaymentDelegate.scope and
 * first awaits connectToServer, reporting an empty or false result when that fails.
 * queryProductDetails fills SkuCache and launchBillingFlow reads from it, so a SKU's details must
 * be queried before its purchase can start.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.jalsario.billing.api.ProductDetailAgent
import com.jalsario.billing.api.PurchaseAgent
import kotlinx.coroutines.launch
import billing.BillingListener
import billing.BillingService

/**
 * Google Play 计费实现 —— ARouter 注册
 * 路径: /billing/billing-core
 */
@Route(path = "/billing/billing-core")
class GooglePayProvider : BillingService, IProvider {

    private val tag = "GooglePayImpl"

    /**
     * Google 查询订阅商品详情
     */
    override fun queryProductDetails(
        skuList: List<String>,
        callback: ((Map<String, ProductDetailAgent>) -> Unit)?
    ) {
        // The callback fires from inside the client's async listener, not when this coroutine
        // ends; on a failed connection it gets an empty map at once.
        PaymentDelegate.scope.launch {
            if (!PaymentDelegate.connectToServer()) {
                callback?.invoke(emptyMap())
                return@launch
            }

            // Every requested ID is queried with product type "subs", so only subscriptions are
            // looked up.
            val productList = ArrayList<QueryProductDetailsParams.Product>()
            skuList.forEach { skuId ->
                productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType("subs")
                        .build()
                )
            }

            val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

            // The billing result is ignored; the returned details, possibly fewer than requested,
            // are cached before the callback so launchBillingFlow can find them by productId.
            PaymentDelegate.billingClient.queryProductDetailsAsync(params) { _, productDetails ->
                SkuCache.addSkus(productDetails)

                callback?.invoke(buildMap {
                    productDetails.forEach { productDetail ->
                        /*
                         * 从 toString() 中截取 jsonString='...' 字段作为原始 JSON。
                         */
                        val jsonStr = productDetail.toString()
                        // The offset 12 used below is the length of the marker "jsonString='", so
                        // the kept text starts right after the quote; for "X{jsonString='{..}',
                        // parsedJson=..." the marker is at 2 and text from 14 up to jsonEnd is
                        // kept.
                        val jsonStart = jsonStr.indexOf("jsonString='")
                        val jsonEnd   = jsonStr.indexOf("', parsedJson=")
                        // A product is left out of the map when either marker is missing (index
                        // -1), when the first marker sits at index 0, or when it does not come
                        // before the second.
                        if (jsonStart in 1 until jsonEnd) {
                            this[productDetail.productId] = ProductDetailAgent(
                                jsonStr.substring(jsonStart + 12, jsonEnd)
                            )
                        }
                    }
                })
            }
        }
    }

    /**
     * Google 发起购买流程
     */
    override fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        sku: String,
        offerToken: String,
        callback: ((Boolean) -> Unit)?
    ) {
        // An uncached SKU ends the call without invoking the callback, so the caller gets no
        // answer at all.
        val productDetails = SkuCache.getSku(sku) ?: return
        PaymentDelegate.scope.launch {
            if (!PaymentDelegate.connectToServer()) {
                callback?.invoke(false)
                return@launch
            }

            val billingFlowBuilder = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(accountId)

            // When an offer matches offerToken, the formatted price of its first pricing phase is
            // passed as the profile ID; with several matches the last one wins, and with none no
            // profile ID is set.
            productDetails.subscriptionOfferDetails?.forEach { offerDetail ->
                if (offerDetail.offerToken == offerToken) {
                    val offerPricingPhases = offerDetail.pricingPhases.pricingPhaseList
                    billingFlowBuilder.setObfuscatedProfileId(offerPricingPhases[0].formattedPrice)
                }
            }

            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()

            val flowParams = billingFlowBuilder
                .setProductDetailsParamsList(listOf(productDetailsParams))
                .build()

            val billingResult = PaymentDelegate.billingClient.launchBillingFlow(activity, flowParams)
            // True only means the purchase screen was launched (response code 0); it does not say
            // whether the purchase completed.
            callback?.invoke(0 == billingResult.responseCode)
        }
    }

    /**
     * Google 查询已购买订阅商品
     */
    override fun queryPurchases(callback: ((List<PurchaseAgent>) -> Unit)?) {
        PaymentDelegate.scope.launch {
            if (!PaymentDelegate.connectToServer()) {
                callback?.invoke(emptyList())
                return@launch
            }
            // Every returned purchase is forwarded with its original JSON and signature, whatever
            // its state; the billing result code is ignored.
            PaymentDelegate.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build()
            ) { _, purchases ->
                callback?.invoke(buildList {
                    purchases.forEach { purchase ->
                        add(PurchaseAgent(purchase.originalJson, purchase.signature))
                    }
                })
            }
        }
    }

    /**
     * Nothing happens at ARouter initialization; setup is done in connect.
     */
    override fun init(context: Context) {}

    override fun connect(app: Context, countryProvider: BillingListener?, callback: ((Boolean) -> Unit)?) {
        val appCtx = app.applicationContext
        // When the client is already ready, success is reported synchronously; otherwise a
        // connection is attempted only if a callback was given, so passing null skips connecting
        // here.
        if (PaymentDelegate.initBillingClient(appCtx).isReady()) {
            callback?.invoke(true)
        } else {
            callback?.let { cb ->
                PaymentDelegate.scope.launch {
                    cb(PaymentDelegate.connectToServer())
                }
            }
        }

        /*
         * 传入 CountryProvider 时注册购买更新监听。
         */
        countryProvider?.let { PaymentDelegate.setPurchasesUpdatedListener(PurchaseUpdateForwarder(it)) }
    }
}
