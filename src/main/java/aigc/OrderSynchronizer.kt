/*
 * Polls pending orders once a minute while the list fragment is resumed, and replaces each
 * finished order in the adapter. addPending starts the loop only when the set goes from empty to
 * non-empty, and the loop stops once every id is done or removed.
 */
package aigc

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalsario.soreal.beans.StructuredOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class OrderSynchronizer<T: StructuredOrder>(private val listHelper: AigcListHelper<T>) {

    private val pendingIds: HashSet<Long> = HashSet<Long>(4)

    private fun startPolling() {
        listHelper.fragment.lifecycleScope.launch {
            listHelper.fragment.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {

                while (pendingIds.isNotEmpty()) {

                    // Loads every pending order in parallel on the IO dispatcher, then awaits the
                    // results one by one.
                    val deferredList = pendingIds.map { pendingId: Long ->
                        async(Dispatchers.IO) {
                            listHelper.loadOrder(pendingId)
                        }

                    }

                    for (deferred in deferredList) {
                        val order: T? = deferred.await()
                        // An order that loads as null or isn't done yet stays pending for the next
                        // round.
                        if (order?.isOrderDone() == true) {
                            pendingIds.remove(order.orderId)
                            listHelper.adapter?.replaceItem(order)
                        }
                    }

                    delay(TimeUnit.MINUTES.toMillis(1))
                }
            }
        }
    }

    fun addPending(orderId: Long) {
        val empty = pendingIds.isEmpty()
        pendingIds.add(orderId)
        if (empty) {
            startPolling()
        }
    }

    fun removePending(orderId: Long) {
        pendingIds.remove(orderId)
    }

}
