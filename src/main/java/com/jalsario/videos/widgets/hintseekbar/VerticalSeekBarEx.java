/*
 * Draws a vertical seek bar as a track line, a progress line from the bottom end up to the thumb,
 * and a filled circle thumb, with value 0 at the bottom and totalValue at the top. Sizes are
 * derived lazily in updateLayout, which runs from onDraw once the view has a height and again
 * after a resize. Programmatic values wait for that layout through a one-shot pre-draw listener.
 * Touch drags and programmatic values both go through moveThumbTo, which clamps the y, converts it
 * to a value and records the pair in an anchor. Drags also report progress and touch states 0, 2
 * and 1 to a SeekBarLayoutListener.
 */
package com.jalsario.videos.widgets.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import resources.Log2;

import listener.SeekBarLayoutListener;

public class VerticalSeekBarEx extends View
{
	/**
	 * Remembers the last value and y pair computed by moveThumbTo, so valueToY can return that
	 * exact y and avoid rounding drift. With availableHeight 380 and total 100, a thumb 125 px
	 * above the start gives value 32. Mapping 32 back would give 121 px, but the anchor returns
	 * the original y.
	 */
	private static final class ProgressAnchor {
		private float anchorPosition;
		private int anchorValue;
		
		public ProgressAnchor(int anchorValue, float anchorPosition){
			this.anchorValue = anchorValue;
			this.anchorPosition = anchorPosition;
		}
		
		public void update(int anchorValue, float anchorPosition){
			this.anchorValue = anchorValue;
			this.anchorPosition = anchorPosition;
		}
	}
	
	private ProgressAnchor anchor;
	
	/**
	 * layoutPending marks a size change after the first one. layoutReady records whether
	 * updateLayout last succeeded. setProgressValue reads both to decide whether it can move the
	 * thumb at once.
	 */
	private boolean layoutPending;
	private boolean layoutReady;

	//背景滑动轨道的颜色
	private int trackColor = Color.BLACK;
	//进度条的颜色
	private int progressColor = Color.RED;

	//背景滑动轨道的宽度
	private int trackWidth;	
	//进度条宽度
	private int progressWidth;
	//触摸器的半径
	private int thumbRadius;
	//滑块的最大进度值
	private int totalValue = 100;
	// Widths and radius as given by the attributes; zero means derived from the view size.
	private int attrTrackWidth;
	private int attrProgressWidth;
	private int attrThumbRadius;

	//画背景滑动轨道的 画笔
	private Paint trackPaint;
	//画进度的 画笔
	private Paint progressPaint;
	//触摸器的 画笔
	private Paint thumbPaint;

	//进度条的起点
	private Point progressStart;
	//控制点运动的终点
	private Point progressEnd;

	//触摸器的圆心
	private Point thumbPoint;

	//是否允许拖动
	private boolean dragEnabled;
	//当前 圆心（触摸器的圆心）的  纵坐标
	private int currentY;
	//当前进度
	private int progressValue;
	//可用的  进度条 高度
	private int availableHeight;
	//可用的进度条宽度
	private int availableWidth;
	//进度值监听者
	private SeekBarLayoutListener seekListener;
	//待定的进度值
	private int pendingValue;

	public VerticalSeekBarEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VerticalSeekBarEx(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readAttributes(attrs, defStyleAttr);
	}

