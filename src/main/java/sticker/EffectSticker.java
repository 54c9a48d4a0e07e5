/*
 * Sticker that keeps the source bitmap and builds a processed copy by chaining effects: a glow
 * border sized from size, then an optional shadow, reflection and foreground extraction. Each step
 * replaces and recycles the previous intermediate. configure and the setters only store
 * parameters, so rebuildBitmap must run afterwards before drawing changes. Once a processed bitmap
 * exists, draw uses cropBounds, which rebuildBitmap places around the processed output;
 * hit-testing always uses cropBounds instead of the source bounds.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.bitmap.effect.BitmapEffects;

import app.image.ImageUtils;

public class EffectSticker extends Sticker {
    private final Bitmap bitmap;

    private Bitmap processedBitmap;
    private Drawable drawable;
    protected Rect bounds;
    private Paint paint;

    private Rect cropBounds;
    /**
     * cropX starts at 0 and cropY at -1 until configure or the setters replace them; both go
     * straight to addGlowBorder.
     */
    private int cropX, cropY = -1;

    /**
     * Scratch buffer of four corner x,y pairs reused by every containsPoint call.
     */
    private final float[] cropCornerPoints;
    public EffectSticker(Drawable drawable) {
        this.drawable = drawable;

        bitmap = ((BitmapDrawable) drawable).getBitmap();

        bounds = new Rect(0, 0, getWidth(), getHeight());
        cropBounds = new Rect(0,0,getWidth(),getHeight());
        cropCornerPoints= new float[8];

        initPaint();
    }

    private void initPaint(){
        alpha = 255;
        paint = new Paint();
    }

    /**
     * outlineColor defaults to black; the other effect parameters start at 0, which skips the
     * shadow, reflection and foreground steps in rebuildBitmap.
     */
    private int featherY, featherRadius, innerX, innerY, outlineColor = Color.BLACK, outlineWidth;
    private int rotation, filterLevel = 0;
    private int size;

    public void setFeatherY(int featherY) {
        this.featherY = featherY;
    }
    public void setFeatherRadius(int featherRadius) {
        this.featherRadius = featherRadius;
    }
    public void setInnerX(int innerX) {
        this.innerX = innerX;
    }
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }
    public void setRotation(int rot) {
        this.rotation = rot;
    }
    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
    public void setInnerY(int innerY) {
        this.innerY = innerY;
    }
    /**
     * Stores every effect parameter at once without rebuilding; call rebuildBitmap to apply them.
     */
    public void configure(int size, int cropX, int cropY, int featherRadius, int featherY, int innerX, int outlineWidth,
                          int rotation, int innerY, int outlineColor, int filterLevel) {
        this.rotation = rotation;
        this.outlineWidth = outlineWidth;
        this.innerX = innerX;
        this.innerY = innerY;
        this.outlineColor = outlineColor;
        this.featherY = featherY;
        this.featherRadius = featherRadius;
        this.size = size;
        this.cropX = cropX;
        this.cropY = cropY;
        this.filterLevel = filterLevel;
    }

    @Override
    public boolean containsPoint(float[] point) {
        Matrix tempMatrix=new Matrix();
        tempMatrix.setRotate(-getRotation());
        fillCropCorners(cropCornerPoints);
        mapPoints(this.dstPoints,this.cropCornerPoints);
        tempMatrix.mapPoints(this.mappedPoints,this.dstPoints);
        tempMatrix.mapPoints(this.mappedPoint,point);
        BitmapEffects.computeBounds(this.mappedBounds,this.mappedPoints);
        return this.mappedBounds.contains(this.mappedPoint[0],this.mappedPoint[1]);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        // The processed bitmap wins while it is alive; otherwise the source is drawn into its
        // original bounds.
        if(processedBitmap != null && !processedBitmap.isRecycled()){
            canvas.drawBitmap(processedBitmap, null, cropBounds, paint);
        }else{
            if(bitmap != null && !bitmap.isRecycled()){
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return (drawable != null)?(drawable.getIntrinsicHeight()):(0);
    }

    @Override
    public int getWidth() {
        return (drawable != null)?(drawable.getIntrinsicWidth()):(0);
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }

        ImageUtils.recycleBitmap(bitmap);

        ImageUtils.recycleBitmap(processedBitmap);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void rebuildBitmap(){
        // Recycles the previous result first, so each rebuild starts again from the untouched
        // source bitmap.
        ImageUtils.recycleBitmap(processedBitmap);

        // Integer halving: size 30 gives glowSize 15, and size 1 gives 0.
        int glowSize = size * 50 / 100;
        processedBitmap = BitmapEffects.addGlowBorder(bitmap, glowSize, cropX, cropY);

        // Both a positive width and a nonzero colour are needed; colour 0, fully transparent,
        // skips the shadow.
        if(outlineWidth > 0 && outlineColor != 0){
            Bitmap bb = BitmapEffects.createShadow(processedBitmap, outlineWidth, innerX, rotation, innerY, outlineColor);
            ImageUtils.recycleBitmap(processedBitmap);
            processedBitmap = bb;
        }

        int finalPadding = glowSize*2;

        if(featherRadius > 0){
            // The reflection offset subtracts twice the glow size, plus 40 more at rotation 90.
            // With glowSize 15 and featherY 100 it is 70, or 30 when rotation is 90.
            Bitmap fBitmap = BitmapEffects.createReflection(processedBitmap, featherRadius, featherY-((rotation == 90)?(finalPadding + 40):(finalPadding)));
            ImageUtils.recycleBitmap(processedBitmap);
            processedBitmap = fBitmap;
        }

        if(filterLevel > 0){
            Bitmap fBitmap = BitmapEffects.extractForeground(processedBitmap, filterLevel);
            ImageUtils.recycleBitmap(processedBitmap);
            processedBitmap = fBitmap;
        }

        // Shifts the processed output up and left by glowSize: glowSize 15 and a 130x80 result
        // give (-15,-15) to (115,65).
        cropBounds.set(-glowSize,-glowSize,processedBitmap.getWidth()-glowSize,processedBitmap.getHeight()-glowSize);
    }

    public void setCropX(int x) {
        this.cropX = x;
    }

    public void setCropY(int y) {
        this.cropY = y;
    }

    public void setSize(int si) {
        this.size = si;
    }

    public void setFilterLevel(int filterLevel) {
        this.filterLevel = filterLevel;
    }

    /**
     * Same corner order as Sticker.computeCorners without flips: top-left, top-right, bottom-left,
     * bottom-right.
     */
    private void fillCropCorners(float[] corners) {
        corners[0]=this.cropBounds.left;
        corners[1]=this.cropBounds.top;
        corners[2]=this.cropBounds.right;
        corners[3]=this.cropBounds.top;
        corners[4]=this.cropBounds.left;
        corners[5]=this.cropBounds.bottom;
        corners[6]=this.cropBounds.right;
        corners[7]=this.cropBounds.bottom;
    }
}
