/*
 * Inflates a seek bar, a text indicator and the layout that holds the indicator, then registers
 * itself as the seek bar's listener. Each progress report moves the indicator to the reported y
 * and sets its text to the progress value. Touch state 0 fades the indicator in and state 1 fades
 * it out. Every event is then forwarded to an optional outer listener, with this layout's id as
 * the first argument.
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

public class SimpleVerticalSeekBarLayout extends LinearLayout implements SeekBarLayoutListener
		{
			
			private LinearLayout indicatorLayout;
			private TextView indicatorText;
			private SimpleVerticalSeekBar seekBar;
			private SeekBarLayoutListener listener;
		
			/**
			 * Read from the indicator attribute in initViews. When false, the indicator is never
			 * moved, shown or hidden, but its text is still updated.
			 */
			private boolean showIndicatorEnabled = true;
			
			public SimpleVerticalSeekBarLayout(Context context, AttributeSet attrs)
			{
				this(context, attrs, 0);
			}
			
			public SimpleVerticalSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr)
			{
				super(context, attrs, defStyleAttr);
				initViews(context, attrs, defStyleAttr);
			}
			
			private void initViews(Context context, AttributeSet attrs, int defStyleAttr)
			{
				// Inflating with this as the root attaches the children to this LinearLayout, so
				// the lookups below search this view's own subtree.
				View view = View.inflate(context, LayoutIds.simpleVerticalSeekBarLayout, this);
				indicatorLayout = (LinearLayout) view.findViewById(ViewIds.indicatorLayout);
				indicatorText = (TextView) view.findViewById(ViewIds.indicatorText);
				seekBar = (SimpleVerticalSeekBar) view.findViewById(ViewIds.seekBar);
				
				//注册触摸事件监听者
				seekBar.setSeekListener(this);
		
				if(attrs != null)
				{
					// The TypedArray is recycled right after reading. The default of true keeps
					// the indicator on when the attribute is absent.
					TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Log2.indicatorAttrs, defStyleAttr, 0);
			
					showIndicatorEnabled = typedArray.getBoolean(Log2.showIndicatorAttr, true);
					
					typedArray.recycle();
				}
			}
			
			/**
			 * Centers the indicator on y by subtracting half its height plus its top padding, then
			 * clamps the result into this layout. With y 100, height 40 and top padding 4 the
			 * margin is 76. In a 500 px layout the margin can go no lower than 500 - 40 - bottom
			 * padding.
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
			
			@Override
			public void onProgressChanged(int id, int progress, int x, int y)
			{
				moveIndicator(y);
				setIndicator(progress);
				
				if(listener != null){
					// Progress is forwarded with this layout's id in place of the id that arrived,
					// so an outer listener can tell several layouts apart.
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
		
			@Override
			public void onTouchStateChanged(int action, int thumbState)
			{
				// State 0 shows the indicator and state 1 hides it. Any other state changes
				// nothing here but is still forwarded.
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
					// The outer listener receives this layout's id as its first argument, not the
					// value that was passed in.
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
