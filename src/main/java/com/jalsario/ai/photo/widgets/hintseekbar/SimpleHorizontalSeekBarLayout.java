/*
 * Hosts a SimpleHorizontalSeekBar with a text indicator that shows the signed value and follows
 * the thumb. It registers as the bar's SeekBarLayoutListener: progress changes move and update the
 * indicator, and touch down and up fade it in and out. Both callbacks are then forwarded to this
 * view's own listener with this view's id. Several setters pass straight through to the inner bar.
 */
package com.jalsario.ai.photo.widgets.hintseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsario.ai.R;

import app.attrs.StyleableIds;
import listener.SeekBarLayoutListener;

public class SimpleHorizontalSeekBarLayout extends LinearLayout implements SeekBarLayoutListener {
	
	private LinearLayout	indicatorLayout;
	private TextView		indicatorText;
	private boolean			showIndicator = true;
	private SimpleHorizontalSeekBar	seekBar;
	private SeekBarLayoutListener	seekListener;
	/**
	 * When false, both listener callbacks are ignored entirely: no indicator change and no
	 * forwarding.
	 */
	private boolean 				enabled = true;
	
	public SimpleHorizontalSeekBarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleHorizontalSeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs, defStyle);
	}
	
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// Inflating with this view as the root attaches the layout's children directly to it.
		View view = View.inflate(context, R.layout.layout_simple_horizontal_seekbar, this);
		indicatorLayout = view.findViewById(R.id.ly_indicator);
		indicatorText = view.findViewById(R.id.aftv_indicator);
		seekBar =  view.findViewById(R.id.sseekbar_simple);
		seekBar.setSeekListener(this);
		
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.simpleHorizontalSeekBarLayout, defStyle, 0);
			showIndicator = a.getBoolean(1, true);
			a.recycle();
		}
	}
	
	
	/**
	 * The left margin centers the indicator on posX and is clamped to [0, layout width - indicator
	 * width - right padding]; with layout width 200 and a 40-wide indicator without padding, posX
	 * 150 gives 130, and posX 190 gives 170, clamped to 160.
	 */
	private void updateIndicatorPosition(int posX) {
		if (showIndicator && indicatorLayout.getLayoutParams() != null ) {
			LinearLayout.LayoutParams   params = (LinearLayout.LayoutParams) indicatorLayout.getLayoutParams();
			int min = posX - indicatorLayout.getWidth() / 2 - indicatorLayout.getPaddingLeft();
			if(min < 0) {
				min = 0;
			} else if(min > getWidth() - indicatorLayout.getWidth() - indicatorLayout.getPaddingRight()) {
				min = getWidth() - indicatorLayout.getWidth() - indicatorLayout.getPaddingRight();
			} 
			
			params.leftMargin = min;
			
			indicatorLayout.setLayoutParams(params);
		}	
	}

	private void showIndicatorAnimated() {
		if(showIndicator) {
			indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			indicatorLayout.setVisibility(View.VISIBLE);
		}	
	}

	 private void setIndicator(int value) {
		  String str = Integer.toString(value);
		  indicatorText.setText(str);
	  }


	 @Override
	 public void onProgressChanged(int id, int value, int posX, int posY) {
		if (!enabled) {
			return;
		}

		updateIndicatorPosition(posX);
		 setIndicator(value);

		 if (seekListener != null) {
			seekListener.onProgressChanged(getId(), value, posX, posY);
		 }
	 }
	
	protected void hideIndicatorAnimated() {
		if(showIndicator){
			indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
			indicatorLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the inner bar's base track gradient.
	 */
	public void setDivideGradient(int colorLeft, int colorM, int colorRight) {
		seekBar.setBaseGradient(colorLeft, colorM, colorRight);
	}
	
	public void setDivideSize(int radius, int strokeWidth) {
		seekBar.setDividerSize(radius, strokeWidth);
	}

	@Override
	public void onTouchStateChanged(int id, int status) {
		if (!enabled) {
			return;
		}

		// Only down and up change visibility; move is just forwarded. The inner bar reports cancel
		// as up, so a cancelled drag also hides the indicator.
		if (status == MotionEvent.ACTION_DOWN) {
			showIndicatorAnimated();
		} else if (MotionEvent.ACTION_UP == status) {
			hideIndicatorAnimated();
		}

		if (seekListener != null) {
			seekListener.onTouchStateChanged(getId(), status);
		}
	}
	
	public void setDivideDrawableColor(int color){
		seekBar.setDividerGradient(color, color, color);
	}
	
	/*set if the view can be dragged to move which happens when a thumb exists*/
	public void setEnable(boolean isEnabled) {
		// Also gates both listener callbacks in this view.
		enabled = isEnabled;
		seekBar.setCanDrag(isEnabled);
	}
	
	/**
	 * Sets the half-range, so values run from -maxValue to maxValue.
	 */
	public void setMax(int maxValue){
		seekBar.setTotalValue(maxValue);
	}
	
	public void setNeedIndicator(boolean isNeedIndicator){
		// Only affects later show, hide and position calls; an indicator that is already visible
		// stays as it is.
		showIndicator = isNeedIndicator;
	}
	
		
	/*set the color of thumb*/
	public void setPointColor(int color){
		seekBar.setPointColor(color);
	}

	 public void setProgress(int i) {
		// The inner bar moves without notifying, so neither the indicator nor this view's listener
		// sees the new value.
		seekBar.setProgressValue(i);
	 }

	/*set the color of progress*/
	public void setProgressColor(int color){
		seekBar.setProgressColor(color);
	}
	
	public void setSeekBarLayoutListener(SeekBarLayoutListener listener) {
		this.seekListener = listener;
	}

	
}
