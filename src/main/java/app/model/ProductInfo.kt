package app.model

/** A finished purchase: the product bought and its purchase token. */
data class ProductInfo(val productId: String, val purchaseToken: String)
