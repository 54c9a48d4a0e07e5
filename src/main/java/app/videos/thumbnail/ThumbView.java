package app.videos.thumbnail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One handle of the thumbnail slider: a fixed-width view showing its drawable, at a tick index
 * of the bar.
 */
public class ThumbView extends View {
    /** Touches this far (px) outside the handle still take it. */
    private static final int TOUCH_SLOP = 20;

    private final int thumbWidth;
    private long tickIndex;

    public ThumbView(Context context, int thumbWidth, Drawable drawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        setBackground(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(thumbWidth, MeasureSpec.getSize(heightMeasureSpec));
    }

    public long getTickIndex() {
        return tickIndex;
    }

    public void setTickIndex(long tickIndex) {
        this.tickIndex = tickIndex;
    }

    /** Whether (x, y), in the bar's coordinates, falls on this handle. */
    public boolean isInThumbRange(float x, float y) {
        return x >= getX() - TOUCH_SLOP && x <= getX() + thumbWidth + TOUCH_SLOP
                && y >= -TOUCH_SLOP && y <= getMeasuredHeight() + TOUCH_SLOP;
    }
}
