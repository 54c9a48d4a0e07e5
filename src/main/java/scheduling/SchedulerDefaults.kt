package scheduling

/**
 * The settings shared by the scheduler's dispatchers.
 */
internal object SchedulerDefaults {
    /** The context of tasks that compute and never block their thread. */
    val nonBlockingContext: TaskContext = SimpleTaskContext(0)

    /** The context of a task built without one. */
    val defaultContext: TaskContext = nonBlockingContext

    /** One thread a processor, at least two: more parallelism than that restricts nothing. */
    val maxParallelism: Int = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
}
