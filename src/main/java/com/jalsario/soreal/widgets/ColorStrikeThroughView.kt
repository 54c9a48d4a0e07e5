/*
 * Draws a price string on one line and, when the fee flag is set, a fee-status label in a second
 * color after it, with a line struck through the price. setPrice stores the text and recomputes
 * its width and baseline offset in updateFee. onMeasure sizes the view tightly to the text,
 * onSizeChanged records the vertical centre, and onDraw places everything from these cached
 * values. setPrice clears the fee flag, so setFee has to be called after it.
 */
package com.jalsario.soreal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.SelneTix.tools.DensityUtils
import kotlin.math.roundToInt
import res.R
import app.ui.isNightMode

class ColorStrikeThroughView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val lineWidth = DensityUtils.dpToPxF(1f)
    private val textColor = if (context.isNightMode()) Color.WHITE else Color.BLACK
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtils.dpToPxF(17f)
        color = textColor
        strokeWidth = lineWidth
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        style = Paint.Style.FILL
        textAlign = Paint.Align.LEFT
    }

    /**
     * 适当居中的偏移，将baseLine居中在view里
     */

    private var textOffsetY = 0f
    /**
     * Horizontal space between the price and the fee label.
     */
    private val gap = DensityUtils.dpToPxF(8f)
    /**
     * 原价的宽度
     */
    private var oldWidth = 0f
    private var centerY = 0
    private val feeStatus = context.getString(R.string.fee_status)
    /**
     * 除了ai次数价格，还有其他收费项目
     */
    private var hasFee = false
    /**
     * 未打折的价格
     */
    private var oldPrice = ""


    private var fee1Text = ""

    init {
        updateFee()
    }

    /**
     * Must run whenever the price changes, since onMeasure and onDraw read the cached width. For
     * example, top -20 and bottom 6 give an offset of -7, so the baseline lands 7px below centerY
     * and the glyph box is centred on it.
     */
    private fun updateFee() {
        oldWidth = paint.measureText(oldPrice)
        fee1Text = "$oldPrice  $feeStatus"
        val fontMetrics = paint.fontMetrics

        /**
         * top 和 bottom 都是相对baseline的偏移
         * (top + bottom)/2 为文字中心相对baseline的偏移
         * 相减就可以得到实际的居中距离
         */
        textOffsetY = (fontMetrics.top + fontMetrics.bottom) / 2f
    }

    /**
     * 是否有需要显示的内容
     */
    fun hasContent(): Boolean {
        // True when either a fee is flagged or a non-empty price is set.
        return hasFee || oldPrice.isNotEmpty()
    }

    /**
     * Only stores the flag; it neither remeasures nor redraws by itself.
     */
    fun setFee(hasFee:Boolean) {
        this.hasFee = hasFee
    }

    /** A price has been set (an empty one counts as none). */
    fun hasPrice(): Boolean = oldPrice.isNotEmpty()

    fun setPrice(price: String?) {
        oldPrice = price ?: ""
        hasFee = false
        updateFee()
        requestLayout()
    }

    /**
     * The price is drawn first in the base color. The fee label and the strike line then use the
     * fixed color, which is why the color is reset at the start of every draw. The strike runs at
     * centerY across the price width only.
     */
    override fun onDraw(canvas: Canvas) {
        paint.color = textColor
        canvas.drawText(oldPrice, 0, oldPrice.length, 0f, centerY - textOffsetY, paint)
        if (hasFee) {
            paint.color = 0xFFF21A18.toInt()
            canvas.drawText(feeStatus, oldWidth+gap, centerY - textOffsetY, paint)
            paint.strokeWidth = lineWidth
            canvas.drawLine(0f, centerY.toFloat(), oldWidth, centerY.toFloat(), paint)
        }
    }

    /**
     * The measure specs are ignored. Width is the price width, plus the gap and the fee-label
     * width when the fee shows, and height is the font's top-to-bottom extent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val fontMetrics = paint.fontMetrics
        val textHeight = fontMetrics.bottom - fontMetrics.top

        val textWidth = if (hasFee) {
            oldWidth + gap + paint.measureText(feeStatus)
        }else {
            oldWidth
        }
        setMeasuredDimension(textWidth.roundToInt(), textHeight.roundToInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(w, h, oldWidth, oldHeight)
        // Half the height, used as the vertical centre for both the text and the strike line.
        centerY = h shr 1
    }


}
