/*
 * Vertical counterpart of the signed seek bar: the top of the track means +totalValue, the bottom
 * -totalValue and the padded vertical centre zero, with the progress line drawn between the centre
 * and the thumb. updateLayoutMetrics builds points and shadowed paints lazily from onDraw once the
 * view has a height, and again after each size change. moveThumbTo clamps a y position, updates
 * the line and thumb points, derives progressValue and optionally notifies the
 * SeekBarLayoutListener and invalidates. Touches while dragging is enabled and values given to
 * setProgressValue both end in moveThumbTo, the latter through a one-shot pre-draw listener while
 * layout is not ready.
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

import resources.Styleables;

import listener.SeekBarLayoutListener;

/**
 * 自定义带中线的垂直进度条.
 */
public class SimpleVerticalSeekBar extends View
{
  public SimpleVerticalSeekBar(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public SimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs, defStyleAttr);
  }

  /**
   * Receives progress and touch-state callbacks identified by this view's id.
   */
  private SeekBarLayoutListener seekListener;
  /*总值*/
  private int totalValue = 100;
  /*当前值*/
  private int progressValue;
  /*待设置的进度值, 主要针对视图还未显示, 但已经需要获取数据进行赋值的情况.*/
  private int pendingValue;
  /*当前thumb坐标*/
  private int currentY;
  /*是否ready*/
  private boolean isReady;
  private boolean isDragging;

  private boolean dragEnabled;
  /*实际可用宽度*/
  private int availableWidth;
  /*实际可用高度*/
  private int availableHeight;
  /**
   * Set by onSizeChanged so the next draw or pre-draw recomputes the metrics.
   */
  private boolean layoutPending;

  /**
   * 计算布局
   */
  private boolean updateLayoutMetrics()
  {
    // Recomputes after a size change or before the first computation; a view with zero height
    // reports not ready and nothing is drawn.
    if (layoutPending || availableHeight <= 0)
    {
      if (getHeight() > 0)
      {
        if (trackThickness <= 0)
        {
          // An unset track thickness fills the whole padded width.
          trackThickness = getWidth() - getPaddingLeft() - getPaddingRight();
        }
        if (progressThickness <= 0)
        {
          progressThickness = trackThickness;
        }
        // The radius is raised to at least the progress thickness, e.g. thickness 8 turns radius 5
        // into 8.
        if (thumbRadius < progressThickness)
        {
          thumbRadius = progressThickness;
        }
        initPoints();
        // One thumb radius is reserved at top and bottom so the circle stays inside the padding.
        availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * thumbRadius;
        availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Layout puts the thumb at progressValue, the centre until a value is set, so a resize
        // keeps the value. A value set before layout is also placed by the pre-draw hook in
        // setProgressValue.
        moveThumbTo(valueToY(progressValue), false, false);
        layoutPending = false;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  /**
   * 获取绘制区域底部Y,不含padding
   */
  private int getSeekBarEndY()
  {
    return getHeight() - getPaddingBottom() - thumbRadius;
  }

  /**
   * 获取进度条中点的Y,不含padding
   */
  private int getSeekBarMidY()
  {
    // Example: paddingTop 0, radius 10 and height 220 give availableHeight 200 and a centre at 10
    // + 100 = 110.
    return getPaddingTop() + thumbRadius + availableHeight / 2;
  }

  /**
   * 获取绘制区域顶部Y,不含padding
   */
  private int getSeekBarStartY()
  {
    // Thumb centres are clamped between this top and getSeekBarEndY, each inset by one radius from
    // the padded edge.
    return getPaddingTop() + thumbRadius;
  }

  /**
   * 把进度条移到一个指定的Y坐标
   */
  private void moveThumbTo(int newY, boolean needCallback, boolean needInvalidate)
  {
    if (newY < getSeekBarStartY())
    {
      newY = getSeekBarStartY();
    }
    else if (newY > getSeekBarEndY())
    {
      newY = getSeekBarEndY();
    }
    currentY = newY;
    int stroke = thumbRadius;
    int posMidY = getSeekBarMidY();
    int x;
    // The line is centred horizontally in the padded width; a thickness that is not positive or
    // wider than that width is replaced by the width itself.
    if (progressThickness > 0 && progressThickness <= availableWidth)
    {

      x = getPaddingLeft() + (availableWidth - progressThickness) / 2 + progressThickness / 2;
    }
    else
    {
      progressThickness = availableWidth;
      x = getPaddingLeft() + availableWidth / 2;
    }
    // Progress always runs from the smaller y to the larger y, whichever side of centre the thumb
    // is on.
    if (newY > posMidY)
    {
      progressStart.set(x, posMidY);
      progressEnd.set(x, newY);
    }
    else
    {
      progressStart.set(x, newY);
      progressEnd.set(x, posMidY);
    }
    thumbPoint.set(x, newY);
    // The stroke width carries the radius that drawThumb uses for the circle.
    thumbPaint.setStrokeWidth(stroke);
    // Exact ends snap to the full value: the top gives +totalValue and the bottom -totalValue,
    // since a smaller y means a higher value.
    if (newY == getSeekBarStartY())
    {
      progressValue = totalValue;
    }
    else if (newY == getSeekBarEndY())
    {
      progressValue = -totalValue;
    }
    else
    {
      // Example: centre 110, availableHeight 200 and newY 60 with totalValue 100 give 50 * 100 /
      // 100 = 50; a y below the centre gives a negative value.
      progressValue = (int) ((posMidY - newY) * totalValue / (availableHeight / 2.0));
      if (progressValue > totalValue)
      {
        progressValue = totalValue;
      }
      else if (progressValue < -totalValue)
      {
        progressValue = -totalValue;
      }
    }
    if (needCallback && seekListener != null)
    {
      seekListener.onProgressChanged(getId(), progressValue, x, newY);
    }
    // Layout passes false because it runs from onDraw, which is already drawing.
    if (needInvalidate)
    {
      invalidate();
    }
  }

  private int valueToY(int value)
  {
    int offset = (int) (Math.abs(value) * (availableHeight / 2.0) / totalValue);
    // Negative values move down from the centre, e.g. -50 with availableHeight 200 gives 110 + 50
    // = 160.
    return value < 0 ? getSeekBarMidY() + offset : getSeekBarMidY() - offset;
  }

  /*其他变量*/
  private int trackColor = Color.BLACK;
  private int progressColor = Color.RED;

  /*尺寸定义*/
  private int trackThickness;
  private int progressThickness;
  private int thumbRadius;

  /*圆心标记长度*/
  private int centerMarkSize;
  /*圆心标记笔宽*/
  private int centerMarkStroke;

  /*各个线条的起末点*/
  private Point progressStart;
  private Point progressEnd;
  /*圆形*/
  private Point thumbPoint;

  /*各个画笔*/
  private Paint trackPaint;
  /*中心标记画笔*/
  private Paint centerMarkPaint;
  private Paint progressPaint;
  private Paint thumbPaint;

  /**
   * 画底部进度拖动条
   */
  private void drawTrack(Canvas canvas)
  {
    // The track spans the full thumb range at the line's x.
    canvas.drawLine(progressStart.x, getSeekBarStartY(), progressEnd.x, getSeekBarEndY(), trackPaint);
  }

  /**
   * 画中心标记
   */
  private void drawCenterMark(Canvas canvas)
  {
    if (centerMarkSize > 0 && centerMarkStroke > 0)
    {
      float centerY = getSeekBarMidY();
      // The mark is a tick starting at the line and extending centerMarkSize to the right.
      canvas.drawLine(progressStart.x, centerY, progressStart.x + centerMarkSize, centerY, centerMarkPaint);
    }
  }

  /**
   * 画拖动点
   */
  private void drawThumb(Canvas canvas)
  {
    canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbPaint.getStrokeWidth(), thumbPaint);
  }

  /**
   * 把进度也画出来
   */
  private void drawProgress(Canvas canvas)
  {
    // getCurrentHeight is the thumb y, so the segment is drawn whenever the thumb is below y 0.
    if (getCurrentHeight() > 0)
    {
      canvas.drawLine(progressStart.x, progressStart.y, progressEnd.x, progressEnd.y, progressPaint);
    }
  }

  /**
   * 创建画笔
   */
  private Paint createPaint(int stroke, int color, Paint.Style style)
  {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(stroke);
    paint.setColor(color);
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStyle(style);
    return paint;
  }

  /**
   * 解析自定义属性
   */
  private void readAttributes(AttributeSet attrs, int defStyleAttr)
  {
    if (attrs != null)
    {
      TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.SimpleSeekBar, defStyleAttr, 0);
      trackColor = array.getColor(Styleables.SimpleSeekBar_trackColor, trackColor);
      progressColor = array.getColor(Styleables.SimpleSeekBar_progressColor, progressColor);
      trackThickness = (int) array.getDimension(Styleables.SimpleSeekBar_trackThickness, 0);
      progressThickness = (int) array.getDimension(Styleables.SimpleSeekBar_progressThickness, 0);
      centerMarkSize = (int) array.getDimension(Styleables.SimpleSeekBar_centerMarkSize, 0);
      centerMarkStroke = (int) array.getDimension(Styleables.SimpleSeekBar_centerMarkStroke, 0);
      thumbRadius = (int) array.getDimension(Styleables.SimpleSeekBar_thumbRadius, 0);
      dragEnabled = array.getBoolean(Styleables.SimpleSeekBar_canDrag, false);
      array.recycle();
    }
  }

  /**
   * 初始化各个点的位置
   */
  private void initPoints()
  {
    progressStart = new Point();
    progressEnd = new Point();
    thumbPoint = new Point();
    initPaints();
  }

  /**
   * 初始化画笔
   */
  private void initPaints()
  {
    // Shadow layers on lines and circles are not drawn under hardware acceleration on older API
    // levels, so the view switches to software rendering before the shadowed paints are made.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    trackPaint = createPaint(trackThickness, trackColor, Paint.Style.STROKE);
    trackPaint.setShadowLayer(10, 1, 1, 0x30000000);
    centerMarkPaint = createPaint(centerMarkStroke, trackColor, Paint.Style.STROKE);
    centerMarkPaint.setStrokeCap(Paint.Cap.SQUARE);
    progressPaint = createPaint(progressThickness, progressColor, Paint.Style.STROKE);
    progressPaint.setShadowLayer(10, 1, 1, 0x30000000);
    // Square caps end the progress line flat at the centre and under the thumb, unlike the rounded
    // track.
    progressPaint.setStrokeCap(Paint.Cap.SQUARE);
    // The thumb takes the progress colour.
    thumbPaint = createPaint(thumbRadius, progressColor, Paint.Style.FILL);
    thumbPaint.setShadowLayer(10, 1, 1, 0x30000000);
  }

  /*当前thumb的Y坐标*/
  public int getCurrentHeight()
  {
    return currentY;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    layoutPending = true;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    isReady = updateLayoutMetrics();
    if (isReady)
    {
      //布局在绘制时才计算
      drawCenterMark(canvas);
      drawTrack(canvas);
      drawProgress(canvas);
      drawThumb(canvas);
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event)
  {
    if (dragEnabled)
    {
      // Touch states reported are 0 for down, 2 for move and 1 for up or cancel; up and cancel
      // report after the last move.
      switch (event.getActionMasked())
      {
        case MotionEvent.ACTION_DOWN:
          isDragging = true;
          if(seekListener != null){
            seekListener.onTouchStateChanged(getId(), 0);
          }
          moveThumbTo((int) event.getY(), true, true);
          return true;
        case MotionEvent.ACTION_MOVE:
          isDragging = true;
          if(seekListener != null){
            seekListener.onTouchStateChanged(getId(), 2);
          }
          moveThumbTo((int) event.getY(), true, true);
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          isDragging = false;
          moveThumbTo((int) event.getY(), true, true);
          if(seekListener != null){
            seekListener.onTouchStateChanged(getId(), 1);
          }
          return true;
      }
    }
    return super.onTouchEvent(event);
  }

  public void setCanDrag(boolean canDrag)
  {
    dragEnabled = canDrag;
  }

  /**
   * 设置进度值
   *
   * @param value 如果无法立即获取view尺寸和坐标, 会延时处理设置数据
   */
  public void setProgressValue(int value)
  {
    // Out-of-range values are dropped without any change.
    if (value > totalValue || value < -totalValue)
    {
      return;
    }
    progressValue = value;
    pendingValue = value;
    // When layout is ready the thumb moves at once and progressValue is recomputed from the pixel,
    // which truncation can lower by one.
    if (!layoutPending && isReady)
    {
      moveThumbTo(valueToY(value), false, true);
    }
    else
    {
      // While layout is pending, a one-shot pre-draw listener places the latest pendingValue;
      // since progressValue is already set, a later layout pass also places it.
      getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
      {
        @Override
        public boolean onPreDraw()
        {
          isReady = updateLayoutMetrics();
          if (isReady)
          {
            moveThumbTo(valueToY(pendingValue), false, true);
          }
          getViewTreeObserver().removeOnPreDrawListener(this);
          // Returning false cancels this draw pass, and the invalidate in moveThumbTo requests a
          // new one.
          return false;
        }
      });
    }
  }

  public void setSeekListener(SeekBarLayoutListener listener)
  {
    this.seekListener = listener;
  }

  public void setTotalValue(int value)
  {
    // Only later conversions use the new total; the thumb stays where it is.
    this.totalValue = value;
  }
}
