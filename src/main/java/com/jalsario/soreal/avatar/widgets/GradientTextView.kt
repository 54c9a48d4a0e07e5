/*
 * A text view that paints a rounded-rectangle fill behind its text and, while chosen, a horizontal
 * gradient stroke around it. Stroke width, corner radius and fill color come from styled
 * attributes at construction. onSizeChanged rebuilds the gradient and the inset rectangle that
 * onDraw later reuses, so both are only valid after the first layout. Setting isChosen schedules a
 * redraw.
 */
package com.jalsario.soreal.avatar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.SelneTix.tools.DensityUtils
import app.res.StyleableIds
import app.ui.isNightMode

class GradientTextView (context: Context, attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {
    private var gradient: LinearGradient? = null
    private var chosen = false
    /**
     * Only the fallback when the stroke width attribute is absent; the width actually drawn lives
     * in paint.strokeWidth.
     */
    private val strokeWidth = DensityUtils.dp(2f)
    private val rect: RectF = RectF()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius: Float
    private var strokeColor: Int
    /**
     * The setter posts an invalidate, so the stroke appears or disappears on the next draw and the
     * setter may be called off the UI thread.
     */
    var isChosen: Boolean
        get() = chosen
        set(chosen) {
            this.chosen = chosen
            this.postInvalidate()
        }


    init {
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        val defaultColor: Int = if (context.isNightMode()) {
            -13882322
        } else {
            -526345
        }
        val a = context.obtainStyledAttributes(attrs, StyleableIds.GradientTextView)
        // Overrides the stroke width on the paint; the strokeWidth field keeps the dp default.
        paint.strokeWidth = a.getDimensionPixelSize(StyleableIds.GradientTextView_strokeWidth, strokeWidth.toInt()).toFloat()
        // The default radius is 30 raw pixels, not scaled by density.
        radius = a.getDimensionPixelSize(StyleableIds.GradientTextView_cornerRadius, 30).toFloat()
        strokeColor = a.getColor(StyleableIds.GradientTextView_backgroundColor, defaultColor)
        a.recycle()

        // On API 28 and below the view draws through a software layer.
        if (Build.VERSION.SDK_INT <= 28)
            setLayerType(LAYER_TYPE_SOFTWARE, paint)
    }

    override fun onDraw(canvas: Canvas) {

        // 绘制背景颜色
        paint.style = Paint.Style.FILL
        paint.color = strokeColor
        paint.shader = null
        // The fill goes down first so the stroke and the text end up on top of it.
        canvas.drawRoundRect(rect, radius, radius, paint)

        // 勾选时绘制渐变色
        if (chosen) {
            paint.shader = gradient
            paint.style = Paint.Style.STROKE
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
        // Called last so the text is drawn over both backgrounds.
        super.onDraw(canvas)
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 更新渐变色
        gradient = LinearGradient(0f, 0f, w.toFloat(), 0f, -15177741, -94732, Shader.TileMode.CLAMP)

        // 更新矩形
        val left: Float = (paint.strokeWidth / 2).toFloat()
        // The rectangle is inset by half the stroke so the centered stroke stays inside the view:
        // a 6px stroke on a 200x100 view gives (3, 3, 197, 97).
        val top: Float = left
        val right: Float = w - left
        val bottom: Float = h - left
        // Indexed assignment on RectF calls set(left, top, right, bottom).
        rect[left, top, right] = bottom
    }
}
