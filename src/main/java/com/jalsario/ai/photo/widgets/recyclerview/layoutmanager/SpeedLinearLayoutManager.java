/*
 * Extends the platform linear layout manager with an adjustable smooth-scroll speed and optional
 * multipliers on drag scroll distances. The scroll overrides pass a scaled distance to the base
 * class and translate the result back, so the RecyclerView sees its own units.
 * smoothScrollToPosition builds a LinearSmoothScroller whose pace comes from the speed field, set
 * through setSpeed. Layout passes are wrapped so an IndexOutOfBoundsException is logged rather
 * than thrown.
 */
package com.jalsario.ai.photo.widgets.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;

public class SpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per pixel for smooth scrolls. Zero or negative, which is the default, leaves
     * the base class's own scroller in charge.
     */
    private float speed;
    /**
     * Multiplier on vertical scroll distance. Zero or negative turns scaling off.
     */
    private double verticalFactor;
    private double horizontalFactor;

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        init(context);
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the factor is positive, a request of dy=10 with factor 1.5 asks the base class for
        // (int)15.0=15 pixels. If all 15 were consumed, the original 10 is reported back so
        // RecyclerView treats its whole request as used. A partial result is returned as is, in
        // scaled pixels. The cast truncates toward zero, so dy=-3 becomes -4.
        if (verticalFactor <= 0) {
            return super.scrollVerticallyBy(dy, recycler, state);
        } else {
            int tempValue = super.scrollVerticallyBy((int) (dy * verticalFactor), recycler, state);
            if (tempValue == (int)(dy * verticalFactor)) {
                return dy;
            } else {
                return tempValue;
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same scaling and result mapping as scrollVerticallyBy, applied to the horizontal axis.
        if (horizontalFactor <= 0) {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } else {
            int tempValue = super.scrollHorizontallyBy((int) (dx * horizontalFactor), recycler, state);
            if (tempValue == (int)(dx * horizontalFactor)) {
                return dx;
            } else {
                return tempValue;
            }
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (speed <= 0) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            // The scroller direction is taken from this manager's computeScrollVectorForPosition,
            // so a reversed layout scrolls the right way.
            RecyclerView.SmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        // Scroll time per pixel as set through setSpeed
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return speed;
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the base layout throws IndexOutOfBoundsException, it is sent to the analytics tracker
        // and the pass returns without rethrowing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AnalyticsTracker.getInstance().log(e, Log.ERROR, "SpeedLinearLayoutManager", "onLayoutChildren IndexOutOfBoundsException");
        }
    }
}
