/*
 * Feeds each touch event the RecyclerView sees into one lazily built GestureDetector, and reports
 * taps and long presses to subclass hooks only while the list is idle. Long press starts disabled
 * and is switched on by each single-pointer ACTION_DOWN in either touch path.
 */
package app.gesture

import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
import kotlin.LazyThreadSafetyMode.NONE

/**
 * Detects gestures on a [RecyclerView]
 */
abstract class RecyclerGestureHandler(private val recyclerView: RecyclerView) : RecyclerView.SimpleOnItemTouchListener() {

	private val context = recyclerView.context

	private val listener = object : SimpleOnGestureListener() {

		override fun onLongPress(e: MotionEvent) {
			super.onLongPress(e)
			// Skipped while scrolling, so a press that turned into a scroll fires nothing.
			if (detector.isLongpressEnabled && recyclerView.scrollState == SCROLL_STATE_IDLE) {
				onLongPress2(e)
			}
		}

		override fun onSingleTapUp(e: MotionEvent): Boolean {
			if (recyclerView.scrollState == SCROLL_STATE_IDLE) {
				onSingleTap(e)
			}
			return false
		}

		// Claiming the down event lets the detector go on to report taps and long presses.
		override fun onDown(e: MotionEvent) = true
	}

	val detector: GestureDetector by lazy(NONE) {
		GestureDetector(context, listener).apply {
			setIsLongpressEnabled(false)
		}
	}

	abstract fun onSingleTap(e: MotionEvent): Boolean
	open fun onLongPress2(e: MotionEvent): Boolean = false

	override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
		if (e.action == ACTION_DOWN && e.pointerCount == 1) {
			detector.setIsLongpressEnabled(true)
		}
		detector.onTouchEvent(e)
		return false
	}

	override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
		if (e.action == ACTION_DOWN && e.pointerCount == 1) {
			detector.setIsLongpressEnabled(true)
		}
		detector.onTouchEvent(e)
	}
}
