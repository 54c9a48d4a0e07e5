package com.jalsario.videos.widgets.timeline.widget

import com.SelneTix.tools.DensityUtils

/**
 * The timeline's state shared by its views: the cursor time, the total duration and the scale
 * (pixels per second) that turns times into widths.
 */
class TimelineValue {
    /** A view that draws from this value; ZoomFrameLayout hands the value to each one. */
    interface App {
        var timeLineValue: TimelineValue?

        /** The clips or the scale changed. */
        fun onVideoDataChanged() {}

        /** The cursor time changed: follow it. */
        fun alignToCursor()
    }

    /** Cursor time in ms. */
    var time = 0L

    /** Total length of the timeline in ms. */
    var duration = 0L

    /** The shortest a clip may be trimmed to, in ms. */
    val minDuration = 1000L

    /** Pixels for one second of video; one frame cell per second by default. */
    var pxPerSecond = DEFAULT_PX_PER_SECOND
        set(value) {
            field = value.coerceIn(minPxPerSecond(), MAX_PX_PER_SECOND)
        }

    fun toPx(ms: Long): Float = ms * pxPerSecond / 1000f

    fun toMs(px: Int): Long = (px * 1000f / pxPerSecond).toLong()

    fun pxToTime(px: Float): Long = (px * 1000f / pxPerSecond).toLong()

    /** Back to one frame cell per second (then kept within the limits for this duration). */
    fun resetScale(keepTime: Boolean) {
        pxPerSecond = DEFAULT_PX_PER_SECOND
        if (!keepTime) time = 0L
    }

    /** Keeps the current scale within the limits for a changed duration. */
    fun updateScale() {
        pxPerSecond = pxPerSecond
    }

    /** A long timeline may zoom out until it fits in 20 frame cells. */
    private fun minPxPerSecond(): Float {
        val fit = if (duration > 0) DEFAULT_PX_PER_SECOND * 20 * 1000f / duration else DEFAULT_PX_PER_SECOND
        return fit.coerceAtMost(DEFAULT_PX_PER_SECOND)
    }

    companion object {
        private val DEFAULT_PX_PER_SECOND = DensityUtils.dpToPx(42f)
        private val MAX_PX_PER_SECOND = DEFAULT_PX_PER_SECOND * 8
    }
}
