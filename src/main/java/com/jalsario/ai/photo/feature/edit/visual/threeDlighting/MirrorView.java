/*
 * Shows a draggable light marker over a face and turns its position into yaw and pitch angles for
 * relighting. setup maps the face box from image to view coordinates through the GLImageView and
 * places the pivot at the box center. It also builds two curves from landmark points. updateCenter
 * and onDragMove convert between marker offset and angles with the same formula, and updateMatrix
 * tilts the marker bitmap with a Camera to match. Touches need an active subscription and an
 * unlocked view; single-finger moves drive the marker and other events go to the GL view.
 * setGlImage must be called before setup.
 */
package com.jalsario.ai.photo.feature.edit.visual.threeDlighting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import arcsoft.aisg.selfextui.GLImageView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;

import app.permission.SubscriptionManager;
import app.relight.RelightHelper;
import app.image.ImageUtils;
import app.image.PointMath;

import java.lang.ref.WeakReference;

public class MirrorView extends View {

    private Paint paint;
    private Camera camera;
    private RectF bounds;
    private PointF pivot, center;
    private ValueAnimator fadeAnimator;

    /**
     * Farthest the marker center may move from the pivot, in view pixels.
     */
    private int radius;
    private Bitmap bitmap;

    private Matrix matrix;

    private Path leftPath, rightPath;

    private float rotationY = 0;
    private float rotationX = 0;

    private float lastX, lastY;

    private boolean dragging = false;
    private boolean locked = false;

    /**
     * First values passed to setup, kept so reapply can rebuild from the original face.
     */
    private int[] initialPoints = null;
    private Rect initialRect = null;

    private int alpha = 255;
    private boolean animating = false;

    private WeakReference<GLImageView> glImageRef;

    public interface MirrorListener {
        void onLicenseInvalid();

        void onRotationChanged(float yaw, float pitch);
    }

    private MirrorListener mirrorListener;

    public void setMirrorListener(MirrorListener mirrorListener) {
        this.mirrorListener = mirrorListener;
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getColor(R.color.app_main_color));
        paint.setStrokeWidth(DensityUtils.toPx(2));

        camera = new Camera();
        matrix = new Matrix();
        bounds = new RectF();
        pivot = new PointF();
        center = new PointF();

