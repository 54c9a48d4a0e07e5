/*
 * A trimmed span of a source video; e.g. start 2000 and end 5000 give 3000 ms.
 */
package video.clip

data class VideoClip(
    val id: String,
    val originalFilePath: String,
    val originalDurationMs: Long,
    var startAtMs: Long,
    var endAtMs: Long,
    var isMute: Boolean
) {
    val clipDurationMs
        get() = endAtMs - startAtMs
}
