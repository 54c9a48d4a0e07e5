/*
 * Frame layout that draws a list of stickers above its children and lets touches move, scale and
 * rotate them. Each press picks the topmost hit sticker as the handling sticker, and a border plus
 * optional handles is drawn around it. At press, the sticker's matrix and the gesture baseline
 * (pivot, distance, angle) are captured. Later moves rebuild the matrix from that snapshot: one
 * finger translates, two fingers scale and rotate about their midpoint, and a touched handle
 * forwards events to its own listener, which can call transformHandlingSticker. At release,
 * registered listeners hear about clicks and changes.
 */
package com.jalsario.ai.photo.widgets.sticker.visual;

import sticker.BitmapSticker;
import sticker.CircleMaskSticker;
import sticker.DefaultStickerTouchListener;
import sticker.Sticker;
import app.bitmap.effect.BitmapEffects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerView extends FrameLayout {

    /**
     * List order is draw order: later stickers are drawn on top, and hit-testing scans from the
     * end so the topmost wins.
     */
    private final CopyOnWriteArrayList<Sticker> stickers = new CopyOnWriteArrayList<>();

    /**
     * Handles drawn around the handling sticker. Each one's position comes from its shape number.
     */
    private final List<CircleMaskSticker> handles = new ArrayList<>(4);

    private final Paint borderPaint = new Paint();

    private final RectF viewRect = new RectF();

    private final Matrix startMatrix = new Matrix();

    private final Matrix matrix = new Matrix();

    /**
     * Four mapped corners as x,y pairs, in view coordinates, filled before each border draw.
     */
    private final float[] stickerCorners = new float[8];

    /**
     * Unmapped corner values written by computeCorners and then mapped into stickerCorners.
     */
    private final float[] matrixValues = new float[8];

    /**
     * Scratch buffers shared by the center and hit-test helpers, reused so touch and draw paths
     * don't allocate.
     */
    private final float[] srcCenter = new float[2];

    private final PointF tmpPoint = new PointF();

    private final float[] touchPoint = new float[2];

    /**
     * Largest movement, in pixels on each axis, for which a release still counts as a click.
     */
    private final int touchSlop;
    private OnStickerOperationListener operationListener;
    private OnStickerActionListener actionListener;
    private Sticker handlingSticker;
    /**
     * Starts false. While true, each draw ensures the scale handle exists and draws all handles.
     */
    boolean handlesEnabled;
    CircleMaskSticker scaleHandle;
    private boolean locked;
    private boolean constrained;
    /**
     * Once set by release(), drawStickers draws nothing until setReleased(false).
     */
    private boolean released;
    /**
     * Reset on each ACTION_DOWN and set by any sticker change. At release it triggers
     * onStickerChanged and onStickerActionEnd.
     */
    boolean moved;
    private CircleMaskSticker touchedHandle;
    private float downX, downY;
    /**
     * Pivot for scaling and rotating: the handling sticker's center, or the midpoint between two
     * fingers.
     **/
    private PointF midPoint = new PointF();
    /**
     * Distance from the pivot to the touch point when the gesture started.
     **/
    private float oldDistance = 0f;
    /**
     * Angle from the pivot to the touch point when the gesture started.
     **/
    private float oldRotation = 0f;
    /**
     * No touch interaction.
     */
    private static final int MODE_NONE = 0;
    /**
     * Indicates one finger touch.
     */
    private static final int MODE_TOUCH_DOWN = 1;
    /**
     * Indicates two finger touch.
     */
    private static final int MODE_MULTI_TOUCH = 2;
    /**
     * Indicates single finger touch to handler.
     */
    private static final int MODE_TOUCH_HANDLER = 3;
    /**
     * Indicates short release.
     */
    private static final int MODE_TOUCH_UP = 4;
    private int touchMode = MODE_NONE;
    int scaleType = 0;
    private int maxCount = 2;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The border paint is antialiased, 2 dp wide, fully opaque and uses the app's main colour; the
     * same paint draws the handles.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        handlesEnabled = false;
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(context.getColor(R.color.app_main_color));
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(2.0f));
        borderPaint.setAlpha(255);
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setScaleType(int flag) {
        this.scaleType = flag;
    }

    /**
     * While locked, the border and handles are hidden and touches go to the default FrameLayout
     * handling.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Affects only one-finger drags, which then keep the sticker's center inside the view.
     * postInvalidate also works off the UI thread.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
        postInvalidate();
    }

    /**
     * The released flag is set first, so a draw arriving mid-teardown draws nothing. Stickers and
     * handles are released and both lists emptied. scaleHandle keeps its reference, and
     * initScaleHandle rebuilds it when isBitmapValid reports false.
     */
    public void release() {
        this.setReleased(true);
        for(int i=0; i < this.getStickers().size(); i++) {
            Sticker sticker = this.getStickers().get(i);
            sticker.release();
        }
        this.getStickers().clear();
        clearHandles();
        handlingSticker = null;
    }

    private void clearHandles() {
        for (CircleMaskSticker handle : handles) {
            handle.release();
        }
        handles.clear();
    }

    public void setOnStickerActionListener(OnStickerActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.operationListener = onStickerOperationListener;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public boolean hasNoStickers() {
        return getStickerCount() == 0;
    }

    /**
     * Returns the live backing list, so changes made by callers show up in the next draw.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * The last added sticker, which is drawn on top; null when the list is empty.
     */
    public Sticker getLatestSticker() {
        if(!stickers.isEmpty())
            return stickers.get(getStickerCount() - 1);
        else
            return null;
    }

    /**
     * Appended at the end, so it draws above existing stickers and wins hit tests against them.
     */
    public void addSticker(final Sticker sticker) {
        stickers.add(sticker);
        invalidate();
    }

    /**
     * Nothing is drawn without a handling sticker or while locked.
     */
    private void drawBorderAndHandles(Canvas canvas) {
        if (handlingSticker == null || locked) {
            return;
        }
        mapStickerPoints(handlingSticker, stickerCorners);
        float x1 = stickerCorners[0];
        float y1 = stickerCorners[1];
        float x2 = stickerCorners[2];
        float y2 = stickerCorners[3];

        float x3 = stickerCorners[4];
        float y3 = stickerCorners[5];
        float x4 = stickerCorners[6];
        float y4 = stickerCorners[7];
        // Edges join corners 1-2, 1-3, 2-4 and 4-3, so 1-2 faces 3-4 and 1-3 faces 2-4.
        canvas.drawLine(x1, y1, x2, y2, borderPaint);
        canvas.drawLine(x1, y1, x3, y3, borderPaint);
        canvas.drawLine(x2, y2, x4, y4, borderPaint);
        canvas.drawLine(x4, y4, x3, y3, borderPaint);
        if (handlesEnabled) {
            initScaleHandle();
            // Angle of the edge from corner 3 to corner 4, in degrees; an unrotated edge running
            // left to right gives 0. Every handle is turned by this angle.
            float rotation = calculateRotation(x4, y4, x3, y3);
            for (int i = 0; i < handles.size(); i++) {
                CircleMaskSticker handle = handles.get(i);
                // Shapes 0-3 sit on the corners, 4-7 on the edge midpoints
                switch (handle.getShape()) {
                    case 0:
                        configureHandle(handle, x1, y1, rotation);
                        break;
                    case 1:
                        configureHandle(handle, x2, y2, rotation);
                        break;
                    case 2:
                        configureHandle(handle, x3, y3, rotation);
                        break;
                    case 3:
                        configureHandle(handle, x4, y4, rotation);
                        break;
                    case 4:
                        configureHandle(handle, (x1 + x3) / 2, (y1 + y3) / 2, rotation);
                        break;
                    case 5:
                        configureHandle(handle, (x1 + x2) / 2, (y1 + y2) / 2, rotation);
                        break;
                    case 6:
                        configureHandle(handle, (x2 + x4) / 2, (y2 + y4) / 2, rotation);
                        break;
                    case 7:
                        configureHandle(handle, (x3 + x4) / 2, (y3 + y4) / 2, rotation);
                        break;
                }
                handle.drawShape(canvas, borderPaint);
            }
        }
    }

    /**
     * Called on every draw while handles are enabled. The contains check stops the same handle
     * being added twice. A handle whose bitmap is no longer valid is released, removed and
     * replaced. The new handle has shape 3, which places it on corner 4.
     */
    public void initScaleHandle() {
        if(handlesEnabled) {
            if (scaleHandle != null && scaleHandle.isBitmapValid()) {
                if (!handles.contains(scaleHandle)) {
                    handles.add(scaleHandle);
                }
            } else {
                if(scaleHandle!= null) {
                    scaleHandle.release();
                    handles.remove(scaleHandle);
                }
                scaleHandle = new CircleMaskSticker(
                        BitmapEffects.decodeDrawable(getContext(), R.drawable.ic_sticker_scale), 3);
                scaleHandle.setTouchListener(new DefaultStickerTouchListener());
                handles.add(scaleHandle);
            }
        }
    }

    /**
     * The handle is rotated about its own center before being moved, so it spins in place.
     * Example: a 40x40 handle placed at (100,200) rotates about (20,20) and then shifts by
     * (80,180).
     */
    protected void configureHandle(CircleMaskSticker handle, float x, float y, float rotation) {
        handle.setCenterX(x);
        handle.setCenterY(y);
        handle.getMatrix().reset();
        handle.getMatrix().postRotate(rotation, handle.getWidth() / 2f, handle.getHeight() / 2f);
        handle.getMatrix().postTranslate(x - handle.getWidth() / 2f, y - handle.getHeight() / 2f);
    }

    /**
     * Stickers are painted in list order, then the border on top, and only when at least one
     * sticker exists.
     */
    protected void drawStickers(Canvas canvas) {
        if(released) return;
        if (!stickers.isEmpty()) {
            for (int i = 0; i < stickers.size(); i++) {
                Sticker sticker = stickers.get(i);
                if (sticker != null) {
                    sticker.draw(canvas);
                }
            }
            drawBorderAndHandles(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children keeps stickers above any child views.
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onInterceptTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is stored before the hit tests because findTouchedHandle and
                // findTouchedSticker read these fields. Returning true takes the gesture from
                // child views when the press lands on a handle or sticker.
                downX = event.getX();
                downY = event.getY();
                return findTouchedHandle() != null || findTouchedSticker() != null;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewRect keeps the bounds from the last changed layout, in parent coordinates.
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Returning false for a down event that hits nothing means the rest of that
                // gesture is not delivered here.
                if (!handleTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger resets the baseline to the two fingers' spacing, angle and
                // midpoint. Multi-touch starts only if either finger is on the handling sticker
                // and the first press was not on a handle.
                oldDistance = calculateFingerSpacing(event);
                oldRotation = calculateFingerRotation(event);
                midPoint = calculateMidPoint(event);

                if (handlingSticker != null
                        && (isStickerTouched(handlingSticker, event.getX(0), event.getY(0))
                        || isStickerTouched(handlingSticker, event.getX(1), event.getY(1)))
                        && (findTouchedHandle() == null)) {
                    touchMode = MODE_MULTI_TOUCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With the mode cleared, the remaining finger moves nothing until the next down.
                // Change callbacks still fire at release if moved is set.
                touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                invalidate();
                break;
        }
        return true;
    }

    protected CircleMaskSticker findTouchedHandle() {
        for (CircleMaskSticker handle : handles) {
            float x = handle.getCenterX() - downX;
            float y = handle.getCenterY() - downY;
            double distance = x * x + y * y;
            // The hit area is twice the handle radius: a radius of 20 accepts presses within 40
            // pixels of its center. The first match in list order wins.
            if (distance <= Math.pow(handle.getRadius() + handle.getRadius(), 2.0)) {
                return handle;
            }
        }
        return null;
    }

    protected Sticker findTouchedSticker() {
        Sticker result = null;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isStickerTouched(stickers.get(i), downX, downY)) {
                result = stickers.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Writes into the shared touchPoint buffer before the containment test.
     */
    protected boolean isStickerTouched(Sticker sticker, float x, float y) {
        touchPoint[0] = x;
        touchPoint[1] = y;
        return sticker.containsPoint(touchPoint);
    }

    /**
     * A null sticker gives all zeros.
     */
    public void mapStickerPoints(Sticker sticker, float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0);
        } else {
            sticker.computeCorners(matrixValues);
            sticker.mapPoints(dst, matrixValues);
        }
    }

    /**
     * The pivot is the center of the sticker that was selected before this press, and the distance
     * and angle to the finger are measured from it. transformSticker later compares against these
     * values. getStickerCenter writes into and returns the midPoint object itself.
     */
    protected boolean handleTouchDown(MotionEvent event) {
        touchMode = MODE_TOUCH_DOWN;
        downX = event.getX();
        downY = event.getY();
        midPoint = getStickerCenter();
        oldDistance = calculateDistance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = calculateRotation(midPoint.x, midPoint.y, downX, downY);
        touchedHandle = findTouchedHandle();
        if (touchedHandle != null && handlingSticker != null) {
            touchMode = MODE_TOUCH_HANDLER;
            // At press, the handle's onTouchUp is called. Shapes 0 and 2 on a BitmapSticker count
            // as a change right away, so the release callbacks fire even without motion.
            touchedHandle.onTouchUp(this, event);
            switch (touchedHandle.getShape()) {
                case 0:
                case 2:
                    if (handlingSticker instanceof BitmapSticker) {
                        moved = true;
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // For edge-midpoint handles, the angle baseline is measured to the handle's
                    // center rather than the finger, so the rotation starts from the handle's own
                    // direction.
                    oldRotation = calculateRotation(midPoint.x, midPoint.y, touchedHandle.getCenterX(), touchedHandle.getCenterY());
                    break;
            }
        } else {
            // A press outside every handle selects the topmost sticker under the finger, or clears
            // the selection when none is hit.
            Sticker sticker = findTouchedSticker();
            if (handlingSticker != sticker) {
                handlingSticker = sticker;
            }
        }
        if (handlingSticker != null) {
            // The matrix snapshot that every move rebuilds from, so changes don't pile up across
            // events.
            startMatrix.set(handlingSticker.getMatrix());
            if (operationListener != null) {
                operationListener.onStickerTouched(handlingSticker);
            }
        }
        if (touchedHandle != null || handlingSticker != null) {
            invalidate();
            return true;
        }
        // The view is redrawn even on a miss, so a cleared selection loses its border.
        invalidate();
        return false;
    }

    protected void handleTouchMove(MotionEvent event) {
        switch (touchMode) {
            case MODE_MULTI_TOUCH:
                if (handlingSticker != null) {
                    float newDistance = calculateFingerSpacing(event);
                    float newRotation = calculateFingerRotation(event);
                    matrix.set(startMatrix);
                    // Scale is current spacing over starting spacing: fingers moving from 100 to
                    // 150 pixels apart give 1.5. Rotation is the change in the angle between the
                    // fingers. Both use the midpoint fixed when the second finger went down.
                    matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
                    matrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                    handlingSticker.setMatrix(matrix);
                    moved = true;
                }
                break;
            case MODE_TOUCH_DOWN:
                if (handlingSticker != null) {
                    matrix.set(startMatrix);
                    // Translation is the total offset from the down position applied to the
                    // snapshot. If constrained, the center is then pulled back inside the view.
                    matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    handlingSticker.setMatrix(matrix);
                    if (constrained) {
                        keepInBounds(handlingSticker);
                    }
                    moved = true;
                }
                break;
            case MODE_TOUCH_HANDLER:
                if (handlingSticker != null && touchedHandle != null) {
                    // During a handle drag, each move is passed to the handle's onTouchDown.
                    touchedHandle.onTouchDown(this, event);
                    moved = true;
                }
                break;
            default:
                break;
        }
    }

    protected void handleTouchUp(MotionEvent event) {
        if (touchMode == MODE_TOUCH_HANDLER && touchedHandle != null && handlingSticker != null) {
            // At release, the handle's onTouchMove receives the final event.
            touchedHandle.onTouchMove(this, event);
        }
        // Example: with a slop of 24, a release 10 pixels from the press is a click. Any move
        // event in this mode has already set moved, so a slightly shaky click also reports a
        // change.
        if (touchMode == MODE_TOUCH_DOWN && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && handlingSticker != null) {
            touchMode = MODE_TOUCH_UP;
            if (operationListener != null) {
                operationListener.onStickerClicked(handlingSticker);
            }
        }
        if (moved && operationListener != null) {
            operationListener.onStickerChanged();
        }
        if (moved && actionListener != null) {
            actionListener.onStickerActionEnd();
        }
        touchMode = MODE_NONE;
    }

    /**
     * A sticker is taken only when nothing is selected and it is already in the list; otherwise
     * the call is ignored. No redraw is requested.
     */
    public void setHandlingSticker(Sticker sticker) {
        if (sticker == null) {
            handlingSticker = null;
        } else if (handlingSticker == null) {
            if (!stickers.isEmpty()) {
                if (stickers.contains(sticker)) {
                    handlingSticker = sticker;
                }
            }
        }
    }

    /**
     * Removal and deselection happen before the listener runs, and the sticker is released only
     * after the listener has been notified.
     */
    public boolean removeSticker(Sticker sticker, boolean release) {
        if (sticker != null && stickers.contains(sticker)) {
            stickers.remove(sticker);
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
            if (operationListener != null) {
                operationListener.onStickerRemoved(sticker);
            }
            if (release) {
                sticker.release();
            }
            invalidate();
            return true;
        }
        return false;
    }

    public void transformHandlingSticker(MotionEvent event) {
        transformSticker(handlingSticker, event);
    }

    /**
     * Needs the pivot, distance, angle and snapshot captured at press. Example: a finger that
     * started 100 pixels from the center and is now 200 away, turned 30 degrees, doubles the size
     * and rotates by 30 degrees about the center.
     */
    public void transformSticker(Sticker sticker, MotionEvent event) {
        if (sticker == null) {
            return;
        }

        float newDistance = calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float newRotation = calculateRotation(midPoint.x, midPoint.y, event.getX(), event.getY());

        matrix.set(startMatrix);
        matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
        matrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
        sticker.setMatrix(matrix);
    }

    /**
     * Only the center is clamped, so up to half the sticker can still extend past an edge.
     * Example: width 500 and center x 530 give dx -30. The shift goes straight onto the sticker's
     * matrix.
     */
    protected void keepInBounds(Sticker sticker) {
        int w = getWidth();
        int h = getHeight();
        sticker.mapCenterPoint(tmpPoint, srcCenter, touchPoint);
        float dx = 0, dy = 0;
        float centerX = tmpPoint.x;
        float centerY = tmpPoint.y;
        if (centerX > w) {
            dx = w - centerX;
        } else if (centerX < 0) {
            dx = -centerX;
        }
        if (centerY > h) {
            dy = h - centerY;
        } else if (centerY < 0) {
            dy = -centerY;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    protected PointF getStickerCenter() {
        if (handlingSticker == null) {
            midPoint.set(0, 0);
        } else {
            handlingSticker.mapCenterPoint(midPoint, srcCenter, touchPoint);
        }
        return midPoint;
    }

    protected PointF calculateMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }

    protected float calculateFingerSpacing(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    protected float calculateDistance(float x, float y, float x2, float y2) {
        double x1 = x - x2;
        double y1 = y - y2;
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    protected float calculateFingerRotation(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Returns the angle of the vector from (x2,y2) to (x,y) in degrees, within -180 to 180. A
     * point one unit right and one down from the second point gives 45. Callers only use
     * differences, so the argument order just has to stay the same.
     */
    protected float calculateRotation(float x, float y, float x2, float y2) {
        double x1 = x - x2;
        double y1 = y - y2;
        double radians = Math.atan2(y1, x1);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Found by identity; -1 when nothing is selected or the handling sticker is not in the list.
     */
    public int getHandlingStickerIndex() {
        if (handlingSticker == null || hasNoStickers()) {
            return -1;
        } else {
            for (int i = 0; i < stickers.size(); i++) {
                if (handlingSticker == stickers.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The selection is cleared first, so the border and handles stay out of the image, and it
     * stays cleared afterwards. The whole view, children and stickers, is drawn into a bitmap of
     * the view's current size.
     */
    public Bitmap captureScreenshot() throws OutOfMemoryError{
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }


    /**
     * Fires at release after a gesture that changed a sticker.
     */
    public interface OnStickerActionListener {
        void onStickerActionEnd();
    }

    public interface OnStickerOperationListener {
        /**
         * Fires at release when the gesture moved, scaled or rotated a sticker.
         */
        void onStickerChanged();

        /**
         * Fires at every press that leaves a sticker selected.
         */
        void onStickerTouched(Sticker sticker);

        /**
         * Fires when a one-finger press is released within the touch slop.
         */
        void onStickerClicked(Sticker sticker);

        /**
         * Fires from removeSticker, after the sticker has left the list but before any release.
         */
        void onStickerRemoved(Sticker sticker);
    }
}
