/*
 * Wraps an AppCompatSeekBar with a text hint that floats above its thumb. The seek bar reports to
 * this view, so each progress change rewrites the hint text and moves the hint. The text can go
 * through ProgressChangeListener.formatHint, and the hint's left margin is set to a thumb x
 * derived from progress, max and the cached seek bar size. Starting and stopping a touch fade the
 * hint in and out and notify the same listener.
 */
package com.jalsario.ai.photo.widgets.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

public class HintSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

	private AppCompatSeekBar			seekBar;
	private RelativeLayout		seekBarLayout;
	private LinearLayout		hintLayout;
	private TextView			hintText;
	private OnSeekBarChangeListener		externalSeekListener;
	private ProgressChangeListener		progressChangeListener;

	private final String TAG = HintSeekBar.class.getSimpleName();
	private boolean tracking = false;
	
	/**
	 * Cached left margin of the seek bar's container; while it is 0 it is re-read on each call.
	 */
	private int seekBarMargin;
	/**
	 * Width and height are taken from the seek bar the first time a nonzero value is seen and are
	 * not refreshed afterward.
	 */
	private int seekBarWidth;
	private int seekBarHeight;

	public HintSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Maps progress onto the width minus 1.5 times the bar height, offsets it by the margin plus
	 * 3dp and clamps it to [margin + 3dp, width - 25dp]; e.g. width 300, height 20, margin 0, 1px
	 * per dp and progress 50 of 100 give 0.5 * 270 + 3 = 138.
	 */
	@SuppressLint("NewApi")
	private float calculateThumbX(SeekBar seek) {
		float thumbX;
		getSeekBarLayoutMargin();
		if (0 == seekBarWidth) {
			seekBarWidth = seek.getWidth();
		}
		if (0 == seekBarHeight) {
			seekBarHeight = seek.getHeight();
		}
		float sbr = seekBarHeight * 1.5f;
		int min = seekBarMargin + (int)DensityUtils.dpToPx(3);
		int max = seekBarWidth - (int)DensityUtils.dpToPx(25);

		hintLayout.measure(0, 0);

		thumbX = (seek.getProgress() / (float) seek.getMax()) * (seekBarWidth - sbr);
		thumbX += min;

		thumbX = thumbX < min ? min : thumbX;
		thumbX = thumbX > max ? max : thumbX ;

		return thumbX;
	}

	/**
	 * removeAllViews detaches the containers before they are added here, since a view that still
	 * has a parent can't be added to another; the hint is re-added with its XML layout params.
	 */
	private void initView (Context context) {
		View 	view = View.inflate(context, R.layout.layout_hintseekbar, null);
		RelativeLayout hintSeekBarLayout = view.findViewById(R.id.hint_seekbar_layout);
		hintLayout =  view.findViewById(R.id.hint_layout);
		hintText =  view.findViewById(R.id.hint_txtview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)hintLayout.getLayoutParams();

		seekBarLayout =  view.findViewById(R.id.seekbar_layout);
		seekBar =  view.findViewById(R.id.hint_seekbar);

		hintSeekBarLayout.removeAllViews();

		seekBar.setOnSeekBarChangeListener(this);
		this.addView(hintLayout, params);
		this.addView(seekBarLayout);
	}

	private void showHint() {
		hintLayout.setAnimation(AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_in));
		hintLayout.setVisibility(View.VISIBLE);
	}

	private void updateHintPosition() {

		// Fresh WRAP_CONTENT params replace the hint's XML params, so only the left margin places
		// it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		float pos = calculateThumbX(seekBar);
		params.leftMargin = (int)pos;		
		
		hintLayout.setLayoutParams(params);
	}

	private void updateHintText(int progress) {
		// The formatter gets getProgress() rather than the callback value; no listener or a null
		// result shows the plain number.
		String txt = progressChangeListener != null ? progressChangeListener.formatHint(this, getProgress()) : null;
		hintText.setText(txt == null ? String.valueOf(progress) : txt);
	}
	
	private void getSeekBarLayoutMargin() {
		if(seekBarMargin != 0) {
			return;
		}
		
		if(seekBarLayout != null ) {
			seekBarMargin = ((RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams()).leftMargin;
		}
	}

	protected void hideHint() {
		hintLayout.setAnimation(AnimationUtils.loadAnimation(getContext(),
				android.R.anim.fade_out));
		hintLayout.setVisibility(View.INVISIBLE);
	}
	
	public int getProgress() {
		return null != seekBar ? seekBar.getProgress() : 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * fromUser is ignored, so programmatic progress changes also update the hint text and
	 * position; visibility changes only on touch start and stop.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateHintText(progress);
		updateHintPosition();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		showHint();
		tracking = true;
		if(null != progressChangeListener) {
			progressChangeListener.onTrackingStarted(this, getProgress());
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		hideHint();
		tracking = false;
		if(null != progressChangeListener) {
			progressChangeListener.onTrackingStopped(this, getProgress());
		}
	}

	public void setEnable(boolean enable) {
		seekBar.setEnabled(enable);
		seekBar.setFocusable(enable);
		seekBar.setClickable(enable);
		seekBar.setSelected(enable);
	}

	public void setMax(int max) {
		if(seekBar != null) {
			seekBar.setMax(max);
		}
	}

	public void setOnProgressChangeListener(ProgressChangeListener listener) {
		progressChangeListener = listener;
	}

	/**
	 * Only the first listener passed is kept, and installing it replaces this view as the inner
	 * seek bar's listener, so the hint and ProgressChangeListener stop being updated.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		externalSeekListener = (externalSeekListener == null) ? listener : externalSeekListener;
		seekBar.setOnSeekBarChangeListener(externalSeekListener);
	}

	public void setProgress(int progress) {
		if(seekBar != null){
			seekBar.setProgress(progress);
		}
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void setProgressBack(int id) {
		seekBar.setProgressDrawable(getResources().getDrawable(id));
	}

	public void setTextSize(float size) {
		if(hintText != null) {
			hintText.setTextSize(size);
		}
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void setThumb(int id) {
		seekBar.setThumb(getResources().getDrawable(id));
	}

	public interface ProgressChangeListener {
		String formatHint(HintSeekBar seekBar, int progress);
		void onTrackingStarted(HintSeekBar seekBar, int progress);
		void onTrackingStopped(HintSeekBar seekBar, int progress);
	}
}
