/*
 * Draws a seek bar whose zero sits at the horizontal middle and whose values run from -totalValue
 * to totalValue. It shows a track, an optional divider, a round thumb, and a progress segment
 * between the middle and the thumb. Geometry and paints are built lazily by prepareLayout once the
 * view has a height, either on draw or from a one-shot pre-draw listener when a value is set
 * early. moveThumbTo clamps the thumb, recomputes the value and bar end points and redraws;
 * touches feed it when dragging is enabled and report value, position and touch state to a
 * SeekBarLayoutListener.
 */
package com.jalsario.ai.photo.widgets.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

import app.attrs.StyleableIds;
import listener.SeekBarLayoutListener;

public class SimpleHorizontalSeekBar extends View {
	/**
	 * Half the range; progress runs from -totalValue to totalValue.
	 */
	private int totalValue = 100;
	private int progressValue = 0;
	
	private int 	lineStrokeWidth;
	private int 	progressStrokeWidth;
	private int		dividerRadius;
	private int		dividerStrokeWidth;
	private int		pointRadius;
	private int 	pointColor = Color.WHITE;
	private int 	baseColor = Color.BLACK;
	private int 	progressColor = Color.RED;
	private boolean 	canDrag;
	private int 	trackWidth;
	private int 	trackHeight;  // the height of bar 
	private int		currentWidth;	// the current Center X of a Thumb which can be dragged;
	private boolean needsLayout;
	private boolean	ready;
	private Point		barStartPoint;
	private Point		barEndPoint;
	private Point		thumbCenter;
	private Paint		baseLinePaint;
	private Paint		pointPaint;
	private Paint		progressPaint;
	private Paint		borderPaint;
	private Paint		dividerPaint;
	
	
	private GradientDrawable baseGradient;
	private GradientDrawable dividerGradient;

	private SeekBarLayoutListener seekListener;
	/**
	 * Read by the pre-draw listener, so the latest setProgressValue call wins when several arrive
	 * before layout.
	 */
	private int pendingProgressValue;

