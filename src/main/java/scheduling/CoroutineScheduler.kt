package scheduling

import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The thread pool behind a [SchedulerDispatcher]: each block runs as a [Task] that carries its
 * submission time and context (a plain block in a [RunnableTask], which then runs
 * [TaskContext.afterTask]). Tasks start in the order they come, so fair and unfair dispatches are
 * served alike.
 */
internal class CoroutineScheduler(
    corePoolSize: Int,
    maxPoolSize: Int,
    idleKeepAlive: Long,
    schedulerName: String
) : Executor, Closeable {
    private val threadCount = AtomicInteger()
    private val pool = ThreadPoolExecutor(
        corePoolSize, maxPoolSize, idleKeepAlive, TimeUnit.NANOSECONDS, LinkedBlockingQueue(),
        ThreadFactory { runnable ->
            Thread(runnable, "$schedulerName-worker-${threadCount.incrementAndGet()}").apply { isDaemon = true }
        }
    ).apply { allowCoreThreadTimeOut(true) }

    override fun execute(command: Runnable) = dispatch(command)

    fun dispatch(block: Runnable, taskContext: TaskContext = SchedulerDefaults.nonBlockingContext, fair: Boolean = false) {
        val now = System.nanoTime()
        val task = if (block is Task) {
            block.also { it.submissionTime = now; it.taskContext = taskContext }
        } else {
            RunnableTask(block, now, taskContext)
        }
        pool.execute(task)
    }

    override fun close() {
        pool.shutdown()
    }
}
