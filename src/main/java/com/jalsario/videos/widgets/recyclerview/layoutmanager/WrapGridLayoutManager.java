/*
 * A GridLayoutManager whose layout pass catches an IndexOutOfBoundsException from the parent and
 * logs it to the analytics tracker instead of letting it propagate.
 */
package com.jalsario.videos.widgets.recyclerview.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;

/**
 * to fix the gridLayoutManager error
 */
public class WrapGridLayoutManager extends GridLayoutManager {

    public WrapGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Once the exception is caught, the rest of this layout pass is skipped and the caller
        // returns normally.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AnalyticsTracker.getInstance().log(e, 6, "WrapGridLayoutManager", "onLayoutChildren IndexOutOfBoundsException");
        }
    }
}
