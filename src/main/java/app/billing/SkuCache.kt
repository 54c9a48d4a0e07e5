/*
 * Keeps product details by productId between querying and launching a purchase.
 */
package app.billing

import com.android.billingclient.api.ProductDetails

object SkuCache {
    private val skuCache: HashMap<String, ProductDetails> = HashMap()

    /**
     * 按 productId 缓存商品详情
     */
    fun addSkus(newSkus: List<ProductDetails>) {
        // A repeated productId replaces the earlier entry.
        for (productDetails in newSkus) {
            val key = productDetails.productId
            skuCache[key] = productDetails
        }
    }

    fun getSku(skuId: String): ProductDetails? {
        return skuCache[skuId]
    }
}
