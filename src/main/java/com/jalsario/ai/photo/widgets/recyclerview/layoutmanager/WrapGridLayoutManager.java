/*
 * Grid layout manager whose only change is that an IndexOutOfBoundsException during layout is
 * logged to the analytics tracker instead of propagating.
 */
package com.jalsario.ai.photo.widgets.recyclerview.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;

public class WrapGridLayoutManager extends GridLayoutManager {

    public WrapGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is swallowed after logging, so this layout pass simply ends early.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AnalyticsTracker.getInstance().log(e, Log.ERROR, "WrapGridLayoutManager", "onLayoutChildren IndexOutOfBoundsException");
        }
    }
}