        initAnimator();
    }

    private void initAnimator() {
        // Fades the marker from 255 to 0 over 1.5 s, speeding up toward the end; animating is true
        // only while the fade runs.
        fadeAnimator = ValueAnimator.ofInt(255, 0);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.setDuration(1500);
        fadeAnimator.addUpdateListener(this::onAnimationUpdate);
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        alpha = (int) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Inverse of onDragMove: each offset works out to H times the absolute sine of its angle,
     * carrying the angle's sign. For example, a radius of 330 gives H of about 335.1, so a yaw of
     * 30 degrees puts the center about 167.6 px right of the box center.
     */
    private void updateCenter() {
        if (rotationY == 0 && rotationX == 0) {
            center.set(bounds.centerX(), bounds.centerY());
        } else {
            double angle = 80;
            double angleY = Math.toRadians(rotationY);
            double angleX = Math.toRadians(rotationX);
            //相机到平面的距离
            float H = (float) (radius / Math.sin(Math.toRadians(angle)));
            float offsetX = (float) Math.sqrt(H * H * Math.tan(angleY) * Math.tan(angleY) / (Math.tan(angleY) * Math.tan(angleY) + 1));
            float offsetY = (float) Math.sqrt(H * H * Math.tan(angleX) * Math.tan(angleX) / (Math.tan(angleX) * Math.tan(angleX) + 1));

            if (rotationY < 0) {
                offsetX = -offsetX;
            }
            if (rotationX < 0) {
                offsetY = -offsetY;
            }

            center.set(bounds.centerX() + offsetX, bounds.centerY() + offsetY);
        }
    }

    /**
     * Counts the points from start to end inclusive on each side of the pivot; points with y above
     * pivot.y count as top. The curve is pushed 16% of the box width toward a side that leads by
     * more than 3. With 8 points, 7 right and 1 left gives a lead of 6, so offsetX becomes 0.16
     * times the width. When one axis differs by exactly 8 and the other does not, the other axis's
     * shift is dropped.
     */
    private PointF computeOffset(float[] points, int start, int end) {
        float offsetVal = bounds.width() * 0.16f;
        float offsetX = 0;
        float offsetY = 0;

        int left = 0, right = 0, top = 0, bottom = 0;

        for (int i = start; i <= end; ++i) {
            float y = points[i * 2 + 1];
            if (y > pivot.y) {
                top++;
            } else {
                bottom++;
            }

            float x = points[i * 2];
            if (x > pivot.x) {
                right++;
            } else {
                left++;
            }
        }

        if (top > bottom + 3) {
            offsetY = offsetVal;
        } else if (top < bottom - 3) {
            offsetY = -offsetVal;
        }

        if (right > left + 3) {
            offsetX = offsetVal;
        } else if (right < left - 3) {
            offsetX = -offsetVal;
        }

        if (Math.abs(top - bottom) == 8) {
            if (Math.abs(right - left) < 8) {
                offsetX = 0;
            }
        }
        if (Math.abs(top - bottom) < 8) {
            if (Math.abs(right - left) == 8) {
                offsetY = 0;
            }
        }
        return new PointF(offsetX, offsetY);
    }

    /**
     * Each point is a control point, and the midpoint to the next point is the segment end. The
     * path therefore starts on the first point and stops halfway between the last two; start 0 and
     * end 7 make seven segments, all shifted by offset.
     */
    private Path buildPath(PointF offset, float[] points, int start, int end) {
        float offsetX = offset.x;
        float offsetY = offset.y;

        Path path = new Path();

        path.moveTo(points[start * 2] + offsetX, points[start * 2 + 1] + offsetY);

        for (int i = start; i < end; ++i) {
            float centerX = (points[i * 2] + points[i * 2 + 2]) / 2 + offsetX;
            float centerY = (points[i * 2 + 1] + points[i * 2 + 3]) / 2 + offsetY;
            path.quadTo(points[i * 2] + offsetX, points[i * 2 + 1] + offsetY, centerX, centerY);
        }
        return path;
    }

    /**
     * Converts interleaved image-space x,y pairs in place, using the GL view's current
     * image-to-view matrix; glImageRef must be set and still alive.
     */
    private void mapPointsToView(float[] points) {
        Matrix image2view = glImageRef.get().makeImg2ViewMatrix(null);
        image2view.mapPoints(points);
    }

    private void mapRectToView(RectF rectF) {
        Matrix image2view = glImageRef.get().makeImg2ViewMatrix(null);
        image2view.mapRect(rectF);
    }

    /**
     * Indices 0 to 7 and 11 to 18 form the two curves, so the array needs at least 38 values.
     */
    private void setPoints(int[] points) {
        float[] fPoints = new float[points.length];
        for (int i = 0; i < points.length; ++i) {
            fPoints[i] = points[i];
        }

        mapPointsToView(fPoints);

        leftPath = buildPath(computeOffset(fPoints, 0, 7), fPoints, 0, 7);
        rightPath = buildPath(computeOffset(fPoints, 11, 18), fPoints, 11, 18);
    }

    /**
     * Rotates by pitch and negated yaw, then shifts by half the bitmap width times each angle's
     * sine. The translations that follow make the rotation turn about the bitmap's middle and put
     * that middle on center. save and restore keep rotations from piling up across calls.
     */
    private void updateMatrix() {
        camera.save();

        camera.rotate(rotationX, -rotationY, 0);
        double dZ = bitmap.getWidth() / 2.0f;
        float dx = (float) (dZ * Math.sin(Math.toRadians(-rotationY)));
        float dy = (float) (dZ * Math.sin(Math.toRadians(rotationX)));
        camera.translate(dx, dy, 0);
        camera.getMatrix(matrix);

        camera.restore();
        matrix.preTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getWidth() / 2.0f);
        matrix.postTranslate(bitmap.getWidth() / 2.0f, bitmap.getWidth() / 2.0f);

        matrix.postTranslate(center.x - bitmap.getWidth() / 2.0f, center.y - bitmap.getWidth() / 2.0f);

        postInvalidate();
    }

    private boolean hasGlImage() {
        return glImageRef != null && glImageRef.get() != null;
    }

    public void setGlImage(GLImageView glImageView) {
        glImageRef = new WeakReference<>(glImageView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (leftPath != null && rightPath != null) {
            canvas.drawPath(leftPath, paint);
            canvas.drawPath(rightPath, paint);
        }
        // The marker is drawn only while fading or dragging. Alpha is set back to 255 afterwards
        // because the same paint strokes the curves.
        if (bitmap != null) {
            if (animating) {
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, matrix, paint);
                paint.setAlpha(255);
            } else if (dragging) {
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a subscription the listener is told and the event gets View's default handling,
        // so nothing is dragged or forwarded.
        if (!SubscriptionManager.INSTANCE.isSubscribing(getContext())) {
            if (null != mirrorListener) {
                mirrorListener.onLicenseInvalid();
            }
            return super.onTouchEvent(event);
        }
        if (locked) {
            return super.onTouchEvent(event);
        }

        boolean consume = false;

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                consume = event.getPointerCount() == 1;
                onDragMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onDragEnd(event);
                break;
            // This action always comes with at least two pointers, so it ends the drag and leaves
            // multi-finger gestures to the GL view.
            case MotionEvent.ACTION_POINTER_DOWN:
                consume = event.getPointerCount() == 1;
                dragging = consume;
                break;
            case MotionEvent.ACTION_CANCEL:
                onDragEnd(event);
                break;
            default:
                break;
        }

        // Down, up and cancel are forwarded as well; true is returned regardless, so the gesture
        // keeps arriving here.
        if (!consume) {
            if (hasGlImage()) {
                glImageRef.get().onTouchEvent(event);
            }
        }
        return true;
    }

    protected void onDragStart(MotionEvent event) {
        dragging = true;
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Moves the marker by the finger's delta and pulls it back onto the circle of radius around
     * the pivot if it goes past. It then turns each axis offset d into asin(d / H). Since d never
     * exceeds radius, which is H times sin 80°, the square root stays positive and the angles stay
     * within ±80°. For example, with a radius of 330, a dx of 167.6 gives a yaw of 30°.
     */
    protected void onDragMove(MotionEvent event) {
        if (event.getPointerCount() > 1 || !dragging) {
            return;
        }
        center.set(
                center.x + (event.getX() - lastX),
                center.y + (event.getY() - lastY)
        );

        float dist = PointMath.distance(center.x, center.y, pivot.x, pivot.y);
        // This only runs when dist is larger than radius, so dist is never zero in the division.
        if (dist > radius) {
            center.set(
                    pivot.x + (center.x - pivot.x) / dist * radius,
                    pivot.y + (center.y - pivot.y) / dist * radius
            );
        }

        float dx = center.x - pivot.x;
        float dy = center.y - pivot.y;

        float angle = 80;
        //相机到平面的距离
        float H = (float) (radius / Math.sin(Math.toRadians(angle)));

        rotationY = (float) Math.toDegrees(Math.atan(dx / Math.sqrt(H * H - dx * dx)));
        rotationX = (float) Math.toDegrees(Math.atan(dy / Math.sqrt(H * H - dy * dy)));

        updateMatrix();

        lastX = event.getX();
        lastY = event.getY();

        invalidate();
    }

    /**
     * Angles are reported only when a single pointer ends a drag that is still active, so a drag
     * stopped by a second finger is not reported.
     */
    protected void onDragEnd(MotionEvent event) {
        if (mirrorListener != null && event.getPointerCount() == 1 && dragging) {
            mirrorListener.onRotationChanged(rotationY, rotationX);
        }

        dragging = false;
        invalidate();
    }

    public void release() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        ImageUtils.recycleBitmap(bitmap);
    }

    /**
     * Only the first non-null rect and non-empty points are saved for reapply. For a face box 300
     * px wide in view space, the marker is 180 px across and the drag radius is 330 px.
     * updateCenter must run before updateMatrix, which places the bitmap at center.
     */
    public void setup(Rect boundRect, int[] points, float yaw, float pitch) {
        if (initialRect == null && boundRect != null) {
            initialRect = new Rect(boundRect);
        }
        if (initialPoints == null && points != null && points.length > 0) {
            initialPoints = new int[points.length];
            System.arraycopy(points, 0, initialPoints, 0, points.length);
        }

        bounds.set(boundRect);
        mapRectToView(bounds);
        pivot.set(bounds.centerX(), bounds.centerY());
        this.rotationY = yaw;
        this.rotationX = pitch;

        int diameter = (int) (bounds.width() * 0.6f);
        bitmap = RelightHelper.createCircleBitmap(getContext(), diameter);
        radius = (int) (bounds.width() * 1.1f);

        updateCenter();

        if (points != null && points.length > 0) {
            setPoints(points);
        }
        updateMatrix();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Skipped while the fade is already running, so repeated calls do not restart it.
     */
    public void startAnimation() {
        if (fadeAnimator != null && !fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }

    /**
     * Rebuilds from the first face rect and points given to setup while keeping the current
     * angles.
     */
    public void reapply() {
        setup(initialRect, initialPoints, rotationY, rotationX);
        invalidate();
    }
}
