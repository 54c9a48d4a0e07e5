package com.jalsario.ai.photo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalsario.ai.R;

/**
 * A brush-size button: a dot whose size grows with the button's place among the ColorRatioBT
 * buttons of its parent (the first is the smallest brush), filled in the selected colour when
 * checked and outlined otherwise.
 */
public class ColorRatioBT extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ColorRatioBT(Context context) {
        this(context, null);
    }

    public ColorRatioBT(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    private int rank() {
        if (!(getParent() instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int rank = 0;
        for (int i = 0; i < parent.getChildCount() && parent.getChildAt(i) != this; i++) {
            if (parent.getChildAt(i) instanceof ColorRatioBT) {
                rank++;
            }
        }
        return rank;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
        float radius = maxRadius * Math.min(1f, 0.4f + 0.3f * rank());
        paint.setColor(getContext().getColor(checked ? R.color.colorSelected : R.color.colorUnselected));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(maxRadius / 8f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
