/*
 * Bitmap compositing helpers for background replacement. They fill solid colours, layer a
 * foreground over a background through a matrix or a stretched fit at a 0–255 alpha, cut
 * foregrounds with masks through Porter-Duff DST_IN and DST_OUT, and build blurred brush-stroke
 * masks from adjustment points. Most public methods return a newly allocated bitmap that the
 * caller must recycle; the resizeMattingMask overloads can hand back their input, and
 * processImageForegroundMask returns null for null input. The brush path runs
 * createFilterMaskImage, then createMaskWithAdjustParam, then blurImage. blurImage and
 * processImageForegroundMask work at the reduced size from APLBGRenderHelper.getResizeScale.
 */
package arcsoft.pssg.aplmakeupprocess.background.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.background.adjust.APLBGTextureAdjustOperationParam;

import java.util.ArrayList;

import app.graphics.PathBuilder;

public class APLBGImageRenderHelper {

    /**
     * Returns an imageSize bitmap filled entirely with color, alpha included.
     */
    public static Bitmap getColorRenderImage(int color, Point imageSize) {

        Bitmap backgroundBitmap = Bitmap.createBitmap(imageSize.x, imageSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawColor(color);
        canvas.save();
        canvas.restore();

        return backgroundBitmap;
    }

    public static Bitmap processBackgruondRender(Bitmap aBackgroundImage, Bitmap aForegroundImage, Matrix aForegroundMatrix) {
        return processBackgruondRender(aBackgroundImage, aForegroundImage, aForegroundMatrix, 255);
    }

    /**
     * The result takes the background's size. The foreground, if given, is placed through
     * aForegroundMatrix at alpha transparency (0–255), so any part mapped outside the background
     * is clipped. The three-argument overload passes 255, fully opaque.
     */
    public static Bitmap processBackgruondRender(Bitmap aBackgroundImage, Bitmap aForegroundImage, Matrix aForegroundMatrix, int transparency) {

        Bitmap resultBitmap = Bitmap.createBitmap(aBackgroundImage.getWidth(),
                aBackgroundImage.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvasRender = new Canvas(resultBitmap);
        canvasRender.drawBitmap(aBackgroundImage, 0, 0, null);

        if (null != aForegroundImage) {
            Paint foreImagePaint = new Paint();
            foreImagePaint.setAntiAlias(true);
            foreImagePaint.setAlpha(transparency);
            canvasRender.drawBitmap(aForegroundImage, aForegroundMatrix, foreImagePaint);
        }
        canvasRender.save();
        canvasRender.restore();
        return  resultBitmap;
    }

    /**
     * The result takes the foreground's size and the background is stretched to fill it, so a
     * 512x512 background under a 1024x768 foreground is scaled unevenly to 1024x768. The
     * foreground is then drawn on top at alpha transparency. aForegroundImage must be non-null; a
     * null background leaves transparent pixels under it.
     */
    public static Bitmap processBackgroundRenderWithAlpha(Bitmap aBackgroundImage, Bitmap aForegroundImage, int transparency) {
        Bitmap resultBitmap = Bitmap.createBitmap(aForegroundImage.getWidth(),
                aForegroundImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasRender = new Canvas(resultBitmap);

        if (null != aBackgroundImage) {
            canvasRender.drawBitmap(aBackgroundImage, new Rect(0, 0 ,aBackgroundImage.getWidth(), aBackgroundImage.getHeight()),
                    new Rect(0, 0 ,aForegroundImage.getWidth(), aForegroundImage.getHeight()) ,null);
        }

        Paint foreImagePaint = new Paint();
        foreImagePaint.setAntiAlias(true);
        foreImagePaint.setAlpha(transparency);
        canvasRender.drawBitmap(aForegroundImage, 0, 0, foreImagePaint);
        canvasRender.save();
        canvasRender.restore();
        return  resultBitmap;
    }

    /**
     * Convenience form that always applies the mask and draws no reference image.
     */
    public static Bitmap processForegroundImage(Bitmap foreImage,
                                               Rect foreImageRenderRect, Bitmap foregroundMaskImage,
                                               Point renderImageSize) {
        return processForegroundImage(foreImage, foreImageRenderRect, foregroundMaskImage, renderImageSize, true, null);
    }

    private static Path createBezierPath( APLBGTextureAdjustOperationParam aAdjustParam, Point anImageSize) {

        ArrayList<Point> points = aAdjustParam.getPoints();

        return PathBuilder.createSmoothPath(points);

    }


    /**
     * Returns (0,0) for a null or single-point list. It clamps t below 0 to the first point and t
     * at or above 1 to the last. Otherwise each point i is weighted by (1-t)^(n-i)·t^i, and
     * interior terms are also multiplied by n; for three points at t=0.5 the weights are 0.25, 0.5
     * and 0.25. Coordinates are truncated to int.
     */
    private static Point getOrderBezierFunction(float t, ArrayList<Point> pointsList){
        if(pointsList == null || pointsList.size()<2){
            return new Point(0,0);
        }
        if(t < 0){
            return  pointsList.get(0);
        }
        if (t>=1f){
            return  pointsList.get(pointsList.size() - 1 );
        }
        int n = pointsList.size()-1;
        double resultX = 0;
        double resultY = 0;
        for (int i = 0; i<= n; i++)
        {
            double iw = Math.pow(1-t, n-i)*Math.pow(t,i);
            double termX = (double) pointsList.get(i).x* iw;
            double termY = (double) pointsList.get(i).y*iw;

            if(i !=0&& i !=n){
                termX = termX* n;
                termY = termY* n;
            }
            resultX = resultX + termX;
            resultY = resultY + termY;
        }
        return new Point((int) resultX,(int) resultY);
    }

    /**
     * Starts from aMaskImage drawn unscaled at the top-left of an anImageSize canvas, then strokes
     * the adjustment path, blurs it and applies it. With the eraser pen the blurred stroke is
     * drawn over the mask, adding coverage. With any other pen, DST_OUT removes mask alpha
     * wherever the stroke is opaque. aAdjustParam must be non-null.
     */
    public static Bitmap createFilterMaskImage(Context context, APLBGTextureAdjustOperationParam aAdjustParam, Bitmap aMaskImage, Point anImageSize){
        Bitmap resultBitmap = Bitmap.createBitmap(anImageSize.x,
                anImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        if(null != aMaskImage ) {
            resultCanvas.drawBitmap(aMaskImage, 0, 0,null);
        }
        Bitmap effectFilterMask = createMaskWithAdjustParam(aAdjustParam, anImageSize);
        // Radius 20 becomes 4 inside blurImage. The blur runs on a copy downscaled to at most 512
        // px on its long side, and the stretch back to anImageSize below softens the edge further.
        Bitmap bgMask = blurImage(context, effectFilterMask, 20, true);
        if (null != effectFilterMask) {
            effectFilterMask.recycle();
            effectFilterMask = null;
        }

        if (aAdjustParam.getPenType() == APLBackgroundProcessPublic.APLBGPenType.APLBGPenTypeEraser) {
            Paint drawMaskPaint = new Paint();
            drawMaskPaint.setAntiAlias(true);
            resultCanvas.drawBitmap(bgMask, new Rect(0, 0, bgMask.getWidth(), bgMask.getHeight()),
                     new Rect(0, 0, anImageSize.x, anImageSize.y), drawMaskPaint);
        } else {
            Paint drawMaskPaint = new Paint();
            drawMaskPaint.setAntiAlias(true);
            drawMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(bgMask, new Rect(0, 0, bgMask.getWidth(), bgMask.getHeight()),
                     new Rect(0, 0, anImageSize.x, anImageSize.y), drawMaskPaint);
        }
        if (null != bgMask) {
            bgMask.recycle();
            bgMask = null;
        }
        resultCanvas.save();
        resultCanvas.restore();
        return resultBitmap;
    }

    /**
     * Stroke width grows with the square of the short side and linearly with the pen scale in
     * percent. For a 520x800 image, 520/20·520/130 = 104 px at pen scale 100, or 52 px at 50. The
     * white round-capped stroke is drawn on a transparent canvas, so only its alpha carries the
     * mask.
     */
    private static Bitmap createMaskWithAdjustParam(APLBGTextureAdjustOperationParam aAdjustParam, Point anImageSize) {

        float minSide = Math.min(anImageSize.x,anImageSize.y);
        float radius = 1.0f * minSide / 20f * minSide / 130f;
        float scale = aAdjustParam.getPenScale()/100f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeWidth(scale * radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Path maskPath = createBezierPath(aAdjustParam, anImageSize);

        Bitmap maskBitmap = Bitmap.createBitmap(anImageSize.x, anImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawPath(maskPath, paint);
        maskCanvas.save();
        maskCanvas.restore();

        return maskBitmap;
    }


    /**
     * When toScale is set, the source is first shrunk so its long side is at most 512, e.g.
     * 2048x1536 becomes 512x384. The blurred result stays at that reduced size and callers stretch
     * it back. The RenderScript context, script and allocations are created and destroyed on every
     * call.
     */
    public static Bitmap blurImage(Context context, Bitmap srcBitmap, float aBlurRadius, boolean toScale) {

        float scale = 1;
        if (toScale) {
            Point imageSize = new Point(srcBitmap.getWidth(), srcBitmap.getHeight());
            scale = APLBGRenderHelper.getResizeScale(imageSize);
        }
        int scaleWidth = Math.round(srcBitmap.getWidth() * scale);
        int scaleHeight = Math.round(srcBitmap.getHeight() * scale);


        Bitmap srcScaleBitmap = Bitmap.createScaledBitmap(srcBitmap, scaleWidth, scaleHeight, false);
        Bitmap blurBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(context);

        //Bitmap translation to Allocation objects
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, srcScaleBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurBitmap);

        //Setting blur level, 0 - 25
        blurScript.setRadius(aBlurRadius/5f);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);
        tmpOut.copyTo(blurBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        // The scaled copy is recycled only when it is a distinct bitmap, so the caller's srcBitmap
        // is never recycled here.
        if(srcBitmap != srcScaleBitmap){
            srcScaleBitmap.recycle();
            srcScaleBitmap=null;
        }

        return blurBitmap;
    }

    /**
     * Builds an inverted mask at the reduced size from getResizeScale. DST_OUT removes alpha from
     * a white canvas wherever the foreground is opaque, leaving opaque white where the foreground
     * is transparent.
     */
    public static Bitmap processImageForegroundMask(Bitmap aForegroundImage) {

        Bitmap resultMask = null;

        if (null != aForegroundImage) {

            Point imageSize = new Point(aForegroundImage.getWidth(), aForegroundImage.getHeight());
            float scale = APLBGRenderHelper.getResizeScale(imageSize);
            int scaleWidth = Math.round(aForegroundImage.getWidth() * scale);
            int scaleHeight = Math.round(aForegroundImage.getHeight() * scale);

            Bitmap maskBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(maskBitmap);
            canvasMask.drawColor(Color.WHITE);

            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                    android.graphics.PorterDuff.Mode.DST_OUT));
            canvasMask.drawBitmap(aForegroundImage, new Rect(0, 0, aForegroundImage.getWidth(), aForegroundImage.getHeight()), new Rect(0, 0, scaleWidth, scaleHeight), maskPaint);
            canvasMask.save();
            canvasMask.restore();

            resultMask = maskBitmap;
        } else {
            resultMask = aForegroundImage;
        }

        return  resultMask;
    }

    /**
     * Stretches the mask to aRenderImageSize, then applies it with DST_IN over a white canvas. The
     * result is white pixels carrying the mask's alpha, whatever colour the mask had. The
     * temporary resized copy is recycled before returning.
     */
    public static Bitmap processForegroundRenderMask(Bitmap aForegroundMask, Point aRenderImageSize) {
        Bitmap resizeForegroundMask = resizeMattingMask(aForegroundMask, aRenderImageSize);

        Bitmap resultMask = Bitmap.createBitmap(aRenderImageSize.x,
                aRenderImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvasMask = new Canvas(resultMask);
        canvasMask.drawColor(Color.WHITE);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.DST_IN));
        canvasMask.drawBitmap(resizeForegroundMask, 0, 0, maskPaint);
        canvasMask.save();
        canvasMask.restore();

        resizeForegroundMask.recycle();
        resizeForegroundMask = null;
        return  resultMask;
    }

    /**
     * Draws aRefImage stretched into aForegroundRenderRect, then the foreground unscaled at the
     * origin. When isProcessRender is set, it then multiplies the alpha inside the rect by the
     * mask's alpha (DST_IN), so only masked pixels of both layers remain there. The result is
     * sized to anImageSize regardless of the input sizes.
     */
    public static Bitmap processForegroundImage(Bitmap aForegroundImage, Rect aForegroundRenderRect, Bitmap aForegroundMask, Point anImageSize, boolean isProcessRender, Bitmap aRefImage) {
        Bitmap resultBitmap = Bitmap.createBitmap(anImageSize.x,
                anImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas inputCanvasRender = new Canvas(resultBitmap);

        if (null != aRefImage) {
            inputCanvasRender.drawBitmap(aRefImage, new Rect(0, 0 ,aRefImage.getWidth(), aRefImage.getHeight()),
                    aForegroundRenderRect, null);
        }

        if (null != aForegroundImage) {
            inputCanvasRender.drawBitmap(aForegroundImage, 0, 0, null);
        }

        if (isProcessRender && null != aForegroundMask) {
            Paint foreImagePaint = new Paint();
            foreImagePaint.setAntiAlias(true);
            foreImagePaint.setXfermode(new android.graphics.PorterDuffXfermode(
                    android.graphics.PorterDuff.Mode.DST_IN));
            inputCanvasRender.drawBitmap(aForegroundMask, new Rect(0, 0 ,aForegroundMask.getWidth(), aForegroundMask.getHeight()),
                            aForegroundRenderRect, foreImagePaint);
        }
        inputCanvasRender.save();
        inputCanvasRender.restore();

        return  resultBitmap;
    }

    /**
     * Like processForegroundImage, but the foreground is stretched into the rect and the mask is
     * applied with DST_OUT, removing pixels where the mask is opaque instead of keeping them.
     */
    public static Bitmap processFeatherForegroundImage(Bitmap aForegroundImage, Rect aForegroundRenderRect, Bitmap aForegroundMask, Point anImageSize) {
        Bitmap resultBitmap = Bitmap.createBitmap(anImageSize.x,
                anImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas inputCanvasRender = new Canvas(resultBitmap);


        if (null != aForegroundImage) {
            inputCanvasRender.drawBitmap(aForegroundImage, new Rect(0, 0 ,aForegroundImage.getWidth(), aForegroundImage.getHeight()),
                    aForegroundRenderRect, null);
        }

        if (null != aForegroundMask) {
            Paint foreImagePaint = new Paint();
            foreImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            inputCanvasRender.drawBitmap(aForegroundMask, new Rect(0, 0 ,aForegroundMask.getWidth(), aForegroundMask.getHeight()),
                            aForegroundRenderRect, foreImagePaint);
        }
        inputCanvasRender.save();
        inputCanvasRender.restore();

        return  resultBitmap;
    }

    /**
     * Fills anImageSize with the colour and draws the background unscaled at the origin over it.
     * The colour shows through wherever the background is transparent or smaller than the canvas.
     */
    public static Bitmap processMattingRender(Point anImageSize, int anBackgroundColor, Bitmap aBackgroundImage) {

        Bitmap resultBitmap = Bitmap.createBitmap(anImageSize.x,
                anImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvasRender = new Canvas(resultBitmap);
        canvasRender.drawColor(anBackgroundColor);

        if (null != aBackgroundImage) {
            canvasRender.drawBitmap(aBackgroundImage, 0, 0, null);
        }

        canvasRender.save();
        canvasRender.restore();

        return  resultBitmap;
    }

    /**
     * Returns the input itself when it is null or either target dimension is 0, so callers cannot
     * assume they own a fresh bitmap. Otherwise it stretches the mask into a new ARGB_8888 bitmap
     * of the target size.
     */
    public static Bitmap resizeMattingMask(Bitmap aForegroundMask, Point aRenderImageSize) {

        Bitmap resultMask = aForegroundMask;
        if (null != aForegroundMask && 0 != aRenderImageSize.x && 0 != aRenderImageSize.y) {
            resultMask = Bitmap.createBitmap(aRenderImageSize.x,
                    aRenderImageSize.y, Bitmap.Config.ARGB_8888);
            Canvas canvasMask = new Canvas(resultMask);

            canvasMask.drawBitmap(aForegroundMask, new Rect(0, 0, aForegroundMask.getWidth(), aForegroundMask.getHeight()), new Rect(0, 0, aRenderImageSize.x, aRenderImageSize.y), null);
            canvasMask.save();
            canvasMask.restore();
        }
        return  resultMask;
    }

    /**
     * Same as the overload above, but the resized mask is allocated with config, e.g. ALPHA_8 for
     * a single-channel mask.
     */
    public static Bitmap resizeMattingMask(Bitmap aForegroundMask, Point aRenderImageSize, Bitmap.Config config) {

        Bitmap resultMask = aForegroundMask;
        if (null != aForegroundMask && 0 != aRenderImageSize.x && 0 != aRenderImageSize.y) {
            resultMask = Bitmap.createBitmap(aRenderImageSize.x,
                    aRenderImageSize.y, config);
            Canvas canvasMask = new Canvas(resultMask);

            canvasMask.drawBitmap(aForegroundMask, new Rect(0, 0, aForegroundMask.getWidth(), aForegroundMask.getHeight()), new Rect(0, 0, aRenderImageSize.x, aRenderImageSize.y), null);
            canvasMask.save();
            canvasMask.restore();
        }
        return  resultMask;
    }

}
