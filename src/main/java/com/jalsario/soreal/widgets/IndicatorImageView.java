/*
 * An image view whose measured size can be fixed from code: once setSize stores a positive width,
 * onMeasure reports the stored width and height and skips normal measuring.
 */
package com.jalsario.soreal.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IndicatorImageView extends AppCompatImageView {

    int width;
    int height;

    public IndicatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width picks the branch, so the initial width of 0 keeps the normal image-view
        // measuring.
        if (width > 0) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
