/*
 * Replays items 0 through step onto a new ARGB bitmap of the given size, starting from a stretched
 * copy of base when it is usable. One paint is reused for every item, and the type code decides
 * whether the item strokes, erases, fills after clearing, or inverts the bitmap's alpha.
 */
package makeup.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import java.util.List;

import app.image.BitmapUtil;
import app.image.ImageUtils;

public class TrackRenderer
{
    public static Bitmap renderTracks(List<TrackItem> all,int step, int width,int height,  Bitmap base) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        if (base != null && !base.isRecycled()) {
            canvas.drawBitmap(base, null, new Rect(0, 0, width, height), null);
        }
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        // step is inclusive: step 2 draws items 0, 1 and 2; a negative step draws none.
        for (int i = 0; i < all.size() && i<=step; i++) {
            TrackItem item = all.get(i);
            // Type 9 swaps in an alpha-inverted copy, recycles the old bitmap and retargets the
            // canvas so later items draw onto the copy.
            if (item.getType() == 9) {
                Bitmap temp = BitmapUtil.invertAlpha(background);
                ImageUtils.recycleBitmap(background);
                background = temp;
                canvas.setBitmap(background);
                continue;
            }
            APLTrack track = item.getTrack();
            boolean isHair = item.getType() == 3;
            mPaint.setStrokeWidth(isHair? 1 :track.getLineWidth());
            mPaint.setStyle(isHair ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            Path mPath = BitmapUtil.toPath(track.getPoints());
            if (item.getType() == 2) {
                // type 2 erases what lies under the path
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawPath(mPath, mPaint);
            } else {
                // The shared paint may still carry the erase mode from an earlier type 2 item, so
                // it is cleared here.
                mPaint.setXfermode(null);
                if (isHair) {
                    // Type 3 wipes the whole bitmap to transparent first, so only this filled path
                    // remains.
                    canvas.drawColor(0,  PorterDuff.Mode.CLEAR);
                }
                canvas.drawPath(mPath,mPaint);
            }
            canvas.save();
            canvas.restore();
        }
        return background;
    }
}
