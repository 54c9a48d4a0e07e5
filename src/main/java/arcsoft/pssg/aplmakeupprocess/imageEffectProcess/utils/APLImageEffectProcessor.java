/*
 * Applies single image adjustments (contrast, crop, exposure, fade, flip, blur, rotate,
 * saturation, sharpen, temperature, tint) to an Android Bitmap and returns a new bitmap. Most
 * effects share one pattern: build a ColorMatrix or transform Matrix, draw the source through a
 * Paint onto a fresh ARGB_8888 bitmap of the needed size, and return that bitmap. Blur and sharpen
 * instead run a RenderScript intrinsic over input and output Allocations and destroy every
 * RenderScript object before returning. Every method leaves the source bitmap untouched. A null
 * source is returned as is, except flip, which returns null. The single instance is created lazily
 * by sharedInstance.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;

import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

public class APLImageEffectProcessor
{
    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static APLImageEffectProcessor sharedInstance() {
        if (sInstance == null) {
            sInstance = new APLImageEffectProcessor();
        }
        return sInstance;
    }
    
    public Bitmap processContrastEffect(Bitmap mutableBitmap, int value){
        
        if (mutableBitmap != null)
        {
            // Maps value to a gain around 1, and translate keeps mid grey fixed. For value 100:
            // contrast 1.2, translate -25.6, so channel 128 stays 128 (153.6 - 25.6) and 200
            // becomes 214.4.
            float contrast = value / 500.0f+1;
            float translate=(1.0f-contrast)*128.0f;
            
            ColorMatrix changcontrast= new ColorMatrix(new float[]
                    { contrast,0,0,0,translate, 0,contrast,0,0,translate,
                            0,0,contrast,0,translate, 0,0,0,1,0});
            
            
        
            Bitmap sourceBitmap = mutableBitmap;
        
            Bitmap resultImage;
            resultImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        
            Canvas canvas = new Canvas(resultImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
        
            paint.setColorFilter(new ColorMatrixColorFilter(changcontrast));
            int offsetX = 0;
            int offsetY = 0;
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
    
        return mutableBitmap;

    }
    
    /**
     * rect must be non-null, and its width and height must be positive, or createBitmap throws.
     */
    public Bitmap processCropEffect(Bitmap mutableBitmap, Rect  rect){
        
        if (mutableBitmap != null)
        {
            Matrix pMatrix = new Matrix();
            // Shifting by the rect's top-left corner moves that corner to the origin of the
            // output. For rect (10,20,110,70) the output is 100x50 and source pixel (10,20) lands
            // at (0,0). Parts of the rect outside the source stay transparent.
            pMatrix.postTranslate(-rect.left,-rect.top);
        
        
            Bitmap sourceBitmap = mutableBitmap;
    
            Bitmap resultImage;
            resultImage = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            
            Canvas canvas = new Canvas(resultImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
    
            canvas.drawBitmap(sourceBitmap, pMatrix, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
        
        return mutableBitmap;
        
    }
    
    public Bitmap processExposureEffect(Bitmap mutableBitmap, int value){
        
        if (mutableBitmap != null)
        {
            ColorMatrix exposure = new ColorMatrix();
            // value/200 gives the scale offset: value 100 scales each RGB channel by 1.5 and
            // leaves alpha alone.
            float exposurevalue = (float)value/200;
        
            if(value>=0){
                exposure.setScale(1+exposurevalue,1+exposurevalue,1+exposurevalue,1);
            }else
            {
                // Negative values darken at half rate: value -100 gives offset -0.5, halved to
                // -0.25, so the scale is 0.75.
                exposure.setScale(1+exposurevalue/2,1+exposurevalue/2,1+exposurevalue/2,1);
            }
            Bitmap sourceBitmap = mutableBitmap;
    
            Bitmap resultImage;
        resultImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
    
            Canvas canvas = new Canvas(resultImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
    
            paint.setColorFilter(new ColorMatrixColorFilter(exposure));
            int offsetX = 0;
            int offsetY = 0;
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
    
    

    
        return mutableBitmap;
    
    }
    
    public Bitmap processFadeEffect(Bitmap mutableBitmap, int value){
        
        if (mutableBitmap != null)
        {
            // Paint alpha uses 0..255, so value 100 overlays grey at alpha 40 (about 16%). The int
            // cast truncates fractions: value 3 gives 1.2, which becomes 1.
            double alpha = value*0.4;
        
        
            // A solid grey bitmap the size of the source. It is blended over the source drawn
            // underneath, then recycled once drawn because only resultImage is returned.
            Bitmap dstBitmap = APLBGImageRenderHelper.getColorRenderImage(Color.GRAY,new Point(mutableBitmap.getWidth(),mutableBitmap
                    .getHeight()));
    
        
            Bitmap resultImage;
        resultImage = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultImage);
        
            canvas.drawBitmap(mutableBitmap, 0, 0, null);
        
            Paint paint = new Paint();
            paint.setAntiAlias(true);
        
            paint.setAlpha((int) alpha);
        
            canvas.drawBitmap(dstBitmap, 0, 0, paint);
            canvas.save();
            canvas.restore();
            dstBitmap.recycle();
            mutableBitmap = resultImage;
        }
        
        return mutableBitmap;
    
    }
    
    public Bitmap processFlipEffect(Bitmap mutableBitmap, int value){
        
        Bitmap flippedBitmap =null;
        if (mutableBitmap != null)
        {
            int flag =1;
            // Odd values mirror the image horizontally (x scale -1). Even values, including 0,
            // keep scale 1, so flipping twice gives the original orientation.
            if(value % 2!=0){
            flag = -1;
            }
    
            Matrix matrix = new Matrix();
            matrix.postScale(flag,1);
            flippedBitmap = Bitmap.createBitmap(mutableBitmap,0,0,mutableBitmap.getWidth(),mutableBitmap.getHeight(),matrix,false);
        }
        return flippedBitmap;
    
    }
    
    
    public Bitmap processNoiseReductionEffect(Bitmap mutableBitmap, Context context, int value){
        
        if (mutableBitmap != null)
        {
            float radius =(float)value;
            float b = 0.015f;
            // ScriptIntrinsicBlur accepts only radii in (0, 25]. With the 0.015 factor, value must
            // lie in 1..1666: value 100 gives radius 1.5.
            radius = b*radius;
        
            // Same-size new bitmap that serves as the output buffer.
            Bitmap blurredBitmap= Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            
            RenderScript rs = RenderScript.create(context);
            
            ScriptIntrinsicBlur blurscript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Both allocations wrap bitmaps of equal size. The blur reads the source and writes
            // the output buffer, which is then copied back into blurredBitmap.
            Allocation inputAllocation= Allocation.createFromBitmap(rs,mutableBitmap);
            Allocation outputAllocation = Allocation.createFromBitmap(rs, blurredBitmap);
            
            blurscript.setRadius(radius);
            blurscript.setInput(inputAllocation);
            blurscript.forEach(outputAllocation);
        
            outputAllocation.copyTo(blurredBitmap);
            // Destroys every RenderScript resource created here, so each call builds and tears
            // down its own context.
            inputAllocation.destroy();
            outputAllocation.destroy();
            blurscript.destroy();
            rs.destroy();
            mutableBitmap = blurredBitmap;
        
        }
        
        return mutableBitmap;
    
    }
    
    public Bitmap processRotateEffect(Bitmap mutableBitmap, float degrees) {
         
        if (mutableBitmap != null)
        {

            RectF rect = new RectF(0, 0, mutableBitmap.getWidth(), mutableBitmap
                    .getHeight());
            Matrix matrix = new Matrix();
            // Moving the centre to the origin lets the rotation turn about the image centre.
            // mapRect then replaces rect with the rotated bounding box, still centred at the
            // origin.
            matrix.postTranslate(-rect.centerX(), -rect.centerY());
            matrix.postRotate(degrees);
            matrix.mapRect(rect);
            // Shifting by half the bounding box puts the rotated centre in the middle of the
            // result. For a 100x50 image at 90 degrees the box is (-25,-50,25,50), so the result
            // is 50x100 and the shift is (25,50). Corners not covered by the image stay
            // transparent.
            matrix.postTranslate(rect.width() / 2, rect.height() / 2);
    
            Bitmap result = Bitmap.createBitmap((int) rect.width(), (int) rect.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
    
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(mutableBitmap, matrix, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = result;
        }
    
    
        return mutableBitmap;
    }
    
    public Bitmap processSaturationEffect(Bitmap mutableBitmap,int value){
        
        if (mutableBitmap != null)
        {
            ColorMatrix saturation = new ColorMatrix();
            // value -100 gives saturation 0 (greyscale), 0 gives 1 (unchanged), and 100 gives 2
            // (doubled).
            float saturationvalue = (float)value/100+1;
        
            saturation.setSaturation(saturationvalue);
        
            Bitmap sourceBitmap = mutableBitmap;
        
            Bitmap resultImage;
        resultImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        
            Canvas canvas = new Canvas(resultImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
        
            paint.setColorFilter(new ColorMatrixColorFilter(saturation));
            int offsetX = 0;
            int offsetY = 0;
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
        
        return mutableBitmap;
    
    }
    
    
    public Bitmap processSharpenEffect(Bitmap mutableBitmap, Context context,int value){
        
        if (mutableBitmap != null)
        {
            // value 50 gives strength 0.5.
            float strength =(float)value/100;
        
            
            Bitmap sharpenedBitmap= Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            
            RenderScript rs = RenderScript.create(context);
        
            ScriptIntrinsicConvolve3x3 convolution3x3 = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));
            Allocation inputAllocation= Allocation.createFromBitmap(rs,mutableBitmap);
            Allocation outputAllocation = Allocation.createFromBitmap(rs, sharpenedBitmap);
    
            
            
            // Laplacian-style kernel whose coefficients sum to 1 (1 + 4s - 4s), so flat areas keep
            // their colour and only edges are boosted. For strength 0.5 the centre is 3 and each
            // cross neighbour is -0.5.
            convolution3x3.setCoefficients(new float[]{0f, -strength, 0f,
                    -strength,1+strength*4, -strength,
                    0f, -strength, 0f});
            convolution3x3.setInput(inputAllocation);
            convolution3x3.forEach(outputAllocation);
        
            ////将输出数据保存到输出数组blurredBitmap
            outputAllocation.copyTo(sharpenedBitmap);
            inputAllocation.destroy();
            outputAllocation.destroy();
            convolution3x3.destroy();
            rs.destroy();
            mutableBitmap = sharpenedBitmap;
        
        }
        
        return mutableBitmap;
        
    }
    
    public Bitmap processTemperatureEffect(Bitmap mutableBitmap,int value){
        
        if (mutableBitmap != null)
        {
            float temperaturejudge = (float)value;
            // Warm and cool use different factors. Positive value: red = 0.2*value. Negative
            // value: red = 0.5*value, which is negative.
            float redcolor = value>0?0.2f:0.5f;
    
            float red = temperaturejudge*redcolor;
            float bluecolor=(float) value;
            // Blue gets an offset only when cooling. -0.5*value is positive for negative value.
            float blue = value>0?0:-redcolor*bluecolor;
    
    
    
            // Offsets are in 0..255 channel units. value 50 adds 15 to red and 10 to green. value
            // -50 leaves red, adds 25 to green and adds 25 to blue, because the green offset uses
            // abs(red).
            float[] array= { 1, 0f, 0, 0f, value>0?1.5f*red:0
                    ,    0f, 1, 0, 0f,Math.abs(red)
                    ,        0f, 0f, 1f, 0f, blue,
                    0, 0, 0, 1, 0 };
    
    
            ColorMatrix ChangeTemperature= new ColorMatrix(array);
            Bitmap sourceBitmap = mutableBitmap;
    
            Bitmap resultImage;
        resultImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
    
            Canvas canvas = new Canvas(resultImage);
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(ChangeTemperature));
            int offsetX = 0;
            int offsetY = 0;
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
        
        return mutableBitmap;
    
    }
    
    
    
    
    public Bitmap processTintEffect(Bitmap mutableBitmap, int value){
        
        if (mutableBitmap != null)
        {
            ColorMatrix changetint= new ColorMatrix();
            // value/10 is the angle in degrees. value 300 rotates 30 degrees about the red axis
            // (0), then the green (1), then the blue (2), each composed after the previous with
            // postConcat.
            float hue = (float)value/10;
            changetint.setRotate(0,hue);
            ColorMatrix axisRotate = new ColorMatrix();
            axisRotate.setRotate(1,hue);
            changetint.postConcat(axisRotate);
            axisRotate.setRotate(2,hue);
            changetint.postConcat(axisRotate);
        
            
        
            Bitmap sourceBitmap = mutableBitmap;
        
            Bitmap resultImage;
        resultImage = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        
            Canvas canvas = new Canvas(resultImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
        
            paint.setColorFilter(new ColorMatrixColorFilter(changetint));
            int offsetX = 0;
            int offsetY = 0;
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, paint);
            canvas.save();
            canvas.restore();
            mutableBitmap = resultImage;
        }
        return mutableBitmap;

    }
    
  
    
    
    
    
    
    /**
     * Package-private, so outside code reaches the processor through sharedInstance.
     */
    APLImageEffectProcessor() {
    }
    

    private static APLImageEffectProcessor sInstance;
}
