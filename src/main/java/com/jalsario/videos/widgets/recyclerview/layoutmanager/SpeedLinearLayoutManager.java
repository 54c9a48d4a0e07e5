/*
 * A LinearLayoutManager that adds three behaviours to its parent. It can multiply the distance
 * passed to the overridden B1 and z1 methods by a per-axis factor. It can replace the default
 * smooth scroll with a LinearSmoothScroller whose time per pixel is fixed by msPerPixel. It
 * catches an IndexOutOfBoundsException thrown during layout and logs it. Each of the first two is
 * used only when its value is positive; otherwise the parent's behaviour runs unchanged.
 */
package com.jalsario.videos.widgets.recyclerview.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;

/**
 * 滑动速度控制
 */
public class SpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * Factor applied to dy in B1; zero or less means dy is passed through as is.
     */
    private double verticalSpeed;
    private double horizontalSpeed;
    /**
     * Milliseconds per pixel returned by the custom smooth scroller; zero or less keeps the
     * parent's smoothScrollToPosition.
     */
    private float msPerPixel;

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initSpeed(context);
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSpeed(context);
    }


    private void initSpeed(Context context) {
    }

    @Override
    public int B1(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (verticalSpeed <= 0) {
            return super.B1(dy, recycler, state);
        } else {
            // The cast truncates toward zero: with a factor of 1.5, dy 10 becomes 15 and dy -3
            // becomes -4, not -5.
            int i =  super.B1((int) (verticalSpeed * dy), recycler, state);
            // If the parent used the whole scaled amount, the caller gets its own dy back, so it
            // sees the full request as used; a partial result is returned in scaled units.
            if (i == (int) (verticalSpeed * dy)) {
                return dy;
            } else {
                return i;
            }
        }

    }

    @Override
    public int z1(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (horizontalSpeed <= 0) {
            return super.z1(dx, recycler, state);
        } else {
            // Same scaling and return rule as B1, using horizontalSpeed and dx.
            int i =  super.z1((int) (horizontalSpeed * dx), recycler, state);
            if (i == (int) (horizontalSpeed * dx)) {
                return dx;
            } else {
                return i;
            }
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (msPerPixel <= 0) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // The direction toward the target comes from this layout manager, so the
                    // scroller moves along the configured orientation.
                    return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The value ignores display density. With 0.625, a distance of 800 px takes
                    // about 500 ms.
                    return msPerPixel;
                }
            };
            linearSmoothScroller.p(position);
            startSmoothScroll(linearSmoothScroller);
        }

    }

    public void setMsPerPixel(float msPerPixel) {
        this.msPerPixel = msPerPixel;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the parent throws here, the exception is logged and goes no further, so the rest of
        // that layout pass is skipped instead of crashing the view.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AnalyticsTracker.getInstance().log(e, 6, "SpeedLinearLayoutManager", "onLayoutChildren IndexOutOfBoundsException");
        }
    }
}
