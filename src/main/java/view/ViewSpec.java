/*
 * Decorates another ToastLayout: the view comes from the delegate, while gravity, x and y offsets
 * and margins are fixed values given at construction and returned by the getters.
 */
package view;

import android.content.Context;
import android.view.View;

import app.ui.toast.ToastLayout;

/**
 * Wraps the view created by another ToastLayout and supplies its own gravity, offsets and margins.
 */
public class ViewSpec implements ToastLayout<View> {
    private final ToastLayout<?> delegate;
    private final int gravity;
    private final int xOffset, yOffset;
    private final float horizontalMargin;
    private final float verticalMargin;

    /**
     * Values are stored as given, with no checks; the delegate's own positioning values are never
     * consulted.
     */
    public ViewSpec(ToastLayout<?> delegate, int gravity,
                    int xOffset, int yOffset,
                    float horizontalMargin, float verticalMargin) {
        this.delegate = delegate;
        this.gravity = gravity;

        this.xOffset = xOffset;
        this.yOffset = yOffset;

        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override public int getGravity() {
        return gravity;
    }

    @Override public float getHorizontalMargin() {
        return horizontalMargin;
    }

    @Override public View createView(Context context) {
        // Each call is forwarded, so the view is whatever the delegate builds.
        return delegate.createView(context);
    }

    @Override public float getVerticalMargin() {
        return verticalMargin;
    }

    @Override public int getXOffset() {
        return xOffset;
    }

    @Override public int getYOffset() {
        return yOffset;
    }
}
