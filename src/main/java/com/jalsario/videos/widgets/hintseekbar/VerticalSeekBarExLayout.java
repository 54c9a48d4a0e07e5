/*
 * Wraps a VerticalSeekBarEx with a text indicator that follows the thumb during a drag. The layout
 * registers itself as the seek bar's listener. Progress reports move the indicator to the thumb's
 * y and show the value as text. Touch state 0 fades the indicator in and state 1 fades it out.
 * Each event is forwarded to an optional outer listener under this layout's id, and setProgress
 * and getProgress pass straight through to the seek bar.
 */
package com.jalsario.videos.widgets.hintseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.LayoutIds;
import resources.Log2;
import resources.ViewIds;

import listener.SeekBarLayoutListener;

public class VerticalSeekBarExLayout extends LinearLayout implements SeekBarLayoutListener
{
	private LinearLayout indicatorLayout;
	private TextView indicatorText;
	private VerticalSeekBarEx seekBar;
	private SeekBarLayoutListener listener;

	/**
	 * Set from the indicator attribute. When false the indicator is never moved, shown or hidden,
	 * though its text still changes.
	 */
	private boolean showIndicatorEnabled = true;
	
	public VerticalSeekBarExLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public VerticalSeekBarExLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context, attrs, defStyleAttr);
	}
	
	private void initViews(Context context, AttributeSet attrs, int defStyleAttr)
	{
		View view = View.inflate(context, LayoutIds.verticalSeekBarExLayout, this);
		indicatorLayout = (LinearLayout) view.findViewById(ViewIds.indicatorLayout);
		indicatorText = (TextView) view.findViewById(ViewIds.indicatorText);
		seekBar = (VerticalSeekBarEx) view.findViewById(ViewIds.seekBar);
		
		//注册触摸事件监听者
		seekBar.setSeekListener(this);

		if(attrs != null)
		{
			TypedArray typedArray = getContext()
					.obtainStyledAttributes(attrs, Log2.indicatorAttrs, defStyleAttr, 0);
	
			showIndicatorEnabled = typedArray.getBoolean(Log2.showIndicatorAttr, true);
	
			typedArray.recycle();
		}
	}
	
	/**
	 * Places the indicator's center at y, the thumb's y inside the seek bar. The top margin is
	 * clamped between 0 and this layout's height minus the indicator's height and bottom padding.
	 * For example, y 200 with a 40 px indicator and top padding 4 gives a margin of 176.
	 */
	private void moveIndicator(int y)
	{
		if(showIndicatorEnabled && indicatorLayout.getLayoutParams()!=null)
		{
			LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
			int centerY = indicatorLayout.getHeight() / 2;
			
			centerY += indicatorLayout.getPaddingTop();
	
			//让指示器中心对齐触摸点
			int topMargin = y - centerY;
	
			if (topMargin < 0)
			{
				topMargin = 0;
			}
			else if (topMargin > (getHeight() - indicatorLayout.getHeight() - indicatorLayout.getPaddingBottom()) )
			{
				topMargin = getHeight() - indicatorLayout.getHeight() - indicatorLayout.getPaddingBottom();
			}		
			
			params.topMargin = topMargin;
			indicatorLayout.setLayoutParams(params);
		}
	}
	
	private void showIndicator()
	{
		if(showIndicatorEnabled)
		{
			indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			indicatorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setIndicator(int progress)
	{		
		String text = Integer.toString(progress);
		indicatorText.setText(text);
	}
	
	/**
	 * Only drags reach here, because the seek bar notifies on touch moves alone. setProgress
	 * therefore updates neither the indicator's text nor its position.
	 */
	@Override
	public void onProgressChanged(int id, int progress, int x, int y)
	{
		moveIndicator(y);
		setIndicator(progress);
		
		if(listener != null){
			listener.onProgressChanged(getId(), progress, x, y);
		}
	}

	//隐藏指示器
	protected void hideIndicator()
	{
		if(showIndicatorEnabled)
		{
			indicatorLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
			// INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
			indicatorLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public int getProgress(){
		return seekBar.getProgress();
	}

	@Override
	public void onTouchStateChanged(int action, int thumbState)
	{
		// The seek bar sends 0 on down, 2 on move, and 1 on up or cancel. Only 0 and 1 change
		// visibility here.
		switch(thumbState){
			case 0:
				showIndicator();
				break;
			case 1:	
				hideIndicator();
				break;
			default:
				break;
		}
		
		if(listener != null){
			// The outer listener gets this layout's id as the first argument, whatever value
			// arrived in that position.
			listener.onTouchStateChanged(getId(), thumbState);
		}
	}
	
	public void setProgress(int progress){
		seekBar.setProgressValue(progress);
	}
	
	public void setSeekBarLayoutListener(SeekBarLayoutListener l){
		this.listener = l;
	}
}
