/*
 * Sends coroutine work to the shared SchedulerDispatchers.Default scheduler and tags every task
 * with the non-blocking context. Yields are submitted with fair set to true, and ordinary
 * dispatches with false.
 */
@file:OptIn(InternalCoroutinesApi::class)

package scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * 将任务提交到共享的 [SchedulerDispatcher] 的调度器
 */
internal object DefaultDispatcher : CoroutineDispatcher() {

     override fun dispatch(context: CoroutineContext, block: Runnable) {
         SchedulerDispatchers.Default.submitTask(block, SchedulerDefaults.nonBlockingContext, false)
     }
     override fun dispatchYield(context: CoroutineContext, block: Runnable) {
         SchedulerDispatchers.Default.submitTask(block, SchedulerDefaults.nonBlockingContext,fair = true)
     }

     override fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
         // Zero or negative values throw IllegalArgumentException.
         require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
         // A request at or above maxParallelism returns this dispatcher itself; a smaller value
         // gets the base class's limited view.
         return if (parallelism >= SchedulerDefaults.maxParallelism) this else super.limitedParallelism(parallelism)
     }
}
