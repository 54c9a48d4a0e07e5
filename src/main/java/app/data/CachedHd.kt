package app.data

/**
 * One cached HD copy of a generated image: the order, the image's token and the HD address
 * (table hd_images: orderId, identify, url).
 */
class CachedHd(val orderId: Long, val token: String, val hd: String)
