/*
 * Wraps a seek bar from an inflated layout and floats a text bubble above it that follows the
 * thumb and shows the current progress. The view registers itself as the inner seek bar's change
 * listener. Each progress change rewrites the bubble text, through the formatter when one is set,
 * and moves the bubble by giving it a new left margin. Starting and ending a drag fade the bubble
 * in and out, and every callback is then passed on to the outer listener. The seek bar's margin,
 * width and height are read lazily on the first bubble placement and kept in fields.
 */
package com.jalsario.videos.widgets.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.SelneTix.tools.DensityUtils;

import resources.LayoutIds;
import resources.ViewIds;

/**
 * 功能：带hint text(进度提示)的seekbar控件，
 * 该控件配备了一个progressChangeListener.
 */
public class HintSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener
{
	private final String TAG = HintSeekBar.class.getSimpleName();

	public HintSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	private float calculateBubbleX(SeekBar seekBar)
	{
		// Fills leftMargin before it is used as the base of leftLimit below.
		getSeekBarLayoutMargin();
		
		// Width and height are read only while the cached value is zero, so once a non-zero size
		// is stored it is kept for later calls.
		if(seekBarWidth == 0)seekBarWidth = seekBar.getWidth();
		if(seekBarHeight == 0)seekBarHeight= seekBar.getHeight();
		
		int leftLimit = (leftMargin + (int)DensityUtils.dpToPx(3.0f));
		int rightLimit = seekBarWidth - (int)DensityUtils.dpToPx(25.0f);
		
		bubbleLayout.measure(0, 0);
		
		// Example: width 300, height 20, progress 50 of 100, leftMargin 0 and 3dp being 6px give
		// maxOffset 270 and bubbleX 0.5 * 270 + 6 = 141, which the clamps then keep between 6 and
		// 300 minus 25dp.
		float maxOffset = seekBarWidth - seekBarHeight * 1.5f;
		float scalar = ((float)seekBar.getProgress() / seekBar.getMax());
		float bubbleX = scalar * maxOffset + leftLimit;

		if(bubbleX < leftLimit)bubbleX = leftLimit;
		if(bubbleX > rightLimit)bubbleX = rightLimit;
		
		return bubbleX;
	}

	private void initView(Context context)
	{
		// The layout is inflated without a parent, and the bubble and seek bar layouts are later
		// moved out of it and into this view.
		View v = inflate(context, LayoutIds.hintSeekBar, null);
		RelativeLayout seekBarPlaceHolder = (RelativeLayout) v.findViewById(ViewIds.seekBarPlaceholder);
		bubbleLayout = (LinearLayout) v.findViewById(ViewIds.bubbleLayout);
		valueText = (TextView) v.findViewById(ViewIds.valueText);
		// The bubble's params are taken before it is detached so it keeps them when added here;
		// they must be RelativeLayout params for the cast to succeed.
		LayoutParams bubbleParam = (LayoutParams) bubbleLayout.getLayoutParams();
		seekBarLayout = (RelativeLayout) v
				.findViewById(ViewIds.seekBarLayout);
		seekBar = (AppCompatSeekBar) v.findViewById(ViewIds.seekBar);
		// Clearing the placeholder detaches the views it holds; addView rejects a view that still
		// has a parent.
		seekBarPlaceHolder.removeAllViews();
		seekBar.setOnSeekBarChangeListener(this);
		
		addView(bubbleLayout, bubbleParam);
		addView(seekBarLayout);
	}

	/** 显示提示框 **/
	private void showBubble()
	{
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		bubbleLayout.setAnimation(anim);
		bubbleLayout.setVisibility(View.VISIBLE);
	}

	/** 位置更新 **/
	private void updateBubblePosition()
	{
		// Fresh wrap-content params replace the previous ones, so only the computed left margin
		// places the bubble and no other rules from the inflated params carry over.
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) calculateBubbleX(seekBar);
		bubbleLayout.setLayoutParams(lp);
	}

	/** 值更新 **/
	private void updateValueText(int val)
	{
		String valStr = null;
		if(progressChangeListener != null){
			// A formatter that returns null falls back to the plain decimal value, e.g. 42 shows
			// as "42".
			valStr = progressChangeListener.formatProgress(this, getProgress());
		}
		valueText.setText(valStr == null? String.valueOf(val): valStr);
	}

	/** 提示文字的大小 **/
	public void setTextSize(float size)
	{
		if(valueText != null){
			valueText.setTextSize(size);
		}
	}

	/** 获取进度条的位置 **/
	private void getSeekBarLayoutMargin(){
		// Only a non-zero margin is cached, so a margin of zero is read again from the layout
		// params on each call.
		if(leftMargin != 0)return;
		if(null != seekBarLayout){
			LayoutParams lp = (LayoutParams) seekBarLayout.getLayoutParams();
			leftMargin = lp.leftMargin;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		updateValueText(progress);
		updateBubblePosition();
		if(seekBarListener != null){
			seekBarListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		showBubble();
		isTracking = true;
		if(progressChangeListener != null){
			progressChangeListener.onTrackingStarted(this, getProgress());
		}
		if(seekBarListener != null){
			seekBarListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		hideBubble();
		isTracking = false;
		if(progressChangeListener != null){
			progressChangeListener.onTrackingStopped(this, getProgress());
		}
		if(seekBarListener != null){
			seekBarListener.onStopTrackingTouch(seekBar);
		}
	}

	protected void hideBubble()
	{
		Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		bubbleLayout.setAnimation(anim);
		bubbleLayout.setVisibility(View.INVISIBLE);
	}

	public int getProgress()
	{
		if(null != seekBar){
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Lets callers choose the bubble text and observe drag start and end, each with the current
	 * progress.
	 */
	public interface OnProgressChangeListener
	{
		String formatProgress(HintSeekBar seekBar, int progress);
		void onTrackingStarted(HintSeekBar seekBar, int progress);
		void onTrackingStopped(HintSeekBar seekBar, int progress);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener progressChangeListener)
	{
		this.progressChangeListener = progressChangeListener;
	}

	public void setThumb(int id){
		seekBar.setThumb(getResources().getDrawable(id));
	}

	/**
	 * The latest listener passed in is kept. This view stays the inner SeekBar's listener and
	 * forwards each callback to it, so the bubble keeps moving, updating its text and showing and hiding.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
		seekBarListener = listener;
	}

	public void setProgressBack(int id){
		seekBar.setProgressDrawable(getResources().getDrawable(id));
	}

	/**
	 * Enabled, focusable, clickable and selected are all switched to the same value.
	 */
	public void setEnable(boolean en){
		seekBar.setEnabled(en);
		seekBar.setFocusable(en);
		seekBar.setClickable(en);
		seekBar.setSelected(en);
	}

	public void setProgress(int p){
		if(null != seekBar){
			seekBar.setProgress(p);
		}
	}

	public void setMax(int max){
		if(null != seekBar){
			seekBar.setMax(max);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private LinearLayout bubbleLayout;
	private RelativeLayout seekBarLayout;
	private TextView valueText;
	private AppCompatSeekBar seekBar;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private OnProgressChangeListener progressChangeListener;
	private boolean isTracking = false;
	private int leftMargin;
	private int seekBarWidth, seekBarHeight;
}
