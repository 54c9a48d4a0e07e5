/*
 * Static Android bitmap helpers that decode images from assets, files or content URIs, correct
 * them by EXIF orientation, scale, crop, mask, blur and composite them, and write them out as JPEG
 * or PNG. Decoding methods chain: decodeUri resolves a path, decodeOrientedFile decodes in sRGB
 * and applies an orientation matrix, and the scaled variants hand that result to the fit or exact
 * resizers. Most transforms draw into a fresh canvas and leave their input alone.
 * decodeOrientedFile, decodeFileScaledOriented, resizeExact, scaleBitmapToFit and transformBitmap
 * recycle the bitmap they were working on once a distinct one exists, so callers must drop any
 * source they passed in. Track masks are built by turning the track's points into a smoothed
 * quadratic path and painting it white.
 */
package app.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import com.SelneTix.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so every method works solely on the bitmaps, paths and
 * files passed to it.
 */
public class BitmapUtil {
    
    /**
     * 读取assets下的图片
     */
    public static Bitmap loadAssetBitmap (Context context,final String path)
    {
        // The path is relative to the assets root, as AssetManager.open expects.
        final AssetManager mAssets = context.getResources().getAssets();
        
        Bitmap bitmap = null;
        
        try {
            
            
            final InputStream open = mAssets.open(path);
            // decodeStream returns null for data it can't decode, so the result may be null
            // without any exception; an IOException from open is logged and also yields null.
            bitmap = BitmapFactory.decodeStream(open);
            open.close();
            
            
        } catch (IOException e) {
            Logger.logError("BitmapUtil","getBitmapFromAssetsFile e=" + e.getMessage());
        }
        
        return bitmap;
    }
    
    
    
    /**
     * 读取sd卡图片，并处理图片旋转角度
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap decodeUri(Context context,Uri uri)
    {
        // The URI is first resolved to a file path so the EXIF orientation can be read from the
        // file itself.
        return decodeOrientedFile(ImageUtils.getPathFromUri(context, uri));
    }
    
    /**
     * 读取图片，并处理旋转角度
     * @param path
     * @return
     */
    public static Bitmap decodeOrientedFile(String path)
    {
        // Decoding happens before the orientation lookup; for normal or undefined orientation the
        // decoded bitmap is returned as is, with no copy.
        Bitmap src = decodeFileSrgb(path);
        
        int degress = ImageUtils.getImageOrientation(path);
        
        if(degress == ExifInterface.ORIENTATION_UNDEFINED || degress == ExifInterface.ORIENTATION_NORMAL)
        {
            return src;
        }
        
        Bitmap target = src;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Matrix matrix = new Matrix();
        // Each case builds the matrix for one EXIF orientation. The combined cases rotate first
        // and then mirror on x; for example FLIP_VERTICAL is a 180° turn, equal to scaling by
        // (-1,-1), followed by (-1,1), which leaves a net scale of (1,-1).
        switch(degress)
        {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                //水平翻转
                matrix.setScale(-1, 1);
                break;    
            case ExifInterface.ORIENTATION_ROTATE_180:
                //旋转180度角
                matrix.setRotate(180.0f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                //垂直翻转
                matrix.setRotate(180.0f);
                matrix.postScale(-1, 1);
                break;
            // Like the 90° and 270° cases, TRANSPOSE and TRANSVERSE swap width and height in the
            // result because a quarter turn is part of the matrix.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0f);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                //旋转90度角
                matrix.setRotate(90.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                //旋转270度角
                matrix.setRotate(-90.0f);
                break;
            default:
                break;
        }
        
        // createBitmap maps the whole source through the matrix and sizes the result to the
        // transformed bounds, so the negative coordinates produced by flips and rotations are
        // shifted back into view; filtering is off.
        target = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false);
        
        // The decoded source is owned by this method, so it is recycled once a distinct bitmap
        // holds the turned pixels.
        if(!src.isRecycled() && target != src)
        {
            src.recycle();
        }
        
        return target;
    }
    
    public static Bitmap createArgbBitmap(int width, int height)
    {
        return Bitmap.createBitmap(width, height, Config.ARGB_8888);
    }
    
    public static Bitmap createAlpha8Bitmap(int width, int height)
    {
        return Bitmap.createBitmap(width, height, Config.ALPHA_8);
    }
    
    /**
     * 读取图片
     * @param path
     * @return
     */
    public static Bitmap decodeFileSrgb(String path)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        
        // ARGB_8888 in the sRGB color space is requested so images with other color profiles are
        // converted into one consistent space; decodeFile returns null if the file can't be
        // decoded.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        opt.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        
        return bitmap;
    }
    
