package scheduling

/**
 * 可执行的任务单元。
 *
 *  [submissionTime] task的提交时间。
 *  [taskContext] 执行单元所处的上下文
 */
abstract class Task(
    /**
     * A marker indicating when the task was submitted.
     */
    @JvmField
    var submissionTime: Long,
    /**
     * A holder with information about the task context.
     */
    @JvmField
    var taskContext: TaskContext
) : Runnable {
    /**
     * The no-arg form uses submission time 0 and SchedulerDefaults.defaultContext. Both fields are
     * var and can be set later.
     */
    constructor() : this(0, SchedulerDefaults.defaultContext)
}
