/*
 * The outline depends on the view's size, so onSizeChanged rebuilds the gradient shader and the
 * rectangle, and onDraw only strokes them. setDrawStroke invalidates so the new state shows on the
 * next draw.
 */
package com.jalsario.soreal.avatar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.SelneTix.tools.DensityUtils;

/**
 * A see-through frame laid over a style's thumbnail: it draws only the gradient outline, and only
 * while the style is the selected one.
 */
public class GradientStrokeTransparentView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float strokeWidth = DensityUtils.dpToPx(2f);
	private final float radius = DensityUtils.dpToPx(15f);
	private boolean drawStroke;

	public GradientStrokeTransparentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	public void setDrawStroke(boolean drawStroke) {
		this.drawStroke = drawStroke;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		paint.setShader(new LinearGradient(0f, 0f, w, 0f, -15177741, -94732, Shader.TileMode.CLAMP));
		// A stroke is centred on its path, so the rect is inset by half the width to keep the line
		// inside the view. For example, a 6px stroke on a 100px-wide view gives an inset of 3 and
		// a rect from 3 to 97.
		float inset = strokeWidth / 2;
		rect.set(inset, inset, w - inset, h - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawStroke) {
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
