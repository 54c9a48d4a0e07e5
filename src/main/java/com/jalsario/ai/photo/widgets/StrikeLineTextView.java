/*
 * Draws a line over a TextView after the text itself is drawn. The line crosses a chosen character
 * range, centered on that range's line, or else runs straight across the whole view at half its
 * height. Color and width come from the styleable attributes at indexes 0 and 1, defaulting to red
 * and 0.
 */
package com.jalsario.ai.photo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.attrs.StyleableIds;

public class StrikeLineTextView extends AppCompatTextView {

    private Paint strikePaint;
    private int strikeStart = 0;
    private int strikeEnd = 0;

    public StrikeLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrikeLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStrikePaint(context, attrs);
    }

    private Rect getStrikeRect(int start, int end) {
        Layout layout = getLayout();
        Rect lineRect = new Rect();

        // Only the start offset's line sets the vertical position, so a range spanning lines is
        // drawn at the first line's height.
        int line = layout.getLineForOffset(start);
        layout.getLineBounds(line, lineRect);

        int y = lineRect.bottom;
        int top = lineRect.top;
        // The left edge comes from the start offset's primary position and the right edge from the
        // end offset's secondary position.
        float left = layout.getPrimaryHorizontal(start);
        float right = layout.getSecondaryHorizontal(end);

        return new Rect((int) left, top, (int) right, y);
    }

    private void initStrikePaint(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.strikeLineTextViewAttrs);
        float lineWidth = t.getDimension(0x00000001, 0.0f);
        int lineColor = t.getColor(0x00000000, 0xffff0000);
        strikePaint = new Paint();
        strikePaint.setColor(lineColor);
        strikePaint.setStyle(Paint.Style.FILL);
        strikePaint.setStrikeThruText(true);
        // A stroke width of 0 draws a one-pixel hairline.
        strikePaint.setStrokeWidth(lineWidth);
        strikePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        t.recycle();
    }

    /**
     * Set strike range by character offsets. With both 0 the line spans the whole width.
     */
    public void setStrikeRange(int start, int end) {
        // Stored only; the view is not invalidated, so the line moves on the next redraw.
        this.strikeStart = start;
        this.strikeEnd = end;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Either offset being nonzero selects the range path, so (0, 5) strikes the first five
        // characters.
        if (strikeStart != 0 || strikeEnd != 0) {
            Rect rect = getStrikeRect(strikeStart, strikeEnd);
            // Drawn at the vertical center of the line's bounds.
            canvas.drawLine(rect.left, rect.exactCenterY(), rect.right, rect.exactCenterY(), strikePaint);
        } else {
            float y = getHeight() / 2.0f;
            canvas.drawLine(0.0f, y, (float) getWidth(), y, strikePaint);
        }
    }
}
