/*
 * Updates an alpha matte mask with one brush or eraser stroke. createMaskWithTrackParam draws the
 * track as a white stroke on a transparent bitmap the size of the source image.
 * brushAndEraseMaskImage blurs that stroke and composites it onto a new copy of the old mask,
 * either adding it or cutting it out. Each intermediate bitmap is recycled once it has been drawn.
 */
package arcsoft.pssg.aplmakeupprocess.matting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import app.graphics.PathBuilder;

public class APLMattingHelper {

    public static Bitmap brushAndEraseMaskImage(Context context, APLTrack track, Bitmap alphaMaskImage, Point sourceImageSize, boolean isBrush)
    {
        // The result is always a new bitmap, and alphaMaskImage is only drawn from; with a null
        // mask the stroke is composited onto a fully transparent image.
        Bitmap alphaMatteMaskImage = Bitmap.createBitmap(sourceImageSize.x, sourceImageSize.y, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(alphaMatteMaskImage);
        if ( null != alphaMaskImage ) {
            canvas.drawBitmap(alphaMaskImage, 0, 0, null);
        }

        Bitmap newMaskImage = createMaskWithTrackParam(track, sourceImageSize);
        // The unblurred stroke is recycled right after this call, so this code relies on blurImage
        // returning a separate bitmap.
        Bitmap blurMaskImage = APLBGImageRenderHelper.blurImage(context, newMaskImage, 20, false);
        if ( null != newMaskImage ) {
            newMaskImage.recycle();
        }

        if ( isBrush ) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(blurMaskImage, 0, 0, paint);
        }
        else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // DST_OUT scales the mask's alpha by one minus the stroke's alpha, so the blurred
            // stroke erases in proportion to its own alpha; the brush branch uses the default
            // source-over mode, which adds the stroke instead.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            canvas.drawBitmap(blurMaskImage, 0, 0, paint);
        }

        if ( null != blurMaskImage ) {
            blurMaskImage.recycle();
        }

        canvas.save();
        canvas.restore();

        return alphaMatteMaskImage;
    }

    /**
     * Draws the track's points as one smoothed path in white, using the track's line width with
     * round caps and joins, on a transparent bitmap of maskImageSize; the caller owns the bitmap
     * and must recycle it.
     */
    private static Bitmap createMaskWithTrackParam(APLTrack track, Point maskImageSize)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(track.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Path path = PathBuilder.createSmoothPath(track.getPoints());
        Bitmap imageBitmap = Bitmap.createBitmap(maskImageSize.x, maskImageSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageBitmap);
        canvas.drawPath(path, paint);

        canvas.save();
        canvas.restore();

        return imageBitmap;
    }
}
