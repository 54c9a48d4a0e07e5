/*
 * Builds decorated bitmaps: a colored glow border, a mirrored reflection below the image, and a
 * tinted shadow, each with the source drawn last so it sits on top of the effect. Glow and shadow
 * both take a shape from BitmapUtil.copyToAlpha8, tint it by drawing it with a colored Paint, and
 * blur it through BitmapUtil.blurBitmap with a radius of the argument times 25/100. Intermediate
 * bitmaps are passed to ImageUtils.recycleBitmap once drawn, while the input bitmaps are never
 * recycled here. The class also decodes a resource into a Drawable, extracts a foreground through
 * APLMattingProcessor, and computes a rounded bounding box of point pairs.
 */
package app.bitmap.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import arcsoft.pssg.aplmakeupprocess.matting.APLMattingMask;
import arcsoft.pssg.aplmakeupprocess.matting.APLMattingProcessor;

import com.jalsario.ai.app.AIApplication;

import app.image.BitmapUtil;
import app.image.ImageUtils;

public class BitmapEffects {



    /**
     * glow_radius is the margin added on every side and the distance each stamped copy is moved,
     * blur is scaled into a blur radius, and glow_color tints the stamped shape; the result is
     * larger than bmp by 2*glow_radius in each dimension.
     */
    public static Bitmap addGlowBorder(Bitmap bmp, int glow_radius, int blur, int glow_color) {
        int len = 360;
        int step = 15;
        int glow_offset = 0;
        int glow_width = bmp.getWidth();
        int glow_height = bmp.getHeight();

        // glow_offset is 0, so a 100x80 source with radius 10 gives a 120x100 canvas.
        Bitmap glow_bmp = Bitmap.createBitmap(glow_width + glow_radius*2+2*glow_offset, glow_height +  glow_radius*2+2*glow_offset,Bitmap.Config.ARGB_8888);
        Bitmap glow = glow_bmp;
        Canvas glowCanvas = new Canvas(glow_bmp);

        if( glow_radius>0 && glow_color != Color.TRANSPARENT) {
            Bitmap extractAlpha = BitmapUtil.copyToAlpha8(bmp);

            int alpha = 255;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(glow_color);
            paint.setAlpha(alpha);
            // 360 / 15 gives 24 stamps, at 0, 15, ... 345 degrees.
            int n = len / step;

            // Stamp the alpha shape around a circle to build the glow outline.
            for(int i = 0; i < n; i += 1) {
                int degree = i * step;
                float x = glow_radius * (float)Math.cos(Math.toRadians(degree));
                float y = glow_radius * (float)Math.sin(Math.toRadians(degree));
                // Adding glow_radius moves the circle's center to (glow_radius, glow_radius), the
                // same place the source is drawn later, so the stamps surround it evenly.
                glowCanvas.drawBitmap(extractAlpha, x + glow_radius, y + glow_radius, paint);
            }
            if (blur > 0){
                // For example blur 40 gives radius 10f; the unblurred bitmap is recycled and the
                // canvas is rebuilt on the blurred one so the source lands on the returned bitmap.
                glow = BitmapUtil.blurBitmap(AIApplication.getInstance(), glow_bmp, blur*25 / 100f);
                ImageUtils.recycleBitmap(glow_bmp);
                glowCanvas = new Canvas(glow);
            }
            ImageUtils.recycleBitmap(extractAlpha);
        }
        // With radius 0 or a transparent color the glow step is skipped and only the source is
        // drawn onto a canvas of its own size.
        glowCanvas.drawBitmap(bmp, glow_radius, glow_radius, null);
        return glow;
    }

