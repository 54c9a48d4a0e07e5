package com.jalsario.soreal.avatar.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

import app.avatar.ui.GradientProgressIndicatorView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The ring shown while an order is made: the gradient ring fills from the order's start to its
 * finish time, the time left (mm:ss) is written in the middle with a tip under it, and a spinner
 * stands in for the time while the order is still being sent.
 */
public class CountDownGradientProgressView extends FrameLayout {
	private final GradientProgressIndicatorView gradientProgressIndicatorView;
	private final TextView countView;
	private final TextView countDownTipView;
	private final ProgressBar loadingView;
	private CountDownTimer timer;

	public CountDownGradientProgressView(Context context) {
		this(context, null);
	}

	public CountDownGradientProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gradientProgressIndicatorView = new GradientProgressIndicatorView(context, null);
		addView(gradientProgressIndicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout center = new LinearLayout(context);
		center.setOrientation(LinearLayout.VERTICAL);
		center.setGravity(Gravity.CENTER_HORIZONTAL);
		countView = new AppCompatTextView(context);
		countView.setTextSize(32f);
		countView.setGravity(Gravity.CENTER);
		center.addView(countView);
		countDownTipView = new AppCompatTextView(context);
		countDownTipView.setTextSize(13f);
		countDownTipView.setGravity(Gravity.CENTER);
		center.addView(countDownTipView);
		addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public GradientProgressIndicatorView getGradientProgressIndicatorView() {
		return gradientProgressIndicatorView;
	}

	public TextView getCountView() {
		return countView;
	}

	public TextView getCountDownTipView() {
		return countDownTipView;
	}

	/** While loading, the spinner replaces the time left. */
	public void setLoadingStatus(boolean loading) {
		loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		countView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Counts down to finishTime (milliseconds). The ring starts at the share of the order's time
	 * already gone; onFinish runs once the time is up, at once when it already is.
	 */
	public void startCountDown(long startTime, long finishTime, Function0<Unit> onFinish) {
		cancelTimer();
		setLoadingStatus(false);
		long now = System.currentTimeMillis();
		long left = Math.max(0L, finishTime - now);
		long gone = Math.max(0L, Math.min(now, finishTime) - startTime);
		showTimeLeft(left);
		if (left == 0L) {
			gradientProgressIndicatorView.setProgress(360);
			onFinish.invoke();
			return;
		}
		gradientProgressIndicatorView.animateProgress(left, gone);
		timer = new CountDownTimer(left, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				showTimeLeft(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showTimeLeft(0L);
				timer = null;
				onFinish.invoke();
			}
		}.start();
	}

	/** Stops the count and empties the ring. */
	public void reset() {
		cancelTimer();
		gradientProgressIndicatorView.setProgress(0);
		countView.setText("");
	}

	private void showTimeLeft(long millis) {
		long seconds = (millis + 999L) / 1000L;
		countView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelTimer();
		super.onDetachedFromWindow();
	}
}
