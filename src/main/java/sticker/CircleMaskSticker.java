/*
 * Extends the bitmap sticker with a shape type, a centre point and a fixed radius, drawing a
 * circle marker before the bitmap. It also acts as a touch listener that forwards each down, move
 * and up event to an optional delegate.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.SelneTix.tools.DensityUtils;

public class CircleMaskSticker extends BitmapSticker implements StickerTouchListener {
    private StickerTouchListener touchListener;
    private final float radius;
    private int shapeType;

    private float centerX, centerY;

    public CircleMaskSticker(Drawable drawable, int shape) {
        super(drawable);
        shapeType = shape;
        radius = DensityUtils.dpToPx(10.0F);
    }

    public void setCenterX(float x){
        centerX=x;
    }

    public void setCenterY(float y){
        centerY=y;
    }

    @Override
    public void onTouchDown(FrameLayout v, MotionEvent evt) {
        // Without a delegate set through setTouchListener, the event is dropped.
        if (touchListener != null) {
            touchListener.onTouchDown(v, evt);
        }
    }

    @Override
    public void onTouchMove(FrameLayout v, MotionEvent evt) {
        if (touchListener != null) {
            touchListener.onTouchMove(v, evt);
        }
    }

    @Override
    public void onTouchUp(FrameLayout v, MotionEvent evt) {
        if (touchListener != null) {
            touchListener.onTouchUp(v, evt);
        }
    }


    public void drawShape(Canvas canvas, Paint shapePaint){
        // Shapes 0 to 3 draw the circle; other values draw only the bitmap. The circle uses plain
        // canvas coordinates, because super.draw concatenates the sticker matrix only after it,
        // inside its own save and restore. draw alone never paints the circle.
        if(shapeType == 0 ||
                shapeType == 1 ||
                shapeType == 3 ||
                shapeType == 2){
            canvas.drawCircle(centerX, centerY, radius, shapePaint);
        }

        super.draw(canvas);
    }

    public float getRadius() {
        return radius;
    }

    public int getShape(){
        return shapeType;
    }

    public float getCenterX(){
        return centerX;
    }

    public float getCenterY(){
        return centerY;
    }

    public void setTouchListener(StickerTouchListener listener) {
        touchListener = listener;
    }
}
