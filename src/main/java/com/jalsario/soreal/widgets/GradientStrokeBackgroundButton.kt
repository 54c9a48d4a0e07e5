/*
 * A text view that strokes a rounded-rectangle outline, painted with a horizontal two-color
 * gradient, over its own drawing. The corner radius and stroke width come from XML attributes,
 * defaulting to 8dp and 1dp. onSizeChanged rebuilds the gradient and the inset rectangle that
 * onDraw strokes.
 */
package com.jalsario.soreal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.SelneTix.tools.DensityUtils
import res.R

class GradientStrokeBackgroundButton(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {
    private val strokeRect = RectF()
    /**
     * The 3dp width set here is replaced by the attribute value in init.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = DensityUtils.dpToPxF(3f)
        style = Paint.Style.STROKE
    }

    private val radius: Int

    private val strokeWidth: Float

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.GradientStrokeBackgroundButton)
        radius = array.getDimensionPixelSize(R.styleable.GradientStrokeBackgroundButton_radius, DensityUtils.dpToPx(context, 8f))
        strokeWidth = array.getDimension(R.styleable.GradientStrokeBackgroundButton_strokeWidth, DensityUtils.dpToPxF(1f))
        array.recycle()
        paint.strokeWidth = strokeWidth
        // On API 28 and below, the view is drawn in a software layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        }
    }

    /**
     * The outline is drawn after super, so it sits on top of the text and background.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRoundRect(strokeRect, radius.toFloat(), radius.toFloat(), paint)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient spans the full width from x 0 to w and clamps beyond it, so it is rebuilt
        // on every size change.
        paint.shader = LinearGradient(
            0f, 0f, w.toFloat(), 0f, (0xFF1867F3).toInt(), (0xFFFE8DF4).toInt(),
            Shader.TileMode.CLAMP
        )
        /**
         * 描边实际绘制是中间为线，两边向外扩张的
         * 所以rectF 需要向里面留白
         */
        val padding = strokeWidth / 2f
        // For example, a 2px stroke on a 100x40 view gives a rect from 1,1 to 99,39, keeping the
        // whole stroke inside the bounds.
        strokeRect.set(padding, padding, w - padding, h - padding)
    }


}
