/*
 * Holds a video's duration, byte size and dimensions; the duration text is formatted once, on
 * first use.
 */
package app.pickphoto

import app.ui.DurationFormatter

class VideoMeta(
    val duration: Long,
    val size: Long,
    var width: Int,
    var height: Int
) {
    val durationText by lazy {
        DurationFormatter.formatDuration(duration)
    }
}
