package com.jalsario.videos.widgets.timeline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.SelneTix.tools.DensityUtils

/**
 * The time scale above the frames: a tick each second, a longer one with its label every
 * five, placed so the cursor time sits at the horizontal centre.
 */
class RulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), TimelineValue.App {

    override var timeLineValue: TimelineValue? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = DensityUtils.dpToPx(1f)
        textSize = DensityUtils.dpToPx(9f)
        textAlign = Paint.Align.CENTER
    }

    override fun alignToCursor() = invalidate()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val value = timeLineValue ?: return
        val centre = width / 2f
        val short = height / 4f
        for (second in 0..value.duration / 1000) {
            val x = centre + value.toPx(second * 1000 - value.time)
            if (x < 0 || x > width) continue
            val major = second % 5 == 0L
            canvas.drawLine(x, height.toFloat(), x, height - if (major) short * 2 else short, paint)
            if (major) canvas.drawText("${second / 60}:%02d".format(second % 60), x, short * 1.5f, paint)
        }
    }
}
