package dao

import app.data.CachedHd

/**
 * The HD addresses already made for an order's images, so they are asked for only once.
 */
interface HdCache {
    fun getByOrderId(orderId: Long): List<CachedHd>

    fun get(orderId: Long, token: String): CachedHd?

    fun insertAll(list: List<CachedHd>)
}
