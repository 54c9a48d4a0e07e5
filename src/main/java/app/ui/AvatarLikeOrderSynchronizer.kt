/*
 * Polls the server once a minute, only while the owner is resumed, for every pending order id.
 * Each finished pack goes to the callback and its id is dropped. Polling starts when the first id
 * is added and stops once no ids are left.
 */
package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalsario.soreal.beans.AvatarLikePack
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarLikeOrderSynchronizer(
    private val lifecycle: LifecycleOwner,
    private val orderType: Int,
    private val acton: (AvatarLikePack) -> Unit
) {

    private val pendingOrderIds = HashSet<Long>(4)

    private var pollJob: Job? = null

    private fun pollFromServer() {
        pollJob = lifecycle.lifecycleScope.launch {
            // 在 RESUMED 时执行，离开 RESUMED 时取消，再次 RESUMED 时重新启动
            lifecycle.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (true) {
                    // An empty set ends polling; a later new id starts it again.
                    if (pendingOrderIds.size <= 0) {
                        // Cancelling the outer job stops repeatOnLifecycle from running this block
                        // again on the next resume; returning alone would not.
                        pollJob?.cancel()
                        return@repeatOnLifecycle
                    }

                    // 并发请求所有 ID
                    val deferreds = pendingOrderIds.map { id ->
                        async(Dispatchers.IO) { getAvatarLikeDetailById(id, orderType) }
                    }

                    // 等待结果处理
                    for (deferred in deferreds) {
                        val pack = deferred.await()
                        // A null or unfinished pack keeps its id pending for the next round.
                        if (pack != null && pack.isOrderDone) {
                            pendingOrderIds.remove(pack.orderId)
                            acton(pack)
                        }
                    }

                    // 挂起等待 1 分钟；若期间离开 RESUMED，此协程会被取消
                    delay(TimeUnit.MINUTES.toMillis(1))
                }
            }
        }
    }

    fun addOrderId(orderId: Long) {
        // Adds the id if it is new; the result is true only when the set went from empty to one
        // id, e.g. {} plus 5 gives true, while {5} plus 7 or plus 5 gives false.
        val isFirst = pendingOrderIds.contains(orderId).not()
            .also { if (it) pendingOrderIds.add(orderId) }
            .let { it && pendingOrderIds.size == 1 }
        if (isFirst && pollJob?.isActive != true) {
            pollFromServer()
        }
    }
}