	public SimpleHorizontalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleHorizontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(attrs, defStyle);
	}
	
	/**
	 * Returns false, so nothing is drawn, until the view has a height. Stroke widths left at 0
	 * default to the content height. Paints are built here from the current colors, so color
	 * setters only take effect if called before the paints are built.
	 */
	private boolean prepareLayout() {
		if (needsLayout || trackHeight <= 0) {

			if (getHeight() <= 0) {
				return false;
			}

			if (lineStrokeWidth <= 0) {
				lineStrokeWidth = getHeight() - getPaddingTop() - getPaddingBottom();
			}

			if (progressStrokeWidth <= 0) {
				progressStrokeWidth = lineStrokeWidth;
			}

			// Example: with a progress stroke of 10, a radius of 5 is raised to 10, while a radius
			// of 15 stays.
			if (pointRadius < progressStrokeWidth) {
				pointRadius = progressStrokeWidth;
			}

			initPoints();
			// Content height minus the thumb diameter, e.g. height 40, no padding and radius 10
			// give 20; while it stays at or below 0 this block reruns on every draw.
			trackHeight = getHeight() - getPaddingTop() - getPaddingBottom() - pointRadius * 2;
			trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			moveThumbTo(progressToX(progressValue), false);

			needsLayout = false;
		}
		
		return true;
	}

	/**
	 * The thumb center stays one radius inside the padding at each end.
	 */
	private int getSeekBarEndX() {
		return getWidth() - getPaddingRight() - pointRadius;
	}

	private int getSeekBarMidX() {
		return (getWidth() / 2);
	}

	private int getSeekBarStartX(){
		return getPaddingLeft() + pointRadius;
	}

	private void moveThumbTo(int posX, boolean userChanged) {
		if (posX < getSeekBarStartX()) {
			posX = getSeekBarStartX();
		} else if (posX > getSeekBarEndX()) {
			posX = getSeekBarEndX();
		}

		currentWidth = posX;

		int posY;
		int r = pointRadius;

		// A progress stroke that is unset or thicker than the track is cut to the track height;
		// either way posY is the track's center, e.g. top padding 0, radius 10, track 20 and
		// stroke 4 give 10 + 8 + 2 = 20.
		if (progressStrokeWidth <= 0 || progressStrokeWidth > trackHeight) {
			progressStrokeWidth = trackHeight;
			progressPaint.setStrokeWidth(progressStrokeWidth);
			posY = getPaddingTop() + r + trackHeight / 2;
		} else {
			posY = getPaddingTop() + r + (trackHeight - progressStrokeWidth) / 2 + progressStrokeWidth / 2;
		}

		int posC = getSeekBarMidX();

		// The progress segment runs from the middle toward the thumb, to the left for negative
		// values and to the right for positive ones.
		if (posX > posC) {
			barStartPoint.set(posC, posY);
			barEndPoint.set(posX, posY);
		} else {
			barStartPoint.set(posX, posY);
			barEndPoint.set(posC, posY);
		}

		thumbCenter.set(posX, posY);
		// drawThumb reads the radius back from this stroke width.
		pointPaint.setStrokeWidth(r);

		// The ends snap exactly to -totalValue and totalValue; elsewhere the offset from the
		// middle is scaled by half the track width, e.g. width 200, no padding, radius 10 and
		// total 100: x 150 gives 50 * 100 / 100 = 50.
		if (posX == getSeekBarStartX()) {
			progressValue = -totalValue;
		} else if (posX == getSeekBarEndX()) {
			progressValue = totalValue;
		} else {
			progressValue = (int)((posX - posC) * totalValue / (trackWidth / 2.0));

			if (progressValue > totalValue) {
				progressValue = totalValue;
			} else if (progressValue < -totalValue) {
				progressValue = -totalValue;
			}
		}
		
		// Only touch-driven moves notify the listener.
		if (userChanged && seekListener != null) {
			seekListener.onProgressChanged(getId(), progressValue, posX, posY);
		}

		invalidate();
	}
	
	/**
	 * Reverses the moveThumbTo mapping up to truncation: width 200, no padding, total 100 and
	 * value -50 give offset 50 and x = 100 - 50 = 50.
	 */
	private int progressToX(int progressValue_) {
		int offset = (int) (Math.abs(progressValue_) * (trackWidth / 2.0) / totalValue);
		return progressValue_ > 0 ? getSeekBarMidX() + offset : getSeekBarMidX() - offset;
	}

	private void drawBaseLine(final Canvas canvas) {
		if (baseGradient == null) {
			canvas.drawLine(getSeekBarStartX(), barStartPoint.y, getSeekBarEndX(), barEndPoint.y, baseLinePaint);
		} else {
			// With a gradient, a rectangle lineStrokeWidth tall, centered on the bar with 2dp
			// corners, replaces the stroked line.
			baseGradient.setCornerRadius((int) DensityUtils.dpToPx(2));
			baseGradient.setBounds(getSeekBarStartX(), barStartPoint.y - lineStrokeWidth / 2, getSeekBarEndX(), barEndPoint.y + lineStrokeWidth / 2);
			baseGradient.draw(canvas);
		}
	}

	private void drawDivider(final Canvas canvas) {
		if (dividerGradient == null) {
			// Without a gradient, a line dividerRadius long hangs down from the bar's center at
			// the middle, drawn only when radius and stroke are both above 0.
			if (dividerRadius > 0 && dividerStrokeWidth > 0) {
				float posX = getSeekBarMidX();
				float posY = barStartPoint.y;

				canvas.drawLine(posX, posY, posX, posY + dividerRadius, dividerPaint);
			}
		} else {
			int midX = getSeekBarMidX();
			// Both bar points share one y, so the bounds form a square of side 2 * dividerRadius,
			// and the equal corner radius makes it a circle.
			dividerGradient.setCornerRadius(dividerRadius);
			dividerGradient.setBounds(midX - dividerRadius, barStartPoint.y - dividerRadius, midX + dividerRadius, barEndPoint.y + dividerRadius);
			dividerGradient.draw(canvas);
		}
	}

	private void drawThumb(final Canvas canvas){
		canvas.drawCircle(thumbCenter.x, thumbCenter.y, pointPaint.getStrokeWidth() - 0.5f, pointPaint);
		canvas.drawCircle(thumbCenter.x, thumbCenter.y, pointPaint.getStrokeWidth() - 0.5f, borderPaint);
	}

	private void drawProgress(final Canvas canvas) {
		// currentWidth stays 0 until moveThumbTo first runs.
		if( getCurrentWidth() > 0 ) {
			canvas.drawLine(barStartPoint.x, barStartPoint.y, barEndPoint.x, barEndPoint.y, progressPaint);
		}
	}

	private Paint createPaint(float strokeWidth, int color, Paint.Style style) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(style);

		return paint;
	}
	
	private void readAttributes(final AttributeSet attrs, final int defStyle) {
		if (null != attrs) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.simpleHorizontalSeekBar, defStyle, 0);
			baseColor   = a.getColor(0, baseColor);
			pointColor = a.getColor(5, progressColor);
			progressColor = a.getColor(5, progressColor);

			lineStrokeWidth = (int) a.getDimension(9, 0);
			progressStrokeWidth = (int)a.getDimension(6, 0);
			dividerRadius = (int)a.getDimension(2, 0);
			dividerStrokeWidth = (int)a.getDimension(1, 0);
			pointRadius     = (int) a.getDimension(4, 0);
			canDrag  = a.getBoolean(3, false);

			a.recycle();
		}
	}
	
	private void initPoints() {
		barStartPoint = new Point();
		barEndPoint = new Point();
		thumbCenter = new Point();
		
		initPaints();
	}
	
	private void initPaints(){
		baseLinePaint = createPaint(lineStrokeWidth, baseColor, Paint.Style.STROKE);
		dividerPaint = createPaint(dividerStrokeWidth, baseColor, Paint.Style.STROKE);
		dividerPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint = createPaint(progressStrokeWidth, progressColor, Paint.Style.STROKE);
		pointPaint = createPaint(pointRadius, pointColor, Paint.Style.FILL);
		borderPaint = createPaint(0.5f, getContext().getColor(R.color.grey_b5), Paint.Style.STROKE);
	}


	public int getCurrentWidth() {
		return currentWidth;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		ready = prepareLayout();
		
		if(!ready) {
			return;
		}
		
		// Later calls paint over earlier ones, so the thumb ends up on top.
		drawDivider(canvas);
		drawBaseLine(canvas);
		drawProgress(canvas);
		drawThumb(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Down, move, up and cancel are consumed so the rest of the gesture keeps arriving here.
		// Cancel is handled like up: the thumb moves to its x and the listener hears ACTION_UP.
		if (canDrag) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                	if(seekListener != null){
                		seekListener.onTouchStateChanged(getId(), MotionEvent.ACTION_DOWN);
                	}
                	
                	moveThumbTo((int) event.getX(), true);
                	
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                	moveThumbTo((int) event.getX(), true);
                	if(seekListener != null){
                		seekListener.onTouchStateChanged(getId(), MotionEvent.ACTION_UP);
                	}
                    break;
                case MotionEvent.ACTION_MOVE:
                	if(seekListener != null){
                		seekListener.onTouchStateChanged(getId(), MotionEvent.ACTION_MOVE);
                	}
                	
                	moveThumbTo((int) event.getX(), true);
                

                    break;
                
                default:
                
                	return super.onTouchEvent(event);
            }

            return true;
        } else {

            return super.onTouchEvent(event);

        }
	}
	
	/**
	 * Once set, drawBaseLine uses this gradient instead of the base paint.
	 */
	public void setBaseGradient(int colorLeft, int colorM, int colorRight) {
		int[] colors = { colorLeft, colorM, colorRight };
		baseGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
	}


	public void setDividerGradient(int colorLeft, int colorM, int colorRight) {
		int[] colors = { colorLeft, colorM, colorRight };
		dividerGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
	}

	public void setCanDrag(boolean canDrag_) {
		canDrag = canDrag_;
	}

	public void setPointColor(int pointColor_) {
		this.pointColor = pointColor_;
	}

	public void setProgressColor(int progressColor_) {
		this.progressColor = progressColor_;
	}

	public void setProgressValue(final int value) {
		// Out-of-range values are ignored. The value is stored at once so any later prepareLayout
		// places the thumb for it. Before layout, a one-shot pre-draw listener lays out and moves
		// the thumb; its false return cancels that frame, leaving the invalidate in moveThumbTo to
		// draw the new one. Listeners are not notified.
		if(value > totalValue || value < -totalValue) {
			return;
		}
		
		progressValue = value;
		pendingProgressValue = value;
		
		if (!needsLayout && ready) {
			moveThumbTo(progressToX(value), false);
		} else {
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					ready = prepareLayout();

					if (ready) {
						moveThumbTo(progressToX(pendingProgressValue), false);
					}

					getViewTreeObserver().removeOnPreDrawListener(this);

					return false;
				}
			});
		}
	}

	public void setSeekListener(SeekBarLayoutListener listener) {
		seekListener = listener;
	}

	/**
	 * Changes the range without moving the thumb or rescaling progressValue.
	 */
	public void setTotalValue(int totalValue) {
		this.totalValue = totalValue;
	}

	public void setDividerSize(final int radius, final int strokeWidth) {
		this.dividerRadius = radius;
		this.dividerStrokeWidth = strokeWidth;
	}
}
