/*
 * Task context with a fixed mode and an afterTask hook that does nothing.
 */
package scheduling

/**
 * 顾名思义，简单的context 上下文
 */
internal class SimpleTaskContext(private val mode: Int) : TaskContext {
    override fun taskMode(): Int = mode
    override fun afterTask() {}
}