    public static Bitmap decodeFileScaledOriented(String path,int width, int height)
    {
        // Decodes at full size with default options, unlike decodeFileSrgb, and takes the rotation
        // from readPictureDegree instead of the EXIF orientation switch.
        Bitmap src = BitmapFactory.decodeFile(path);
        int degrees = ImageUtils.readPictureDegree(path);
        
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        // One uniform factor fits the whole image inside width by height; 4000x3000 into 1000x1000
        // gives min(0.25, 0.333) = 0.25, so 1000x750. The rotation is posted after the scale, so
        // for 90 or 270 degrees the output becomes 750x1000.
        float scaleX = width * 1.0f / srcWidth;
        float scaleY = height * 1.0f / srcHeight;
        float scale = Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
	    matrix.preScale(scale, scale);
	    
	    if (degrees != 0)
        {
            matrix.postRotate(degrees);
        }
        
        Bitmap target = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false);
        if(!src.isRecycled() && target != src)
        {
            src.recycle();
        }
        return target;
    }
    
    public static Bitmap decodeOrientedScaled(String path, int desWidth ,int desHeight)
    {
        // Orientation is fixed before fitting, so the box is compared with the displayed width and
        // height; scaleBitmapToFit then recycles the oriented full-size bitmap.
        Bitmap src = decodeOrientedFile(path);
        return scaleBitmapToFit(src, desWidth, desHeight);
    }
    
    
    public static Bitmap decodeFileScaled(String path, int width, int height)
    {
        // Decodes at full size and stretches to exactly width by height, ignoring orientation.
        Bitmap src = BitmapFactory.decodeFile(path);
        return resizeExact(src, width, height);
    }
    
    
    /**
     * 按照指定宽高缩放，原图可能会拉伸（宽高比发生改变）
     * @param src
     * @param desWidth
     * @param desHeight
     * @return
     */
    public static Bitmap resizeExact(Bitmap src, int desWidth ,int desHeight)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        //获取图片的宽和高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        //创建操作图片用的矩阵对象
        Matrix matrix = new Matrix();
        
        //缩放图片动作
        float scaleX = (desWidth * (float)1)/ srcWidth;
        float scaleY = (desHeight * (float)1)/ srcHeight;
        matrix.postScale(scaleX, scaleY);
        
        // 缩放，不对称
        Bitmap target = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight,
                matrix, false);
        
        // src passes into this method's ownership: it is recycled whenever a new bitmap was
        // produced, so callers must not reuse it.
        if(!src.isRecycled() && target != src)
        {
            src.recycle();
        }
        
        return target;
    }
    
    
    public static boolean hasVisiblePixels(Bitmap src)
    {
        // A null or recycled bitmap returns true rather than false.
        if(src == null || src.isRecycled())
        {
            return true;
        }
        
        // The check runs on a downsampled alpha-only copy, a tenth of each side, capped at 100 and
        // at least 1. For 500x300 that is 50x30; for 2000x40 it is 100x4.
        int resizeWidth = Math.max(1, Math.min(100, src.getWidth() / 10));
        int resizeHeight = Math.max(1, Math.min(100, src.getHeight()/ 10));
        Bitmap srcAlpha8 = BitmapUtil.resizeToAlpha8(src, resizeWidth, resizeHeight);
        
        int width = srcAlpha8.getWidth();
        int height = srcAlpha8.getHeight();
        int[] pixels = new int[width * height];
        srcAlpha8.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean foundVisiblePixel = false;
        for(int i = 0; i < pixels.length; ++i)
        {
            int alpha = Color.alpha(pixels[i]);
            // A pixel counts as visible at alpha 128 or more, and the scan stops at the first one
            // found.
            if(alpha >= 128)
            {
                foundVisiblePixel = true;
                break;
            }
        }
        
        ImageUtils.recycleBitmap(srcAlpha8);
        
        return foundVisiblePixel;
    }
    
    /**
     * 按原宽高比缩放图片以适应指定宽高，并回收原图
     * @param src
     * @param desWidth
     * @param desHeight
     * @return
     */
    public static Bitmap scaleBitmapToFit(Bitmap src, int desWidth ,int desHeight)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        // Uniform fit factor; 4000x3000 into 1000x1000 uses min(0.25, 0.333) = 0.25, giving
        // 1000x750. The factor can exceed 1, so small images are enlarged.
        float scaleX = desWidth * 1.0f / srcWidth;
        float scaleY = desHeight * 1.0f / srcHeight;
        float scale = Math.min(scaleX, scaleY);
        
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        
        Bitmap target = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, false);
        
        if(!src.isRecycled() && target != src)
        {
            src.recycle();
        }
        
        return target;
    }
    
    public static boolean isExtremeAspectRatio(String path)
    {
        // Only the bounds are decoded, so no pixel memory is allocated for this check.
        int[] wh = readImageSize(path);
        
        // BitmapFactory reports -1 for a file it can't read, so a non-positive size counts as
        // extreme.
        if(wh[0] > 0 && wh[1] > 0)
        {
            float aspectRatio = wh[0] * 1.0f / wh[1];
            
            // Ratios beyond 2:1 either way are extreme; 3000x1000 gives 3.0 and returns true,
            // while 2000x1000 gives exactly 2.0 and returns false.
            if(aspectRatio >  2 || aspectRatio < 0.5f)
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        
        return false;
    }
    
    public static int[] readImageSize(String path)
    {
        int[] widthAndHeight = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight; these are the
        // stored dimensions, before any EXIF rotation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        
        widthAndHeight[0] = options.outWidth;
        widthAndHeight[1] = options.outHeight;
        
        return widthAndHeight;
    }
    
    public static Bitmap resizeToAlpha8(Bitmap src, int desWidth, int desHeight)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        // Drawing into an ALPHA_8 target keeps only each pixel's alpha; the null source rect
        // stretches all of src over the destination. src is not recycled.
        Bitmap target = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ALPHA_8);
        
        Canvas canvas = new Canvas(target);
        
        Paint paint  = new Paint();
        
        Rect srcRect = null;
        Rect desRect = new Rect(0, 0, desWidth, desHeight);
        canvas.drawBitmap(src, srcRect, desRect, paint);
        
        return target;
    }
    
    
    public static Bitmap invertAlpha(Bitmap src)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        Bitmap target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(target);
        
        Paint paint = new Paint();
        // Starting from opaque white, DST_OUT scales the destination alpha by one minus the source
        // alpha, so opaque source pixels become transparent and transparent ones stay opaque
        // white; a source alpha of 64 leaves about 191.
        canvas.drawColor(0xffffffff);
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(src, 0, 0, paint);
        
        canvas.save();
		canvas.restore();
        return target;
    }
    
    /**
     * Blurs with RenderScript's intrinsic blur into a new ARGB_8888 bitmap of the same size,
     * leaving the input untouched; the radius must lie in (0, 25], the range ScriptIntrinsicBlur
     * accepts.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {

        // Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // Both allocations are backed by bitmaps, and their four 8-bit channels match the U8_4
        // element the blur script was created with.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        // Set the radius of the blur
        blurScript.setRadius(radius);

        // Perform the Renderscript
        blurScript.setInput(allIn);
        // forEach computes every cell of the output allocation from neighbors in the input; the
        // pixels stay in allocation memory until copyTo writes them into outBitmap.
        blurScript.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        // After finishing everything, we destroy the Renderscript.
        rs.destroy();
        blurScript.destroy();

        return outBitmap;

    }
    
    /**
     * ARGB8888转化为ALPHA8
     * @param src
     * @return
     */
    public static Bitmap copyToAlpha8(Bitmap src)
    {
        // Only alpha survives the copy; the color channels are discarded.
        return copyWithConfig(src, Bitmap.Config.ALPHA_8);
    }
    
    public static Bitmap copyWithConfig(Bitmap src, Config config)
    {
        Bitmap target;
        // The conversion is done by drawing src at the origin into a fresh bitmap of the requested
        // config; src itself is left unchanged.
        target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(src, 0, 0, null);
        return target;
    }
    
    public static Bitmap withAlpha(Bitmap src, float alpha)
    {
        Bitmap target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // alpha is taken as a 0..1 fraction; 0.5 gives (int)127.5 = 127, so the copy is drawn at
        // about half opacity.
        paint.setAlpha((int) (alpha *255));
        canvas.drawBitmap(src, 0, 0, paint);
        canvas.save();
		canvas.restore();
        return target;
    }
    
    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        // Rejects empty sizes and origins past the right or bottom edge; negative origins pass
        // this check and are clamped to 0 below.
        if(!(y < srcHeight && x < srcWidth && width > 0 && height > 0))
        {
            return null;
        }
            
        if(y < 0)
        {
            y = 0;
        }
        
        if(x < 0)
        {
            x = 0;
        }
        
        // Width and height are trimmed to what remains from the origin. With src 100x80, x=-5,
        // y=10, w=200, h=50: x becomes 0, width becomes 100, and height stays 50 since 70 rows
        // remain.
        int remainWidth = srcWidth - x;
        int remainHeight = srcHeight - y;
        
        if(width > remainWidth)
        {
            width = remainWidth;
        }
        
        if(height > remainHeight)
        {
            height = remainHeight;
        }
        
        // This createBitmap overload can return src itself when the region is the whole image and
        // src is immutable, which is why callers compare before recycling.
        Bitmap target = Bitmap.createBitmap(src, x, y, width, height);
        return target;
    }
    
    public static Bitmap scaleBitmap(Bitmap src, int scaleWidth, int scaleHeight,Config config)
    {
        // A zero target size returns src itself rather than a copy, so the caller may get back the
        // same instance.
        if(src == null || scaleWidth == 0 || scaleHeight ==0)
        {
            return src;
        }
        
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        
        Bitmap target = Bitmap.createBitmap(scaleWidth, scaleHeight, config);
        Canvas canvas = new Canvas(target);
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0,0,scaleWidth,scaleHeight);
        // Stretching through source and destination rects lets width and height scale
        // independently; the null paint means no bitmap filtering.
        canvas.drawBitmap(src, srcRect, dstRect, null);
        canvas.save();
		canvas.restore();
        return target;
    }
    
    public static Bitmap resizeWithBackground(Bitmap src, int desWidth, int desHeight, boolean isWhite){
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        Bitmap scaledBitmap = Bitmap.createBitmap(desWidth, desHeight, Config.ARGB_8888); 
        Canvas canvas = new Canvas(scaledBitmap);
        
        // With isWhite false the new bitmap stays fully transparent, so transparent source areas
        // remain see-through.
        if(isWhite){
            canvas.drawColor(Color.WHITE);
        }
        
 
        
        int width = src.getWidth(); 
        int height = src.getHeight(); 
        int left = 0; 
        int top = 0; 
        int right = desWidth; 
        int bottom = desHeight; 
        Rect targetRect = new Rect(left, top, right, bottom); 


        // Filtering smooths the stretch to exactly desWidth by desHeight. The opaque black color
        // keeps paint alpha at 255; its RGB only shows when the source is ALPHA_8, which is drawn
        // in the paint's color.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xff000000);
        canvas.drawBitmap(src, new Rect(0, 0, width, height), targetRect, paint); 
        canvas.save();
		canvas.restore();
        return scaledBitmap;
    }
    
    public static Bitmap resizeWithColor(Bitmap src, int desWidth, int desHeight,int bg_color, int color){
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        Bitmap scaledBitmap = Bitmap.createBitmap(desWidth, desHeight, Config.ARGB_8888); 
        Canvas canvas = new Canvas(scaledBitmap);
        
        // bg_color fills the whole canvas first. The alpha byte of color also sets the paint alpha
        // and so fades any source, while its RGB tints only ALPHA_8 sources.
        canvas.drawColor(bg_color);
        
 
        
        int width = src.getWidth(); 
        int height = src.getHeight(); 
        int left = 0; 
        int top = 0; 
        int right = desWidth; 
        int bottom = desHeight; 
        Rect targetRect = new Rect(left, top, right, bottom); 


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(color);
        canvas.drawBitmap(src, new Rect(0, 0, width, height), targetRect, paint); 
        canvas.save();
		canvas.restore();
        return scaledBitmap;
    }
    
    public static Bitmap applyTrackStroke(APLTrack track, Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        Bitmap target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        
        // The original is copied first; the filled track shape from renderTrackMask is then
        // painted over it in white, so the area inside the track turns white.
        canvas.drawBitmap(bitmap, 0, 0, null);
        
        Bitmap maskBitmap = renderTrackMask(track, width, height, true);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        ImageUtils.recycleBitmap(maskBitmap);
        
        canvas.save();
        canvas.restore();
        return target;
    }
    
    public static Bitmap applyTrackMask(APLTrack track, Bitmap baseBitmap,
    		boolean keepInside) {
		if (baseBitmap == null || baseBitmap.isRecycled()) {
			return null;
		}

		int wBitmap = baseBitmap.getWidth();
		int hBitmap = baseBitmap.getHeight();

		Bitmap target = Bitmap.createBitmap(wBitmap, hBitmap, Config.ARGB_8888);

		Canvas canvas = new Canvas(target);

		canvas.drawBitmap(baseBitmap, 0, 0, null);

		// Here the mask is a white stroke of the track's line width along the path, not a filled
		// shape.
		Bitmap mask = renderTrackMask(track, wBitmap, hBitmap, false);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// With keepInside the stroke is painted over the image in white; otherwise DST_OUT clears
		// the image's alpha wherever the stroke lies, cutting the line out of it.
		if (keepInside) {
			canvas.drawBitmap(mask, 0, 0, paint);
		} else {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			canvas.drawBitmap(mask, 0, 0, paint);
		}
        
        ImageUtils.recycleBitmap(mask);
        canvas.save();
		canvas.restore();
        return target;
    }

    private static Bitmap renderTrackMask(APLTrack track, int width, int height, boolean isOutside)
    {
        Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // isOutside chooses between a filled region bounded by the path, with stroke width 1, and
        // a line traced along the path at the track's width.
        paint.setStrokeWidth(isOutside? 1:track.getLineWidth()); 
        paint.setStyle(isOutside? Paint.Style.FILL_AND_STROKE:Paint.Style.STROKE); 
        
        paint.setStrokeCap(Cap.ROUND);//设置线的头部为圆形包括开始和结束点。
        paint.setStrokeJoin(Join.ROUND);//在绘制路径时，转弯点圆润一些
        
        paint.setColor(Color.WHITE);
        
        paint.setAntiAlias(true);//设置画笔的抗锯齿效果
        paint.setDither(true);//设置图像防抖动
        paint.setFilterBitmap(true);
        
        // Points go through toPath, so the shape follows the smoothed quadratic path rather than
        // straight segments.
        Path path = BitmapUtil.toPath(track.getPoints());
        
        Bitmap target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawPath(path, paint);
        canvas.save();
        canvas.restore();
        return target;
    }
    
    public static void saveJpegOnBlack(Bitmap trimLayerPattern, String filePath,
			String fileName) {
		if(trimLayerPattern != null && !trimLayerPattern.isRecycled())
		{
			int width = trimLayerPattern.getWidth();
			int height = trimLayerPattern.getHeight();
			
			Bitmap trimLayerPatternOnBlackDrawable = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas trimLayerPatternOnBlackCanvas = new Canvas(trimLayerPatternOnBlackDrawable);
			// JPEG stores no alpha, so the pattern is composited over opaque black first and its
			// transparent pixels come out black.
			trimLayerPatternOnBlackCanvas.drawColor(0xFF000000);
			Rect src= new Rect(0,0,trimLayerPattern.getWidth(),trimLayerPattern.getHeight());
			Rect dst = new Rect(0,0,width,height);
			trimLayerPatternOnBlackCanvas.drawBitmap(trimLayerPattern, src, dst, null);
			trimLayerPatternOnBlackCanvas.save();
			trimLayerPatternOnBlackCanvas.restore();
			
			// The composite is saved at JPEG quality 90 and then recycled; the input bitmap is
			// left as is and the save result is not returned.
			saveAsJpeg(trimLayerPatternOnBlackDrawable,filePath, fileName);
			ImageUtils.recycleBitmap(trimLayerPatternOnBlackDrawable);
		}
	}

	public static boolean saveAsPng(Bitmap bitmap,String filePath,String fileName) {
		// PNG is lossless, so compress ignores the quality of 90 passed on here.
		return saveAsPngWithQuality(bitmap, filePath, fileName, 90);
	}

	public static void saveScaledAsPng(Bitmap bitmap, String filePath,
			String fileName, int longestEdge) {
		// Scaling happens only when either side exceeds longestEdge; 2048x1536 with 1024 becomes
		// 1024x768, while 800x600 is saved unchanged.
		if (bitmap.getWidth() > longestEdge || bitmap.getHeight() > longestEdge) {
			Bitmap scaledBitmap = BitmapUtil.scaleToFit(bitmap, longestEdge,
					longestEdge);
			saveAsPngWithQuality(scaledBitmap, filePath, fileName, 90);
			ImageUtils.recycleBitmap(scaledBitmap);
		} else {
			saveAsPngWithQuality(bitmap, filePath, fileName, 90);
		}

	}

	/**
	 * 保存截图为jpg
	 * @param bitmap
	 * @param filePath
	 * @param fileName
	 * @return 保存结果 true 保存成功 false 保存失败
	 */
	public static boolean saveAsJpeg(Bitmap bitmap,String filePath,String fileName){
		boolean isSuccess = false;
		if(bitmap != null && !bitmap.isRecycled()){
			FileOutputStream fosResult = null;
			try {
				// filePath names the directory and is created if missing; the file name is
				// appended directly, so filePath needs a trailing separator.
				File dir = new File(filePath);
				if(!dir.exists()){
					dir.mkdirs();
				}
				fosResult = new FileOutputStream(filePath+fileName);

				// compress returns false if encoding fails; any exception, such as a failure to
				// open the file, is logged and leaves the result false.
				isSuccess = bitmap.compress(CompressFormat.JPEG, 90, fosResult);

			} catch (Exception e) {
				Logger.logError("BitmapUtil","saveBitmap2File e="+e.getMessage());
			}finally {
				// Closing in finally releases the stream on both success and failure.
				if(fosResult != null){
					try {
						fosResult.close();
					} catch (IOException e) {
						Logger.logError("BitmapUtil","saveBitmap2File e="+e.getMessage());
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 保存截图为png
	 * @param bitmap
	 * @param filePath
	 * @param fileName
	 * @param quality
	 * @return 保存结果 true 保存成功 false 保存失败
	 */
	public static boolean saveAsPngWithQuality(Bitmap bitmap,String filePath,String fileName,int quality){
		boolean isSuccess = false;
		if(bitmap != null && !bitmap.isRecycled()){
			FileOutputStream fosResult = null;
			try {
				File dir = new File(filePath);
				if(!dir.exists()){
					dir.mkdirs();
				}
				fosResult = new FileOutputStream(filePath+fileName);

				isSuccess = bitmap.compress(CompressFormat.PNG, quality, fosResult);

			} catch (Exception e) {
				Logger.logError("BitmapUtil","saveBitmap2Png e="+e.getMessage());
			}finally {
				if(fosResult != null){
					try {
						fosResult.close();
					} catch (IOException e) {
						Logger.logError("BitmapUtil","saveBitmap2Png e1="+e.getMessage());
					}
				}
			}
		}
		return isSuccess;
	}
    
    public static Bitmap scaleToFitOrCopy(Bitmap src, int maxWidth, int maxHeight)
    {
        Bitmap target;
        
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        // scaleToFit can hand back src itself when the fit factor is 1 and src is immutable; a
        // redraw at factor 1 then guarantees a distinct bitmap the caller can recycle separately
        // from src.
        target = BitmapUtil.scaleToFit(src, maxWidth, maxHeight);
        
        if(target == src)
        {
            target = scaleByFactor(src, 1.0f);
        }
        
        return target;
    }
    
    
    public static Bitmap scaleToFit(Bitmap src, int maxWidth, int maxHeight)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        int width = src.getWidth();
        int height = src.getHeight();
        
        // Same uniform fit as scaleBitmapToFit, but src is never recycled here and the result may
        // be enlarged.
        float preScaleWidth = maxWidth * 1.0f / width;
        float preScaleHeight = maxHeight * 1.0f / height;
        
        float scale = Math.min(preScaleWidth, preScaleHeight);
        
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        
        Bitmap newbm = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
        
        return newbm;
    }
    
    public static Bitmap scaleByFactor(Bitmap src, float scaleFactor)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        // Sizes are truncated; 101x51 at 0.5 becomes 50x25. A factor that truncates a side to 0
        // makes createBitmap throw.
        int newWidth = (int)(src.getWidth()* scaleFactor);
        int newHeight = (int)(src.getHeight()* scaleFactor);
        
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Config.ARGB_8888); 
        
        Canvas canvas = new Canvas(scaledBitmap); 
        
        int left = 0; 
        int top = 0; 
        int right = newWidth; 
        int bottom = newHeight; 
        
        Rect targetRect = new Rect(left, top, right, bottom); 
        
        // The null source rect draws all of src stretched over the target.
        canvas.drawBitmap(src, null, targetRect, null); 
        canvas.save();
		canvas.restore();
        return scaledBitmap;
    }
    
    
    public static Bitmap overlay(Bitmap src, Bitmap dst) {  
        return overlayAt(src, dst, 0, 0);
    }
    
    public static Bitmap overlayAt(Bitmap src, Bitmap dst, int leftOffset, int topOffset) {
        if (src == null || src.isRecycled() || dst == null || dst.isRecycled())
        {
            return null;
        }
        
        int width = src.getWidth();
        int height = src.getHeight();
        
        // The output takes src's size, so any part of dst that the offset pushes past those edges
        // is clipped.
        Bitmap out = Bitmap.createBitmap(width, height, Config.ARGB_8888);  
  
        Canvas canvas = new Canvas(out);  
  
        Paint paint = null;
        // src is the bottom layer, and dst is drawn over it with normal alpha blending.
        canvas.drawBitmap(src, 0, 0, paint);  
        canvas.drawBitmap(dst, leftOffset, topOffset, paint);  
        
        canvas.save();
		canvas.restore();
		
        return out;  
    }
    
    public static Bitmap applyAlphaMask(Bitmap src, Bitmap mask)
    {
        if(src == null || src.isRecycled() || mask == null || mask.isRecycled())
        {
            return null;
        }
        
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        
        // The mask is stretched to src's size and drawn first; SRC_IN then keeps src only where
        // the mask has alpha, scaled by it, so a mask alpha of 128 leaves src at about half
        // opacity.
        canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
		canvas.save();
		canvas.restore();
        return target;
    }
    
    public static Bitmap subtractMask(Bitmap src, Bitmap mask)
    {
        if(src == null || src.isRecycled() || mask == null || mask.isRecycled())
        {
            return null;
        }
        
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        
        // src is copied first; DST_OUT then removes it wherever the stretched mask is opaque, the
        // inverse of applyAlphaMask.
        canvas.drawBitmap(src, 0, 0, null);
        
        
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), paint);
        
		canvas.save();
		canvas.restore();
        return target;
    }
    
    /**
     * 缩小后的图片中不透明像素（alpha > 128）是否至少占1/16
     * @param src
     * @return
     */
    public static boolean isMostlyOpaque(Bitmap src)
    {
        int opaquePixelCount = 0;
        
        if(src == null || src.isRecycled())
        {
            return false;
        }
        
        // Alpha is sampled from a quarter-size ALPHA_8 copy. A 400x400 image becomes 100x100,
        // 10000 samples, and returns true once 625 or more have alpha above 128.
        Bitmap scaledBitmap = BitmapUtil.resizeToAlpha8(src, src.getWidth() / 4, src.getHeight() / 4);
        
        int scaledWidth = scaledBitmap.getWidth();
        int scaledHeight = scaledBitmap.getHeight();
        
        for(int i = 0; i < scaledWidth; ++i)
        {
            for(int j = 0; j < scaledHeight; ++j)
            {
                int pixel = scaledBitmap.getPixel(i, j);
                int alpha = Color.alpha(pixel);
                if(alpha > 128)
                {
                    opaquePixelCount++;
                }
            }
        }
        
        ImageUtils.recycleBitmap(scaledBitmap);
        
        // Multiplying rather than dividing keeps the 1/16 test in integer arithmetic.
        if(opaquePixelCount * 16 >= scaledWidth * scaledHeight)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    public static Bitmap decodeEvenSized(String path, int clipWidth, int clipHeight)
    {
        int[] wh = readImageSize(path);
        
        // The stored size, read before orientation, decides whether to fit into the clip box;
        // 3001x2001 with a 4000x4000 box is decoded at full size.
        final boolean isExceed = wh[0] > clipWidth || wh[1] > clipHeight;
        
        Bitmap src = isExceed ? decodeOrientedScaled(path, clipWidth, clipHeight) : decodeOrientedFile(path);
        
        // Odd sides are trimmed by one pixel at the right or bottom, so 3001x2001 becomes
        // 3000x2000. The decoded bitmap belongs to this method, so it is recycled when the crop is
        // a new bitmap.
        if(src != null && (src.getWidth() % 2 != 0 || src.getHeight() % 2 != 0))
        {
            Bitmap target = cropBitmap(src, 0, 0, src.getWidth() / 2 * 2, src.getHeight() / 2 * 2);
            if(src != target)
            {
                src.recycle();
            }   
            
            return target;
        }
        else
        {
            return src;
        }
    }
    
    /**
     * 裁切成偶数宽高的图片（抛弃最后的边界像素）
     * @param src
     * @return
     */
    public static Bitmap makeEvenSize(Bitmap src)
    {
        if(src == null || src.isRecycled())
        {
            return null;
        }
        
        int w = src.getWidth();
        int h = src.getHeight();
        
        Bitmap dst = src;
        
        if(w % 2 != 0 || h % 2 != 0)
        {
            // Unlike decodeEvenSized, src is not recycled here, and when both sides are already
            // even src itself is returned.
            dst = BitmapUtil.cropBitmap(src, 0, 0, src.getWidth() / 2 * 2, h / 2 * 2);
        }
        
        return dst;
    }
    
    public static Bitmap transformBitmap(Bitmap source, int x, int y,
    		int width, int height, Matrix m, boolean filter) {
		// Same ownership rule as the resizers: source is recycled only when createBitmap returned
		// a different bitmap.
		Bitmap dst = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		if (source != dst)
			source.recycle();

		return dst;
	}
    
    public static Path toPath(List<Point> points) {
        if(points == null || points.isEmpty()) {
            return null;
        }

        List<PointF> connectPoints;
        connectPoints = new ArrayList<PointF>();

        // Integer points become PointF so the midpoints computed in buildSmoothPath keep
        // fractional values.
        for(int i = 0; i < points.size(); i++) {
            final PointF pointF = new PointF(points.get(i));
            connectPoints.add(pointF);
        }
        
        
        return buildSmoothPath(connectPoints);
    }
    
    public static Path buildSmoothPath(List<PointF> points) {
        if(points == null || points.isEmpty()) {
            return null;
        }

        Path path = new Path();
        PointF first = points.get(0);

        // start at the first point
        path.moveTo(first.x, first.y);

        // Each point serves as a control point and the curve ends at the midpoint to the next,
        // which joins segments smoothly. For A, B, C: moveTo A, quadTo(B, mid(B,C)), then
        // quadTo(C, C), because the last point's midpoint with itself is C. A single point yields
        // only a moveTo.
        for(int i = 1; i < points.size(); ++i) {
            PointF iPoint = points.get(i);
            PointF endPoint;

            if(i == points.size() - 1) {
                endPoint = iPoint;
            } else {
                endPoint = points.get(i + 1);
            }

            path.quadTo(iPoint.x, iPoint.y, (endPoint.x + iPoint.x) / 2, (endPoint.y + iPoint.y) / 2);
        }

        return path;
    }
}
