/*
 * Draws a horizontal bar whose progress is signed: the left end means -totalValue, the right end
 * +totalValue and the view's horizontal centre zero, with the progress line running between the
 * centre and the thumb. Geometry and paints are built lazily in onDraw by updateLayoutMetrics once
 * the view has a height, and again after each size change. moveThumbTo clamps a position, sets the
 * line and thumb points and turns the position back into progressValue. Touches, when dragging is
 * enabled, go through moveThumbTo with a callback to the SeekBarLayoutListener, while
 * setProgressValue maps a value to a position and defers to a one-shot pre-draw listener while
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
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.SelneTix.tools.DensityUtils;

import resources.Styleables;

import listener.SeekBarLayoutListener;

/**
 * 自定义带中线的水平进度条.
 */
public class SimpleHorizontalSeekBar extends View
{
  public SimpleHorizontalSeekBar(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public SimpleHorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs, defStyleAttr);
  }

  /*回调事件*/
  private SeekBarLayoutListener seekListener;
  /*总值*/
  private int totalValue = 100;
  /*当前值*/
  private int progressValue;

  /*待设置的进度值, 主要针对视图还未显示, 但已经需要获取数据进行赋值的情况.*/
  private int pendingValue;
  /*当前thumb坐标*/
  private int currentX;

  /*是否ready*/
  private boolean isReady;

  /**
   * Taken from the canDrag attribute; while false, touches go to the default View handling.
   */
  private boolean dragEnabled;
  /*实际可用宽度*/
  private int availableWidth;
  /*实际可用高度*/
  private int availableHeight;
  /*底部滑块样式*/
  private GradientDrawable trackDrawable;
  /*中心滑块样式*/
  private GradientDrawable centerDrawable;
  /**
   * Set by onSizeChanged so the next draw or pre-draw recomputes all metrics.
   */
  private boolean layoutPending;

  /**
   * 计算布局
   */
  private boolean updateLayoutMetrics()
  {
    // Metrics are rebuilt after a size change or while they have never been computed; a view with
    // zero height then reports not ready and nothing is drawn.
    if (layoutPending || availableHeight <= 0)
    {
      if (getHeight() > 0)
      {
        if (trackThickness <= 0)
        {
          // Unset thicknesses default to a third of the padded content height, leaving room for a
          // thumb of the same radius above and below. The progress line then follows the track
          // thickness.
          trackThickness = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3;
        }
        if (progressThickness <= 0)
        {
          progressThickness = trackThickness;
        }
        // A radius smaller than twice the progress thickness is replaced by that thickness; e.g.
        // thickness 6 turns radius 10 into 6 but leaves 12 as it is.
        if (thumbRadius < progressThickness * 2)
        {
          thumbRadius = progressThickness;
        }
        // Points and paints are recreated here with the current thicknesses and colours, so
        // earlier paint objects are replaced on each relayout.
        initPoints();
        // The vertical room excludes one thumb radius at top and bottom so the circle stays inside
        // the padding.
        availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * thumbRadius;
        availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Re-places the thumb for the current value in the new size without notifying the
        // listener.
        moveThumbTo(valueToX(progressValue), false);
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
   * 获取绘制区域右边X,不含padding
   */
  private int getSeekBarEndX()
  {
    // The thumb centre range is inset by its radius from each padded edge, e.g. width 240, padding
    // 0 and radius 10 give 10 to 230.
    return getWidth() - getPaddingRight() - thumbRadius;
  }

  /**
   * 获取进度条中点的X
   */
  private int getSeekBarMidX()
  {
    // Zero sits at half the full view width.
    return getWidth() / 2;
  }

  /**
   * 获取绘制区域左边X,不含padding
   */
  private int getSeekBarStartX()
  {
    return getPaddingLeft() + thumbRadius;
  }

  /**
   * 把进度条移到一个指定的X坐标
   */
  private void moveThumbTo(int newX, boolean needCallback)
  {
    if (newX < getSeekBarStartX())
    {
      newX = getSeekBarStartX();
    }
    else if (newX > getSeekBarEndX())
    {
      newX = getSeekBarEndX();
    }
    currentX = newX;
    int stroke = thumbRadius;
    int posMidX = getSeekBarMidX();
    int y;
    // Places the line at the vertical middle of the available height, which starts one thumb
    // radius below the top padding. Example: paddingTop 0, thumbRadius 12, availableHeight 20 and
    // thickness 6 give 12 + 7 + 3 = 22.
    if (progressThickness > 0 && progressThickness <= availableHeight)
    {
      y = getPaddingTop() + thumbRadius + (availableHeight - progressThickness) / 2 + progressThickness / 2;
    }
    else
    {
      // A thickness that is not positive or larger than the available height is replaced by that
      // height, and the line is centred in that space.
      progressThickness = availableHeight;
      y = getPaddingTop() + thumbRadius + availableHeight / 2;
    }
    // The progress segment always runs from its smaller x to its larger x, on whichever side of
    // the centre the thumb is.
    if (newX > posMidX)
    {
      progressStart.set(posMidX, y);
      progressEnd.set(newX, y);
    }
    else
    {
      progressStart.set(newX, y);
      progressEnd.set(posMidX, y);
    }
    thumbPoint.set(newX, y);
    // The thumb paint's stroke width carries the radius that drawThumb uses for the circle.
    thumbPaint.setStrokeWidth(stroke);
    // Exact ends snap to the full value, so a thumb clamped to an edge reports -totalValue or
    // +totalValue.
    if (newX == getSeekBarStartX())
    {
      progressValue = -totalValue;
    }
    else if (newX == getSeekBarEndX())
    {
      progressValue = totalValue;
    }
    else
    {
      // Example: availableWidth 220 and padding 0 put the centre at 110; newX 165 with totalValue
      // 100 gives 55 * 100 / 110 = 50, and the cast truncates toward zero.
      progressValue = (int) ((newX - posMidX) * totalValue / (availableWidth / 2.0));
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
      seekListener.onProgressChanged(getId(), progressValue, newX, y);
    }
    invalidate();
  }

  private int valueToX(int value)
  {
    // Inverse of the mapping in moveThumbTo, truncated to a whole pixel; e.g. value -50 with
    // availableWidth 220 gives offset 55 and x 110 - 55 = 55, and value 0 gives the centre.
    int offset = (int) (Math.abs(value) * (availableWidth / 2.0) / totalValue);
    return value > 0 ? getSeekBarMidX() + offset : getSeekBarMidX() - offset;
  }

  /*其他变量*/
  private int trackColor = Color.BLACK;
  private int progressColor = Color.RED;
  private int pointColor = Color.WHITE;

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
    // Without a drawable the track is a stroked line between the thumb limits at the progress
    // line's height; with one it is a rounded box trackThickness tall centred on that height.
    if(trackDrawable == null){
      canvas.drawLine(getSeekBarStartX(), progressStart.y, getSeekBarEndX(), progressEnd.y, trackPaint);
    }else{
      trackDrawable.setCornerRadius((int)DensityUtils.dpToPx(2.0f));
      trackDrawable.setBounds(getSeekBarStartX(), progressStart.y - trackThickness/2, getSeekBarEndX(), progressEnd.y + trackThickness/2);
      trackDrawable.draw(canvas);
    }
  }

  /**
   * 画中心标记
   */
  private void drawCenterMark(Canvas canvas)
  {
    if(centerDrawable == null){
      if (centerMarkSize > 0 && centerMarkStroke > 0)
      {
        float centerX = getSeekBarMidX();
        // The mark is a tick that starts at the line and extends centerMarkSize downward.
        canvas.drawLine(centerX, progressStart.y, centerX, progressStart.y + centerMarkSize, centerMarkPaint);
      }
    }else{
      int midX = getSeekBarMidX();
      centerDrawable.setCornerRadius(centerMarkSize);
      centerDrawable.setBounds(midX - centerMarkSize, progressStart.y - centerMarkSize, midX + centerMarkSize, progressEnd.y + centerMarkSize);
      centerDrawable.draw(canvas);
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
    // getCurrentWidth is the thumb x, so the segment is drawn whenever the thumb is right of x 0.
    if (getCurrentWidth() > 0)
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
      // With no attributes the defaults above stay, and the zero thicknesses and radius are filled
      // in at layout time.
      TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.SimpleSeekBar, defStyleAttr, 0);
      trackColor = array.getColor(Styleables.SimpleSeekBar_trackColor, trackColor);
      progressColor = array.getColor(Styleables.SimpleSeekBar_progressColor, progressColor);
      pointColor = array.getColor(Styleables.SimpleSeekBar_progressColor, progressColor);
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
    trackPaint = createPaint(trackThickness, trackColor, Paint.Style.STROKE);
    centerMarkPaint = createPaint(centerMarkStroke, trackColor, Paint.Style.STROKE);
    // A square cap keeps the tick ends flat rather than rounded like the other lines.
    centerMarkPaint.setStrokeCap(Paint.Cap.SQUARE);
    progressPaint = createPaint(progressThickness, progressColor, Paint.Style.STROKE);
    thumbPaint = createPaint(thumbRadius, pointColor, Paint.Style.FILL);
  }

  /*当前thumb的X坐标*/
  public int getCurrentWidth()
  {
    return currentX;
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
    // The result is kept because setProgressValue checks it to decide whether it can move the
    // thumb at once.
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
      switch (event.getActionMasked())
      {
        // Touch states reported are 0 for down, 2 for move and 1 for up or cancel; down and move
        // report the state before moving, up and cancel after the last move.
        case MotionEvent.ACTION_DOWN:
          if(seekListener != null){
            seekListener.onTouchStateChanged(getId(), 0);
          }
          moveThumbTo((int) event.getX(), true);
          return true;
        case MotionEvent.ACTION_MOVE:
          if(seekListener != null){
            seekListener.onTouchStateChanged(getId(), 2);
          }
          moveThumbTo((int) event.getX(), true);
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          moveThumbTo((int) event.getX(), true);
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
   * Colours are stored and, once the paints exist, applied to them straight away.
   */
  public void setPointColor(int color)
  {
    pointColor = color;
    if (thumbPaint != null)
    {
      thumbPaint.setColor(color);
    }
    invalidate();
  }

  /**
   * Works like setPointColor for the progress line.
   */
  public void setProgressColor(int color)
  {
    progressColor = color;
    if (progressPaint != null)
    {
      progressPaint.setColor(color);
    }
    invalidate();
  }

  /**
   * 设置进度值
   *
   * @param value 如果无法立即获取view尺寸和坐标, 会延时处理设置数据
   */
  public void setProgressValue(int value)
  {
    // Values outside -totalValue to totalValue are ignored without any change.
    if (value > totalValue || value < -totalValue)
    {
      return;
    }
    progressValue = value;
    pendingValue = value;
    if (!layoutPending && isReady)
    {
      // When ready the thumb moves at once and progressValue is recomputed from the pixel: e.g.
      // value 33 with availableWidth 220 lands 36 px right of centre, which reads back as 32.
      moveThumbTo(valueToX(value), false);
    }
    else
    {
      // The listener runs before the next draw, places the latest pendingValue and removes itself;
      // returning false cancels that draw pass, and the invalidate in moveThumbTo asks for
      // another.
      getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
      {
        @Override
        public boolean onPreDraw()
        {
          isReady = updateLayoutMetrics();
          if (isReady)
          {
            moveThumbTo(valueToX(pendingValue), false);
          }
          getViewTreeObserver().removeOnPreDrawListener(this);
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
    // Changing the total does not move the thumb; it only changes how later positions and values
    // are converted.
    this.totalValue = value;
  }
}
