package scheduling

/**
 * A holder that contains information about the task being executed.
 *
 * TaskContext 持有的一些信息， 主要是  [afterTask] 和 [taskMode]
 * 此接口实现 类 [SimpleTaskContext]
 */
interface TaskContext {
    /**
     * Invoked in [RunnableTask.run] method in a `finally` block.
     *
     * 在 [RunnableTask] 的run方法的finally块中被调用
     */
    fun afterTask()

    /**
     * Returns the mode of the task. SimpleTaskContext returns the value it was built with.
     */
    fun taskMode(): Int
}
