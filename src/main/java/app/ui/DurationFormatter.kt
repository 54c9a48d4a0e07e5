/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package app.ui

object DurationFormatter {
/**
 * 格式化时长为 mm:ss 格式（毫秒转分钟和秒）
 */
fun formatDuration(durationMs: Long): String {
    // Example: 125000 ms gives 2 minutes and 5 seconds, shown as 02:05; minutes are not capped at
    // 59.
    val minutes = durationMs / 60000
    val seconds = (durationMs % 60000) / 1000
    return "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
}
}
