/*
 * Wraps a CoroutineScheduler, built from the constructor's pool sizes, keep-alive and name, as a
 * coroutine dispatcher that also serves as an Executor. Dispatches, yields and direct submitTask
 * calls all hand the Runnable to that one scheduler, and close shuts it down.
 */
@file:OptIn(InternalCoroutinesApi::class)

package scheduling

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

/**
 * 基于 [CoroutineScheduler] 的调度器实现。
 */
open class SchedulerDispatcher(private val corePoolSize: Int,
                          private val maxPoolSize: Int,
                          private val idleKeepAlive: Long,
                          private val schedulerName: String) : ExecutorCoroutineDispatcher() {
    private var scheduler = createScheduler()


    private fun createScheduler(): CoroutineScheduler {
        return CoroutineScheduler(
            corePoolSize = corePoolSize,
            maxPoolSize = maxPoolSize,
            idleKeepAlive = idleKeepAlive,
            schedulerName = schedulerName)
    }

    override val executor: Executor
        get() = scheduler

    override fun close() {
        scheduler.close()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        scheduler.dispatch(block)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        // Yields pass fair = true, while dispatch leaves fair unset.
        scheduler.dispatch(block, fair = true)
    }


    /**
     * Lets callers such as DefaultDispatcher supply their own TaskContext and fairness flag.
     */
    fun submitTask(block: Runnable, taskContext: TaskContext, fair: Boolean) {
        scheduler.dispatch(block = block, taskContext = taskContext,fair = fair)
    }
}
