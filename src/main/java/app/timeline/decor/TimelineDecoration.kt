/*
 * Paints over a video timeline RecyclerView: a rounded border around the clip under the cursor,
 * and for each visible clip a duration pill with an optional mute badge in its bottom-left corner.
 * Geometry comes from VideoFrameRecyclerView's computeCursorVideoRect and computeVideoRect, so
 * with any other RecyclerView nothing is drawn. onDraw draws the border and then the labels,
 * reusing two RectF fields as scratch space on every pass. getItemOffsets adds a small right gap
 * after frames that end a clip.
 */
package app.timeline.decor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.jalsario.videos.widgets.timeline.adapter.VideoFrameAdapter
import com.jalsario.videos.widgets.timeline.widget.VideoFrameRecyclerView
import resources.ColorRes
import resources.DrawableRes
import video.clip.VideoClip
import video.clip.VideoFrameData

class TimelineDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val strokeWidth = DensityUtils.dpToPx(2f)
    /**
     * The border is inset by half the stroke because a stroke straddles its path, which keeps the
     * whole line inside the clip rect.
     */
    private val halfStroke = strokeWidth / 2
    private val cornerRadius = DensityUtils.dpToPx(4f)
    private val borderColor = ContextCompat.getColor(context, ColorRes.border)
    private val labelColor = ContextCompat.getColor(context, ColorRes.label)

    @SuppressLint("UseCompatLoadingForDrawables")
    private val icon: Drawable = context.resources.getDrawable(DrawableRes.icon, null)
    /**
     * Scratch rectangles overwritten on each draw; their contents mean nothing between calls.
     */
    private val tmpBounds = RectF()
    private val itemBounds = RectF()
    /**
     * Gates only the border; labels and badges draw regardless.
     */
    private var enabled = true

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = this@TimelineDecoration.strokeWidth
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = labelColor
        style = Paint.Style.FILL
        // drawLabels switches this paint's color between labelColor for backgrounds and white for
        // text, so each use sets the color first.
        strokeWidth = this@TimelineDecoration.strokeWidth
        textSize = DensityUtils.dpToPx(10f)
        textAlign = Paint.Align.LEFT
    }

    private fun drawBorder(canvas: Canvas, parent: RecyclerView) {
        if (!enabled) return
        val adapter = parent.adapter
        if (adapter == null || adapter.itemCount == 0) return

        tmpBounds.setEmpty()
        (parent as? VideoFrameRecyclerView)?.let {
            it.computeCursorVideoRect(tmpBounds)
        }

        // A rect left empty by setEmpty, for example when the parent is not a
        // VideoFrameRecyclerView, has zero width and stops here.
        if (tmpBounds.width() == 0f) return
        if (tmpBounds.left > ScreenUtils.getScreenWidth() || tmpBounds.right < 0) return

        // With 2dp at density 3, strokeWidth is 6px and halfStroke 3px, so a rect spanning
        // 100..400 becomes 103..397.
        tmpBounds.left = tmpBounds.left + halfStroke
        tmpBounds.right = tmpBounds.right - halfStroke
        tmpBounds.top = tmpBounds.top + halfStroke
        tmpBounds.bottom = tmpBounds.bottom - halfStroke

        canvas.drawRoundRect(tmpBounds, cornerRadius, cornerRadius, borderPaint)
    }

    private fun drawLabels(canvas: Canvas, parent: RecyclerView) {
        val adapter = parent.adapter
        if (adapter == null || adapter.itemCount == 0) return

        val data = (parent as? VideoFrameRecyclerView)?.videoData ?: return
        for (i in 0 until data.size) {
            itemBounds.setEmpty()
            (parent as? VideoFrameRecyclerView)?.computeVideoRect(i, itemBounds)
            // Clips wholly off screen, or with no width, get no label.
            if (itemBounds.left > ScreenUtils.getScreenWidth()
                || itemBounds.right < 0
                || itemBounds.width() <= 0
            ) continue

            val text = formatDuration(data[i])
            val textWidth = labelPaint.measureText(text)
            // 12dp of padding is added, which leaves 6dp on each side once the text is centered.
            val labelWidth = textWidth + DensityUtils.dpToPx(12f)
            // Width of the whole clip, taken before the bounds are reused for the label
            val width = itemBounds.width()
            // A clip narrower than its pill gets no label at all.
            if (width < labelWidth) continue

            // The pill sits two strokes in from the clip's left and bottom edges, is 18dp tall and
            // labelWidth wide.
            itemBounds.left = itemBounds.left + strokeWidth * 2
            itemBounds.bottom = itemBounds.bottom - strokeWidth * 2
            itemBounds.top = itemBounds.bottom - DensityUtils.dpToPx(18f)
            itemBounds.right = itemBounds.left + labelWidth
            labelPaint.color = labelColor
            canvas.drawRoundRect(itemBounds, strokeWidth, strokeWidth, labelPaint)

            labelPaint.color = Color.WHITE
            // The text is centered horizontally in the pill, with its baseline 6dp above the
            // pill's bottom.
            canvas.drawText(
                text,
                itemBounds.left + (itemBounds.width() - textWidth) / 2,
                itemBounds.bottom - DensityUtils.dpToPx(6f),
                labelPaint
            )

            if (data[i].isMute) {
                // The badge keeps the pill's 18dp height, which makes it an 18dp square placed 3dp
                // to the right of the pill.
                itemBounds.left = itemBounds.right + DensityUtils.dpToPx(3f)
                itemBounds.right = itemBounds.left + DensityUtils.dpToPx(18f)
                // The badge is drawn only if pill, gap and badge together fit within the clip
                // width.
                if (!(width < labelWidth + itemBounds.width() + DensityUtils.dpToPx(3f))) {
                    labelPaint.color = labelColor
                    canvas.drawRoundRect(itemBounds, strokeWidth, strokeWidth, labelPaint)
                    icon.setBounds(
                        itemBounds.left.toInt(),
                        itemBounds.top.toInt(),
                        itemBounds.right.toInt(),
                        itemBounds.bottom.toInt()
                    )
                    icon.draw(canvas)
                }
            }
        }
    }

    /**
     * For 75300 ms, minutes is 1 and the result is "1m15.3s"; for 12345 ms it is "12.3s", since
     * the remainder below 100 ms is removed first. String.format uses the default locale, which
     * picks the decimal separator.
     */
    private fun formatDuration(clip: VideoClip): String {
        val ms = clip.clipDurationMs
        val minutes = (ms / (60 * 1000)).toInt()
        return if (minutes > 0)
            String.format("%dm%.1fs", minutes, ms % (60 * 1000) / 1000f)
        else
            String.format("%.1fs", (ms - ms % 100) / 1000f)
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private val spacing = DensityUtils.dpToPx(2f).toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        val adapter = (parent.adapter as? VideoFrameAdapter)
        val shouldSpace = adapter?.let {
            // The gap applies only when the position is valid, is not the adapter's final item,
            // and that item's VideoFrameData has isLastItem set; with 5 items, position 4 never
            // gets a gap.
            !(pos == RecyclerView.NO_POSITION || pos >= it.data.size - 1 || !(it.data[pos] as VideoFrameData).isLastItem)
        } ?: false
        if (shouldSpace) {
            outRect.set(0, 0, spacing, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    /**
     * ItemDecoration.onDraw paints before the child views, so the border and labels render beneath
     * the frames.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        drawBorder(canvas, parent)
        drawLabels(canvas, parent)
    }
}
