/*
 * Combines a VerticalSeekBarEx, inflated from its own layout resource, with a value label that
 * follows the thumb. Acting as the bar's listener, it moves the label to each reported y and shows
 * the progress as text. It fades the label in on touch down and out on release, and forwards every
 * event to an outer listener under this layout's id. getProgress and setProgress pass straight
 * through to the bar. A value set in code neither moves nor rewrites the label, because the bar
 * notifies only on touch.
 */
package com.jalsario.ai.photo.widgets.hintseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsario.ai.R;

import app.attrs.StyleableIds;
import listener.SeekBarLayoutListener;

public class VerticalSeekBarExLayout extends LinearLayout implements SeekBarLayoutListener {
    private LinearLayout indicatorLayout;
    private VerticalSeekBarEx seekBar;
    private TextView indicatorText;

    private SeekBarLayoutListener seekBarListener;
    /**
     * When false, the label is never moved, faded or shown by this class.
     */
    private boolean showIndicator = true;

    public VerticalSeekBarExLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarExLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        // Inflates the children into this layout; the three ids looked up below must exist in that
        // resource.
        View root = inflate(context, R.layout.layout_vertical_seekbar_ex, this);

        indicatorLayout = root.findViewById(R.id.ly_indicator);
        indicatorText = root.findViewById(R.id.aftv_indicator);
        seekBar = root.findViewById(R.id.sseekbar_simple);
        // The bar's progress and state events come back to this layout.
        seekBar.setSeekListener(this);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(
                    attrs,
                    StyleableIds.verticalSeekBarLayout,
                    defStyle,
                    0);
            showIndicator = array.getBoolean(1, true);
            array.recycle();
        }
    }

    private void updateIndicatorPosition(int y) {
        if (!showIndicator || indicatorLayout.getLayoutParams() == null) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorLayout.getLayoutParams();
        // Centres the label on y, then clamps it inside this layout. With y 120, a label 40 high
        // and no top padding, the margin is 100; a negative result is raised to 0.
        int marginTop = y - indicatorLayout.getHeight() / 2 - indicatorLayout.getPaddingTop();
        if (marginTop < 0) {
            marginTop = 0;
        } else if (marginTop > getHeight() - indicatorLayout.getHeight() - indicatorLayout.getPaddingBottom()) {
            marginTop = getHeight() - indicatorLayout.getHeight() - indicatorLayout.getPaddingBottom();
        }

        params.topMargin = marginTop;
        // Setting the params again requests a new layout so the new margin applies.
        indicatorLayout.setLayoutParams(params);
    }

    private void fadeInIndicator() {
        if (!showIndicator) {
            return;
        }
        // The animation is attached before the visibility change so the label fades in rather than
        // appearing at once.
        indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    protected void fadeOutIndicator() {
        if (!showIndicator) {
            return;
        }
        indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        indicatorLayout.setVisibility(View.INVISIBLE);
    }

    private void setIndicator(int progress) {
        String text = Integer.toString(progress);
        indicatorText.setText(text);
    }

    @Override
    public void onProgressChanged(int id, int progress, int dx, int dy) {
        updateIndicatorPosition(dy);
        setIndicator(progress);
        if (seekBarListener != null) {
            // Forwards with this layout's id rather than the bar's.
            seekBarListener.onProgressChanged(getId(), progress, dx, dy);
        }
    }

    public int getProgress() {
        // Returns the bar's last computed progress, which may be a value set in code that is not
        // yet drawn.
        return seekBar.getProgress();
    }

    @Override
    public void onStateChanged(int id, int btnState) {
        // 0: touch down, 1: touch released
        if (btnState == 0) {
            fadeInIndicator();
        } else if (1 == btnState) {
            fadeOutIndicator();
        }
        // Move events (ACTION_MOVE, 2) match neither branch above but are still forwarded here.
        if (seekBarListener != null) {
            seekBarListener.onStateChanged(getId(), btnState);
        }
    }

    public void setProgress(int value) {
        seekBar.setProgressValue(value);
    }

    public void setSeekBarLayoutListener(SeekBarLayoutListener listener) {
        seekBarListener = listener;
    }
}
