/*
 * Draws a selectable option card: a flat rounded rectangle when unselected, and a faint gradient
 * fill with a gradient outline when selected. A tap, meaning an up event within touch slop of the
 * down point, selects the view and then calls the listener given to setClickListener. Taps never
 * deselect; only setSelected(false) does. The selected look relies on the gradients that
 * onSizeChanged builds from the view's width.
 */
package com.jalsario.ai.photo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

public class OnBoardingOptionView extends View {
    private boolean selected = false; // to remember selected state
    private float radius; // radius of the rounded rect.
    private PointF downPoint; // down point coordinate to determine click event
    private float touchSlop; // touch slop to tell a click from a move
    private int normalColor; // normal color for unselected state

    private Paint fillPaint; // fill rounded rect paint
    private Paint strokePaint; // stroke rounded rect paint
    private LinearGradient selectedGradient; // gradient of selected state
    private OnClickListener clickListener; // click listener

    public OnBoardingOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // 15dp corner radius, converted to pixels once.
        radius = DensityUtils.dpToPx(getContext(), 15);
        normalColor = ContextCompat.getColor(getContext(), R.color.bg_white);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Scaled for screen density, so the tap tolerance matches the platform's drag threshold.
        touchSlop = configuration.getScaledTouchSlop();
        downPoint = new PointF();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(normalColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dpToPxFloat(3));
    }

    private boolean isWithinTouchSlop(MotionEvent event) {
        //方位手势的偏移范围 ，小于touch slop，认为点击
        return Math.abs(event.getX() - downPoint.x) <= touchSlop && Math.abs(event.getY() - downPoint.y) <= touchSlop;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw differently if the view is selected
        if (selected) {
            // The fill gradient's 0x1A alpha, about 10%, gives only a faint tint.
            fillPaint.setShader(selectedGradient);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, fillPaint);
            // Inset by 2dp with the 3dp stroke centered on the path, so the outline's outer edge
            // sits 0.5dp inside the view and is not clipped.
            canvas.drawRoundRect(DensityUtils.dpToPxFloat(2), DensityUtils.dpToPxFloat(2), getWidth() - DensityUtils.dpToPxFloat(2), getHeight() - DensityUtils.dpToPxFloat(2), radius, radius, strokePaint);
        } else {
            // only a flat color for unselected state, remove gradient shader
            fillPaint.setShader(null);
            fillPaint.setColor(normalColor);
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, fillPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // calculate gradient once size changed
        LinearGradient gradient = new LinearGradient(0, 0, w, 0, 0xFF1867F3, 0xFFFE8DF4, Shader.TileMode.CLAMP);
        strokePaint.setShader(gradient);
        selectedGradient = new LinearGradient(0, 0, w, 0, 0x1A1867F3, 0x1AFE8DF4, Shader.TileMode.CLAMP);
    }

    // touch event handler
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps the whole gesture. Moves are not
        // tracked; only the up position is compared with the down point.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Only this view's flag is set; other option views are not touched here.
                if (isWithinTouchSlop(event)) {
                    // select this view and call the click listener
                    selected = true;
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Separate from View.setOnClickListener; only this listener is called from onTouchEvent.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setSelected(boolean select) {
        this.selected = select;
        invalidate();
    }
}