	private void readAttributes(AttributeSet attrs, int defStyleAttr)
	{
		anchor = new ProgressAnchor(0, 0);
		
		if(attrs != null)
		{
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Log2.seekBarAttrs, defStyleAttr, 0);
				
			trackColor = typedArray.getColor(Log2.trackColorAttr, trackColor);
			progressColor = typedArray.getColor(Log2.progressColorAttr, progressColor);
			trackWidth = (int) typedArray.getDimension(Log2.trackWidthAttr, 0);
			progressWidth = (int) typedArray.getDimension(Log2.progressWidthAttr, 0);
			thumbRadius = (int) typedArray.getDimension(Log2.thumbRadiusAttr, 0);	
			dragEnabled = typedArray.getBoolean(Log2.canDragAttr, false);
			attrTrackWidth = trackWidth;
			attrProgressWidth = progressWidth;
			attrThumbRadius = thumbRadius;
			
			typedArray.recycle();
		}
	}

	private void initPoints()
	{
		progressStart = new Point();
		progressEnd = new Point();
		thumbPoint = new Point();
	
		initPaints();
	}
	
	private void initPaints()
	{
		// A software layer lets the shadow layers set on the track and thumb paints render on
		// lines and circles under hardware acceleration.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		trackPaint = createPaint(trackWidth, trackColor, Paint.Style.STROKE);
		trackPaint.setShadowLayer(10, 1, 1, 0x30000000);
		
		progressPaint = createPaint(progressWidth, progressColor, Paint.Style.STROKE);
		
		// The thumb paint's stroke width holds the thumb radius, which drawThumb reads back as the
		// circle radius. With FILL style it draws no outline.
		thumbPaint = createPaint(thumbRadius, progressColor, Paint.Style.FILL);
		thumbPaint.setShadowLayer(10, 1, 1, 0x30000000);
	}
	
	private Paint createPaint(int strokeWidth, int color, Paint.Style style)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(style);	
		return paint;
	}

	public int getCurrentHeight()
	{
		return currentY;
	}
	
	public int getProgress()
	{
		return progressValue;
	}

	/**
	 * This is the top end of the track, where the value is totalValue. The thumb's center never
	 * rises above it, so the circle stays below the top padding.
	 */
	private int getSeekBarEndY()
	{
		return getPaddingTop() + thumbRadius;
	}

	/**
	 * This is the bottom end, where the value is 0. Since y grows downward, a larger progress
	 * means a smaller y.
	 */
	private int getSeekBarStartY()
	{
		return getHeight() - getPaddingBottom() - thumbRadius;
	}

	public void setCanDrag(boolean canDrag){
		dragEnabled = canDrag;
	}
	
	public void setProgressValue(int progress){
		// Values outside 0..totalValue inclusive are ignored and change nothing.
		if(progress > totalValue || progress < 0)
			return;
		
		progressValue = progress;
		pendingValue = progress;
		
		if(!layoutPending && layoutReady){
			moveThumbTo(valueToY(progress), false, true);
		}else{
			// Before the first layout, or after a resize, the move waits for the next pre-draw
			// pass. The listener removes itself after one run and returns false to cancel that
			// frame, and the invalidate in moveThumbTo requests a new one. If several calls arrive
			// early, each adds a listener, but all of them read the latest pendingValue.
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					layoutReady = updateLayout();
					if(layoutReady){
						moveThumbTo(valueToY(pendingValue), false, true);
					}
					getViewTreeObserver().removeOnPreDrawListener(this);
					return false;
				}
			});
		}
	}
	
	public void setSeekListener(SeekBarLayoutListener seekListener)
	{
		this.seekListener = seekListener;
	}

	public void setTotalValue(int progress)
	{
		totalValue = progress;
		// The anchored y belongs to the old total, so no value may reuse it.
		anchor.update(-1, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A size after the first one makes updateLayout measure again.
		if (oldw > 0 || oldh > 0) {
			// The first call reports old sizes of 0; that case is covered by availableHeight still
			// being 0.
			layoutPending = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The assignment is deliberate: it stores whether layout succeeded, and nothing is drawn
		// while the view has no height.
		if (layoutReady = updateLayout()) {
			drawTrack(canvas);
			drawProgress(canvas);
			drawThumb(canvas);
		}
	}

	private boolean updateLayout() {
		// Runs once the view has a height, and again after a resize. Until then nothing is drawn.
		if ((layoutPending || (availableHeight <= 0))) {
			if (getHeight() > 0) {
				boolean resized = layoutPending;
				int keptValue = progressValue;
				// Widths restart from the attribute values on each pass so that sizes derived from
				// an old width are not kept. A missing track width becomes the content width, and
				// a missing progress width becomes the track width.
				trackWidth = attrTrackWidth;
				progressWidth = attrProgressWidth;
				thumbRadius = attrThumbRadius;
				if (trackWidth <= 0) {
					trackWidth = getWidth() - getPaddingLeft()
							- getPaddingRight();
				}

				if (progressWidth <= 0) {
					progressWidth = trackWidth;
				}

				// Any radius below the progress width is raised to that width, so radius 5 with
				// width 10 becomes 10.
				if (thumbRadius < progressWidth) {
					thumbRadius = progressWidth;
				}

				initPoints();
				// availableHeight is the distance between the two track ends. A height of 400 with
				// no padding and radius 10 gives 380, spanning y 390 to y 10.
				availableHeight = getHeight() - getPaddingTop()
						- getPaddingBottom() - thumbRadius * 2;
				availableWidth = getWidth() - getPaddingLeft()
						- getPaddingRight();
				// Moving to the bottom first overwrites the anchor, so the next lookup cannot
				// reuse a y from the old size. keptValue is read before this because the move
				// resets progressValue to 0.
				moveThumbTo(getSeekBarStartY(), false, false);
				// After a resize the thumb returns to the value it had before.
				if (resized) {
					moveThumbTo(valueToY(keptValue), false, false);
				}
				layoutPending = false;
			} else {
				return false;
			}
		}
		
		return true;
	}

	private void moveThumbTo(int viewY, boolean notify, boolean invalidate) {
		// Clamps y to the track. A y above the top end yields totalValue, and a y below the bottom
		// end yields 0.
		if (viewY > getSeekBarStartY()){
			viewY = getSeekBarStartY();
		}else if (viewY < getSeekBarEndY()){
			viewY = getSeekBarEndY();
		}

		currentY = viewY;

		int thumbRadius = this.thumbRadius;
		int startX, endX;

		// The x is the middle of the content area: padding 4, content width 40 and progress width
		// 10 give 4 + 15 + 5 = 24. A progress width wider than the content is narrowed to it, and
		// that field stays narrowed.
		if (progressWidth > 0
				&& (progressWidth <= availableWidth)) {
			startX = getPaddingLeft()
					+ (availableWidth - progressWidth) / 2
					+ progressWidth / 2;
			endX = startX;
		} else {
			progressWidth = availableWidth;
			startX = getPaddingLeft() + availableWidth / 2;
			endX = startX;
		}

		progressStart.set(startX, getSeekBarStartY());
		progressEnd.set(endX, viewY);
		thumbPoint.set(endX, viewY);

		thumbPaint.setStrokeWidth(thumbRadius);

		if (viewY == getSeekBarStartY()) {
			progressValue = 0;
		} else if (viewY == getSeekBarEndY()) {
			progressValue = totalValue;
		} else {
			// Integer division truncates. With start y 390, availableHeight 380 and total 100, y
			// 200 gives 190 * 100 / 380 = 50. When availableHeight is 0 the two ends coincide, so
			// y always equals the start and this branch is never reached.
			progressValue = (getSeekBarStartY() - viewY) * totalValue
					/ availableHeight;
			if (progressValue > totalValue) {
				progressValue = totalValue;
			} else if (progressValue < 0) {
				progressValue = 0;
			}
		}
		
		anchor.update(progressValue, viewY);

		// Only touch moves notify. Moves from setProgressValue and updateLayout do not, and
		// updateLayout also skips invalidate because it runs from onDraw or just before a draw.
		if (notify && (seekListener != null)) {
			seekListener.onProgressChanged(getId(),
					progressValue, startX, viewY);
		}
		
		if(invalidate){
			invalidate();
		}
	}

	private int valueToY(int progressValue)
	{
		int tempValue = anchor.anchorValue;
		if(progressValue == tempValue){
			return (int) anchor.anchorPosition;
		}

		// Value 50 with availableHeight 380 and total 100 gives 190 px above the start. totalValue
		// must not be 0 here, or the division throws.
		int viewY = progressValue * availableHeight / totalValue;
		return getSeekBarStartY() - viewY;
	}
	
	private void drawTrack(Canvas canvas)
	{
		canvas.drawLine(progressStart.x, getSeekBarStartY(), progressEnd.x, getSeekBarEndY(), trackPaint);	
	}

	private void drawThumb(Canvas canvas)
	{
		canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbPaint.getStrokeWidth(), thumbPaint);
	}

	private void drawProgress(Canvas canvas)
	{
		if (getCurrentHeight() > 0) {
			canvas.drawLine(progressStart.x, progressStart.y, progressEnd.x,
					progressEnd.y, progressPaint);
		}
	}

	//触摸状态: 0 按下, 2 移动, 1 抬起或取消
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(dragEnabled)
		{	
			// Down reports state 0 before moving, while up or cancel reports 1 after the final
			// move, so the listener sees the last progress before the release. Each handled action
			// returns true so the view keeps receiving the gesture.
			int action = event.getActionMasked();
			switch(action)
			{		
				case MotionEvent.ACTION_DOWN:
					if (seekListener != null) {
						seekListener.onTouchStateChanged(getId(), 0);
					}
					
					moveThumbTo((int) event.getY(), true, true);
					return true;
				case MotionEvent.ACTION_MOVE:
					if (seekListener != null) {
						seekListener.onTouchStateChanged(getId(), 2);
					}
					
					moveThumbTo((int) event.getY(), true, true);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					moveThumbTo((int) event.getY(), true, true);

					if (seekListener != null) {
						seekListener.onTouchStateChanged(getId(), 1);
					}
					
					return true;
			}
		}
		// Other actions, and every touch while dragging is off, fall back to the default handling.
		return super.onTouchEvent(event);
	}	
}
