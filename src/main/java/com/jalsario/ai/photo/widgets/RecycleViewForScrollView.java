/*
 * A RecyclerView that always measures its height as AT_MOST a very large size, so inside a
 * scrolling parent it grows to its content height instead of scrolling itself.
 */
package com.jalsario.ai.photo.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewForScrollView extends RecyclerView {

    public RecycleViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is 2^29 - 1, which fits MeasureSpec's 30-bit size field without
        // touching the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }


}
