/*
 * A horizontal scroll view that lets content be dragged past either edge with damping, up to an
 * extra distance beyond the platform's overscroll limit. overScrollBy tracks which edge is being
 * resisted, where the resistance began and the deltas summed since then. It also remembers the
 * last position it reported so that repeated or backward positions can be dropped. Any position
 * back inside the scroll range clears that state.
 */
package arcsoft.aisg.selfextui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class BouncyHScrollView extends HorizontalScrollView {
    /**
     * Extra overscroll added beyond maxOverScrollX on each side. It starts at 100 dp and onLayout
     * replaces it.
     */
    private int mMaxXOverscrollDistance;

    private final float RESISTANT_FACTOR = 0.3f;

    /**
     * -1 while resisting at the left edge, 1 at the right edge, 0 when not resisting.
     */
    private byte m_bResistantFlag;

    /**
     * X last passed to onOverScrolled. MAX_VALUE means no position has been reported yet.
     */
    private int m_nLastResultX;

    /**
     * Damped position where the current resistance run began; later moves are measured from here.
     */
    private int m_nStartX;

    private int m_nTotalDeltaX;

    public BouncyHScrollView(Context context) {
        super(context);
        initBounceDistance(context);
    }

    public BouncyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounceDistance(context);
    }

    public BouncyHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBounceDistance(context);
    }

    private void initBounceDistance(Context context) {
        // For example, a density of 2.0 gives 200 px.
        this.mMaxXOverscrollDistance = (int) (context.getResources().getDisplayMetrics().density * 100.0f);
        this.m_bResistantFlag = 0;
        this.m_nStartX = 0;
        this.m_nTotalDeltaX = 0;
        this.m_nLastResultX = Integer.MAX_VALUE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float vpW = (float) getWidth();
        // Widths of 4 px or less keep the density-based value; a width of 1080 gives 270.
        if (vpW > 4.0f) {
            this.mMaxXOverscrollDistance = (int) (vpW / 4.0f);
        }
    }

    // Scrolling past either edge is damped by RESISTANT_FACTOR and clamped to the extended overscroll range.
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int overscrollWidthEx = this.mMaxXOverscrollDistance;
        // For example, with maxOverScrollX 0, scrollRangeX 500 and an extra 270, the allowed X
        // runs from -270 to 770.
        int overEdgeMin = (-maxOverScrollX) - overscrollWidthEx;
        int overEdgeMax = maxOverScrollX + scrollRangeX + overscrollWidthEx;
        int newFingerX = scrollX + deltaX;
        int newFingerY = scrollY + deltaY;
        boolean clampedX = true;
        boolean resistStarted = false;
        if (newFingerX < 0) {
            // The finger is moving further left than the last reported position.
            if (newFingerX < this.m_nLastResultX) {
                if (this.m_bResistantFlag != -1) {
                    this.m_bResistantFlag = -1;
                    // On first entering resistance, the raw position is scaled: -50 becomes -15,
                    // and that value is then recorded as the start.
                    newFingerX = (int) (((float) newFingerX) * this.RESISTANT_FACTOR);
                    resistStarted = true;
                } else {
                    this.m_nTotalDeltaX += deltaX;
                    // Later moves use the start plus 0.3 of the summed deltas: a start of -15 with
                    // a total of -20 gives -21.
                    newFingerX = this.m_nStartX + ((int) (((float) this.m_nTotalDeltaX) * this.RESISTANT_FACTOR));
                    resistStarted = false;
                }
                // If damping produces no further move to the left, the event is dropped without
                // calling onOverScrolled.
                if (newFingerX >= this.m_nLastResultX) {
                    return false;
                }
            } else if (newFingerX == this.m_nLastResultX) {
                return false;
            } else {
                // Moving back toward the edge: a fling, or a move that was not resisting at this
                // edge, resets the state; a touch drag keeps damping its deltas.
                if (!isTouchEvent || this.m_bResistantFlag != -1) {
                    this.m_bResistantFlag = 0;
                    this.m_nStartX = 0;
                    this.m_nTotalDeltaX = 0;
                } else {
                    this.m_nTotalDeltaX += deltaX;
                    newFingerX = this.m_nStartX + ((int) (((float) this.m_nTotalDeltaX) * this.RESISTANT_FACTOR));
                }
                if (newFingerX <= this.m_nLastResultX) {
                    return false;
                }
                resistStarted = false;
            }
            if (newFingerX >= overEdgeMin) {
                clampedX = false;
            } else {
                newFingerX = overEdgeMin;
            }
            // The start is recorded after clamping, so later damping begins from the position
            // actually shown.
            if (resistStarted) {
                this.m_nTotalDeltaX = 0;
                this.m_nStartX = newFingerX;
            }
        } else if (newFingerX > scrollRangeX) {
            if (newFingerX > this.m_nLastResultX) {
                if (this.m_bResistantFlag != 1) {
                    this.m_bResistantFlag = 1;
                    // Right-edge damping is measured from scrollRangeX: with a range of 500, 550
                    // becomes 515.
                    newFingerX = scrollRangeX + (int) (((float) (newFingerX - scrollRangeX)) * this.RESISTANT_FACTOR);
                    resistStarted = true;
                } else {
                    this.m_nTotalDeltaX += deltaX;
                    newFingerX = this.m_nStartX + ((int) (((float) this.m_nTotalDeltaX) * this.RESISTANT_FACTOR));
                    resistStarted = false;
                }
                if (newFingerX <= this.m_nLastResultX) {
                    return false;
                }
            } else if (newFingerX == this.m_nLastResultX) {
                return false;
            } else {
                if (!isTouchEvent || this.m_bResistantFlag != 1) {
                    this.m_bResistantFlag = 0;
                    this.m_nStartX = 0;
                    this.m_nTotalDeltaX = 0;
                } else {
                    this.m_nTotalDeltaX += deltaX;
                    newFingerX = this.m_nStartX + ((int) (((float) this.m_nTotalDeltaX) * this.RESISTANT_FACTOR));
                }
                if (newFingerX >= this.m_nLastResultX) {
                    return false;
                }
                resistStarted = false;
            }
            if (newFingerX <= overEdgeMax) {
                clampedX = false;
            } else {
                newFingerX = overEdgeMax;
            }
            if (resistStarted) {
                this.m_nTotalDeltaX = 0;
                this.m_nStartX = newFingerX;
            }
        } else {
            // Inside the normal range there is no resistance, so all tracking resets and no
            // clamping applies.
            this.m_bResistantFlag = 0;
            this.m_nStartX = 0;
            this.m_nTotalDeltaX = 0;
            clampedX = false;
        }
        // Y is passed through undamped with clampedY false; the method returns true only when X
        // hit the extended bound.
        this.m_nLastResultX = newFingerX;
        onOverScrolled(newFingerX, newFingerY, clampedX, false);
        return clampedX;
    }
}
