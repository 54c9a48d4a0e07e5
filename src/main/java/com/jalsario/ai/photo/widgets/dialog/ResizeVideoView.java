/*
 * A TextureVideoView that can force its height to follow its width by a requested ratio.
 * setAspectRatio stores a non-negative width and height pair and requests a new layout. onMeasure
 * then keeps the spec width and derives the height from it, or uses both spec sizes while either
 * requested value is zero.
 */
package com.jalsario.ai.photo.widgets.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsario.ai.photo.widgets.videoview.TextureVideoView;

public class ResizeVideoView extends TextureVideoView {

    private int requestedWidth=0;
    private int requestedHeight=0;



    public ResizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }


    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.requestedWidth = width;
        this.requestedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        // A zero in either value means no ratio, so both spec sizes are used as given.
        if (requestedWidth == 0 || requestedHeight == 0) {
            setMeasuredDimension(w, h);
        } else {
            // Multiplies before dividing to keep integer precision. Example: width 1080 at 16:9
            // gives 1080*9/16 = 607.
            h = w * requestedHeight / requestedWidth;
            setMeasuredDimension(w, h);
        }

    }
}
