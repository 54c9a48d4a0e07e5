package scheduling

/**
 * Wrapper for usual [Runnable] that executes the task and then calls [TaskContext.afterTask].
 *
 * task. [Task] 的具体实现
 * 包装 [Runnable] 对象 和 [submissionTime]， [taskContext]
 *
 */
class RunnableTask(
    @JvmField
    val block: Runnable, submissionTime: Long,
    taskContext: TaskContext
) : Task(submissionTime, taskContext) {
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.afterTask()
        }
    }

    override fun toString(): String {
        return "Task[${block.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(block))}, $submissionTime, $taskContext]"
    }

}