    /**
     * alpha is a percentage for the mirrored copy and gap is the empty band in pixels between the
     * image and its reflection; the result is height*2+gap tall.
     */
    public static Bitmap createReflection(Bitmap inbmp, int alpha, int gap) {
        int width = inbmp.getWidth();
        int height = inbmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, -1.0F);
        Bitmap revertBmp = Bitmap.createBitmap(inbmp, 0, 0, width, height, matrix, false);
        Bitmap reflectionBmp = Bitmap.createBitmap(width, height + height + gap, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(reflectionBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Converts the percentage to 0..255, e.g. 50 becomes 127 by integer division.
        alpha = alpha * 255 / 100;
        paint.setAlpha(alpha);
        // The flipped copy starts below the original plus the gap.
        canvas.drawBitmap(revertBmp, 0.0F, height + gap, paint);
        paint = new Paint();
        LinearGradient shader = new LinearGradient(0.0F, height, 0.0F, reflectionBmp.getHeight() + gap, Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0.0F, height, width, reflectionBmp.getHeight() + gap, paint);
        // The original is drawn after the reflection pass, so the DST_IN step cannot affect the
        // top half.
        canvas.drawBitmap(inbmp, 0.0F, 0.0F, null);
        ImageUtils.recycleBitmap(revertBmp);
        return reflectionBmp;
    }

    /**
     * darking is the shadow opacity as a percentage, shadowWidth drives the blur, shadowHeight is
     * the percentage of the shape kept from the bottom, and shadowAngle selects 90 (offset copy),
     * 45 or 0 (flattened and skewed); any other angle uses an identity matrix.
     */
    public static Bitmap createShadow(Bitmap originb, int darking, int shadowWidth, int shadowAngle, int shadowHeight, int shadowColor) {
        Bitmap resultBmp = null;
        int originalWidth = originb.getWidth();
        int originalHeight = originb.getHeight();
        Bitmap originalAlphaB = BitmapUtil.copyToAlpha8(originb);
        Bitmap shadowB;
        if (shadowAngle != 90) {
            shadowB = BitmapUtil.resizeWithBackground(originalAlphaB, originalWidth, originalHeight, false);
            if (shadowHeight > 0) {
                // Hide the top part of the shadow and fade in towards the bottom.
                Paint xferPaint = new Paint();
                int fadeStartHeight = originalHeight;
                Canvas paintCanvas = new Canvas(shadowB);
                paintCanvas.drawBitmap(shadowB, 0, originalHeight, null);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                xferPaint.setColor(Color.TRANSPARENT);
                // Rows above maskHeight are cleared; e.g. height 200 with shadowHeight 30 gives
                // (70*200)/100 = 140, so only the bottom 60 rows remain.
                int maskHeight = (int)((float)((100 - shadowHeight) * originalHeight) / 100f);
                paintCanvas.drawRect(0.0F, 0.0F, originalWidth, maskHeight, xferPaint);
                // Between maskHeight and the bottom, DST_IN with this gradient scales existing
                // alpha from 0 up to full, so the kept part fades in downward.
                LinearGradient fadeGradient = new LinearGradient(0.0F, maskHeight, 0.0F, fadeStartHeight, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP);
                xferPaint.setShader(fadeGradient);
                xferPaint.setColor(Color.BLACK);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                paintCanvas.drawRect(0.0F, maskHeight, originalWidth, fadeStartHeight, xferPaint);
                xferPaint.setShader(null);
                paintCanvas.drawRect(0, fadeStartHeight, originalWidth, fadeStartHeight, xferPaint);
            }
            // Flatten and skew the shadow according to the angle.
            Matrix matrix = new Matrix();
            // preSkew applies before the scale: 45 shears x by -0.6 per row then keeps 75% of the
            // height, 0 shears by -0.75 and halves the height.
            if (shadowAngle == 45) {
                matrix.postScale(1.0F, 0.75F);
                matrix.preSkew(-0.6F, 0.0F);
            } else if (shadowAngle == 0) {
                matrix.postScale(1.0F, 0.5F);
                matrix.preSkew(-0.75F, 0.0F);
            }
            // Bitmap.createBitmap sizes the output to the transformed bounds, so with height 200
            // at 45 degrees the shadow becomes 150 tall and about 120 pixels wider.
            resultBmp = Bitmap.createBitmap(shadowB, 0, 0, originalWidth, originalHeight, matrix, false);
            ImageUtils.recycleBitmap(shadowB);
        } else {
            // At 90 degrees the alpha shape is only converted to ARGB_8888 and later offset by 20
            // pixels instead of being transformed.
            resultBmp = BitmapUtil.copyWithConfig(originalAlphaB, Bitmap.Config.ARGB_8888);
        }
        shadowB = resultBmp;
        ImageUtils.recycleBitmap(originalAlphaB);
        if (shadowWidth > 0) {
            shadowB = BitmapUtil.blurBitmap(AIApplication.getInstance(), resultBmp, shadowWidth * 25 / 100f);
            ImageUtils.recycleBitmap(resultBmp);
        }
        Bitmap extractAlpha = BitmapUtil.copyToAlpha8(shadowB);
        Bitmap finalBmp = null;
        Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tintPaint.setColor(shadowColor);
        // Percentage to alpha, e.g. darking 60 gives 153.
        int shadowDarking = darking * 255 / 100;
        tintPaint.setAlpha(shadowDarking);
        int shadowLeft = 0;
        int shadowTop = 0;
        if (shadowAngle != 90) {
            finalBmp = Bitmap.createBitmap(Math.max(originalWidth, extractAlpha.getWidth()), originalHeight, Bitmap.Config.ARGB_8888);
            // Aligns the flattened shadow's bottom with the image bottom, e.g. 200 - 150 = 50.
            shadowTop = originalHeight - extractAlpha.getHeight();
        } else {
            // The canvas grows by 20 in each direction so the shadow, drawn at (20, 20), stays
            // inside it.
            finalBmp = Bitmap.createBitmap(originalWidth + 20, originalHeight + 20, Bitmap.Config.ARGB_8888);
            shadowLeft = 20;
            shadowTop = 20;
        }
        Canvas finalCanvas = new Canvas(finalBmp);
        finalCanvas.drawBitmap(extractAlpha, shadowLeft, shadowTop, tintPaint);
        // The source is drawn at the origin last, covering the shadow where they overlap.
        finalCanvas.drawBitmap(originb, 0, 0, null);
        ImageUtils.recycleBitmap(extractAlpha);
        ImageUtils.recycleBitmap(shadowB);
        return finalBmp;
    }




    public static Drawable decodeDrawable(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A strength of 0 or less returns the same bitmap instance, so callers cannot assume a new
     * bitmap comes back.
     */
    public static Bitmap extractForeground(Bitmap bitmap, int strength){
        if (strength <= 0 ) {
            return bitmap;
        }

        APLMattingProcessor mAplMattingProcessor = APLMattingProcessor.createMattingProcessor();
        APLMattingMask matteMask = APLMattingMask.createMattingMaskWith(BitmapUtil.copyToAlpha8(bitmap));
        // The alpha channel of the input serves as the matting mask.
        Bitmap result = mAplMattingProcessor.generateForegroundImage(bitmap, matteMask, strength);
        // The mask data is released only after the foreground image has been produced from it.
        matteMask.destroyMaskData();
        return result;
    }


    // Bounding box of x/y point pairs, rounded to one decimal.
    public static void computeBounds(RectF bounds, float[] pts) {
        // Starting from inverted infinities lets the first point set all four edges.
        bounds.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Reads pairs as (pts[i-1], pts[i]), so with an odd length the last value is ignored.
        int i = 1;
        while (i < pts.length) {
            // Rounds to one decimal, e.g. 3.14 becomes round(31.4) = 31, then 3.1.
            float x = ((float) Math.round(pts[i - 1] * 10.0f)) / 10.0f;
            float y = ((float) Math.round(pts[i] * 10.0f)) / 10.0f;
            bounds.left = Math.min(x, bounds.left);
            bounds.top = Math.min(y, bounds.top);
            bounds.right = Math.max(x, bounds.right);
            bounds.bottom = Math.max(y, bounds.bottom);
            i += 2;
        }
        // With no pairs the edges stay infinite; sort swaps them so left and top become negative
        // infinity and right and bottom positive infinity.
        bounds.sort();
    }


}
