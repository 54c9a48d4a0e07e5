/*
 * One paint serves both passes. onDraw fills the rounded rect in the normal colour and, when
 * chosen, reuses the paint with the gradient and stroke style for the outline, before the
 * FrameLayout's own drawing. The gradient and rect depend on size, so onSizeChanged rebuilds them,
 * and the colour, radius and chosen setters invalidate.
 */
package com.jalsario.soreal.avatar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.SelneTix.tools.DensityUtils;

/**
 * A rounded card filled in its normal colour that gets the same gradient outline as
 * GradientTextView while it is chosen.
 */
public class GradientStrokeView extends FrameLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float strokeWidth = DensityUtils.dpToPx(2f);
	private LinearGradient gradient;
	private int normalBackgroundColor = 0xFFF7F7F7;
	private float radius = DensityUtils.dpToPx(15f);
	private boolean chosen;

	public GradientStrokeView(Context context) {
		this(context, null);
	}

	public GradientStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A FrameLayout skips onDraw by default, so without this neither the fill nor the outline
		// would appear.
		setWillNotDraw(false);
		paint.setStrokeWidth(strokeWidth);
	}

	public void setNormalBackgroundColor(int color) {
		normalBackgroundColor = color;
		invalidate();
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
		invalidate();
	}

	public void setOnClickedListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		gradient = new LinearGradient(0f, 0f, w, 0f, -15177741, -94732, Shader.TileMode.CLAMP);
		// The rect is inset by half the stroke so the centred stroke stays inside the view's
		// bounds.
		float inset = strokeWidth / 2;
		rect.set(inset, inset, w - inset, h - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The previous draw may have left the gradient and stroke style on the paint. Resetting
		// them keeps the fill a flat colour.
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(normalBackgroundColor);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (chosen) {
			paint.setShader(gradient);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		super.onDraw(canvas);
	}
}
