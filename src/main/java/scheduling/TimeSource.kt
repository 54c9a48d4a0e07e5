package scheduling

/**
 * 抽象类，此抽象类中的nanoTime 方法 重写后，返回时间戳
 */
abstract class TimeSource {
    /**
     * @return 当前时间戳
     */
    abstract fun nanoTime(): Long

}
