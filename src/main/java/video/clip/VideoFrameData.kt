/*
 * One frame of a clip: its time, width, horizontal offset and edge flags.
 */
package video.clip

data class VideoFrameData(
    val videoClip: VideoClip,
    val time: Long,
    val frameClipTime:Long,
    val frameWidth: Int,
    val isFirstItem: Boolean,
    var isLastItem:Boolean,
    val offsetX: Int
)
