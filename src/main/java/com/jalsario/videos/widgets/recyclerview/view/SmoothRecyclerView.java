/*
 * A RecyclerView that, during construction, installs a horizontal SpeedLinearLayoutManager with
 * 0.625 ms per pixel. smoothOrJumpToPosition reads the first and last visible positions from that
 * manager. It shifts the requested target one item further in the direction of travel, or drops it
 * when the item is already inside the visible range. It then calls E1 or v1 depending on the
 * distance and the caller's flag.
 */
package com.jalsario.videos.widgets.recyclerview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.videos.widgets.recyclerview.layoutmanager.SpeedLinearLayoutManager;

public class SmoothRecyclerView extends RecyclerView {

    /**
     * Created by initLayoutManager; smoothOrJumpToPosition and setMSPerPixel do nothing without
     * it.
     */
    private SpeedLinearLayoutManager speedLayoutManager;

    public SmoothRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public SmoothRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        initLayoutManager(context, LinearLayoutManager.HORIZONTAL);
        setMSPerPixel(0.625f);
    }

    /**
     * smoothly or jump a RecyclerView to a new position
     */
    public synchronized void smoothOrJumpToPosition(int pos, boolean isDeceleration) {
        // Ignores out-of-range positions, a missing adapter and a missing manager.
        if (getAdapter()== null || pos < 0 || pos >= getAdapter().getItemCount() ||speedLayoutManager  == null) {
            return;
        }
        int firstVisibleItemPosition = speedLayoutManager.Y1();
        int lastVisibleItemPosition = speedLayoutManager.d2();

        boolean isSmooth = false;
        // Exactly one item visible: pos stays as requested and isSmooth stays false.
        if (lastVisibleItemPosition != -1 && (lastVisibleItemPosition - firstVisibleItemPosition) == 0) {

        } else if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1) {
            // Visible range unknown: step back one item when possible.
            if (pos - 1 >= 0) {
                pos = pos - 1;
            }
        } else {
            // Target at or before the first visible item. For example, first 5 and pos 3 give
            // distance 2, so the target becomes 2 and isSmooth is true. With pos 0 nothing changes
            // and isSmooth stays false.
            if (pos <= firstVisibleItemPosition) {
                if (pos - 1 >= 0) {
                    int distance = firstVisibleItemPosition - pos;
                    pos = pos - 1;
                    if (distance <= 2) {//between distance is 2,then smooth scroller
                        isSmooth = true;
                    }
                }
            }else if (pos < lastVisibleItemPosition) {
                // Strictly inside the visible range, so -1 skips both calls.
                pos = -1;
            } else {
                // Target at or after the last visible item. For example, last 7 and pos 9 give
                // isSmooth true and a target of 10. For the adapter's final item, pos is unchanged
                // and isSmooth stays false.
                if (pos + 1 < getAdapter().getItemCount()) {
                    if (pos - lastVisibleItemPosition <= 2) {
                        isSmooth = true;
                    }
                    pos = pos + 1;
                }
            }
        }

        if (pos >= 0) {
            // E1 runs only when the caller asked for deceleration and the target was within two
            // items.
            if (isDeceleration && isSmooth) {
                E1(pos);
            } else {
                v1(pos);
            }
        }
    }

    /**
     * Each call creates a new manager whose msPerPixel starts at 0, so setMSPerPixel must be
     * called again afterwards to keep a custom speed.
     */
    public void initLayoutManager(Context context, int orientation) {
        speedLayoutManager = new SpeedLinearLayoutManager(context, orientation, false);
        super.setLayoutManager(speedLayoutManager);
    }

    /**
     * control the speed of smooth scrolling
     * @param speed default is 0.625f
     */
    public void setMSPerPixel(float speed) {
        if (speedLayoutManager != null) {
            speedLayoutManager.setMsPerPixel(speed);
        }
    }
}
