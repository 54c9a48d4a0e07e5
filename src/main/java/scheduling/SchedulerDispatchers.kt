package scheduling

import java.util.concurrent.TimeUnit

/**
 * The scheduler's shared dispatchers.
 */
internal object SchedulerDispatchers {
    /** Runs the tasks of [DefaultDispatcher], one thread a processor; idle threads end after 60 s. */
    val Default = SchedulerDispatcher(
        SchedulerDefaults.maxParallelism,
        SchedulerDefaults.maxParallelism,
        TimeUnit.SECONDS.toNanos(60),
        "DefaultDispatcher"
    )
}
