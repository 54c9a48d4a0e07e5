/*
 * Builds, merges and composites bitmap masks for painted makeup strokes. createPaintProMask turns
 * a parameter's points into a blurred white stroke at full canvas size. appendRenderImage and
 * eraseRenderImage merge or cut masks, and renderMask tints a mask with a color. The shown methods
 * treat a mask's image as covering just its render rect within a canvas of its mask size.
 * renderImage then draws masks over a background one by one, choosing a blend per render type and
 * scaling each render rect from mask to background coordinates.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.process.APLPaintProGlitterTemplate;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLPaintMask;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.APLRenderParam;

import java.util.ArrayList;

import app.graphics.PathBuilder;

public class APLPaintProRenderHelper {
    /**
     * Merges two masks that share one canvas size, taken from whichever is non-null with image1
     * checked first. Each mask image is drawn from its origin into its render rect on a full-size
     * bitmap, so image2 lands over image1. The result is cropped to the union of the drawn rects
     * and keeps the full size. If neither mask had an image, the union stays empty and the
     * returned mask has a null bitmap.
     */
    public static APLPaintMask appendRenderImage(APLPaintMask image1, APLPaintMask image2) {

        if (image1 == null && image2 == null) {
            return null;
        }

        Point size = image1 != null ? image1.getMaskSize() : image2.getMaskSize();
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (image1 != null && image1.getMaskImage() != null) {
            canvas.drawBitmap(image1.getMaskImage(),
                    new Rect(0, 0, image1.getRenderRect().width(), image1.getRenderRect().height()),
                    image1.getRenderRect(), null);
        }
        if (image2 != null && image2.getMaskImage() != null) {
            canvas.drawBitmap(image2.getMaskImage(),
                    new Rect(0, 0, image2.getRenderRect().width(), image2.getRenderRect().height()),
                    image2.getRenderRect(), null);
        }
        canvas.save();
        canvas.restore();

        // Rect.union on an empty rect replaces it with the argument, so starting from (0,0,0,0)
        // does not pin the union to the origin. For example, rects (10,10,50,50) and (40,30,90,60)
        // give (10,10,90,60).
        Rect renderRect = new Rect(0, 0, 0, 0);
        if (image1 != null && image1.getMaskImage() != null) {
            renderRect.union(image1.getRenderRect());
        }
        if (image2 != null && image2.getMaskImage() != null) {
            renderRect.union(image2.getRenderRect());
        }

        Bitmap newBitmap = renderRect.isEmpty() ? null : cropImage(bitmap, renderRect);
        // Frees the full-size working bitmap once the cropped copy exists; the identity check
        // keeps the bitmap alive if it is the one being returned.
        if (bitmap != null && !bitmap.isRecycled() && bitmap != newBitmap) {
            bitmap.recycle();
        }
        APLPaintMask mask = APLPaintMask.createWith(newBitmap, renderRect, new Point(size.x, size.y));
        return mask;
    }

    /**
     * Draws the stroke as a round-capped, white, anti-aliased path through the smoothed points on
     * a transparent bitmap of the full size. Stroke width grows with the square of the shorter
     * side. For a 1000x1500 size and pen scale 50, length = 50 and width = 0.5 * (50 * 1000 / 130)
     * ≈ 192.3 pixels.
     */
    private static Bitmap createMaskWithPaintProParam(APLPaintProMaskParam param, Point size) {
        float length = 1.f * Math.min(size.x, size.y) / 20;
        float widthL = param.getPenScale() / 100 * (length * Math.min(size.x, size.y) / 130);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(widthL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Path path = PathBuilder.createSmoothPath(param.getPoints());
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(path, paint);
        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Returns a blurred stroke mask of the given size. The blur radius starts at 5. For every type
     * except metallic it adds the stroke width measured in thousandths of the shorter side, so a
     * width of 192.3 on a side of 1000 adds 192, for a radius of 197. Metallic strokes stay at 5.
     * The width here is recomputed with the same formula as createMaskWithPaintProParam, so the
     * two must change together.
     */
    public static Bitmap createPaintProMask(Context context, APLPaintProMaskParam param, Point size) {

        Bitmap newBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        Bitmap bitmap = createMaskWithPaintProParam(param, size);
        int blurRadius = 5; // 基准模糊半径
        if (param.getRenderType() != APLMakeupPublic.APLPaintProRenderType.APLPaintProRenderTypeMetallic) {
            float length = 1.f * Math.min(size.x, size.y) / 20;
            float widthL = param.getPenScale() / 100 * (length * Math.min(size.x, size.y) / 130);
            blurRadius += (int) (widthL / Math.min(size.x, size.y) * 1000);
        }
        Bitmap blurBitmap = APLBGImageRenderHelper.blurImage(context, bitmap, blurRadius, true);
        if (bitmap != null) {
            bitmap.recycle();
        }

        // The blurred image is copied into the bitmap made at the start and both intermediates are
        // recycled, so only the returned bitmap stays live and the caller owns it.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(blurBitmap, 0, 0, paint);
        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    /**
     * Copies cropRect out of bitmap into a new bitmap of the rect's size by shifting the source up
     * and left by the rect's corner. Any part of the rect outside the source stays transparent. A
     * null input returns null, and the source is not recycled here.
     */
    public static Bitmap cropImage(Bitmap bitmap, Rect cropRect) {
        Bitmap newBitmap = bitmap;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postTranslate(-cropRect.left, -cropRect.top);
            newBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.save();
            canvas.restore();
        }
        return newBitmap;
    }

    /**
     * Cuts every erase mask out of maskImg. The base mask is laid into its render rect on a
     * full-size bitmap, then each erase image is drawn into its own render rect with DST_OUT,
     * which lowers the base alpha by the eraser's alpha. The result is cropped back to the
     * original render rect, so rect and size stay as they were. A null mask or a null or empty
     * list returns maskImg itself, not a copy.
     */
    public static APLPaintMask eraseRenderImage(APLPaintMask maskImg, ArrayList<APLPaintMask> eraseList) {
        if (maskImg == null || eraseList == null || eraseList.size() <= 0) {
            return maskImg;
        }


        Bitmap bitmap = Bitmap.createBitmap(maskImg.getMaskSize().x, maskImg.getMaskSize().y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (maskImg.getMaskImage() != null) {
            canvas.drawBitmap(maskImg.getMaskImage(),
                    new Rect(0, 0, maskImg.getRenderRect().width(), maskImg.getRenderRect().height()),
                    maskImg.getRenderRect(), null);
        }

        Paint eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        for (APLPaintMask item : eraseList) {
            if (item.getMaskImage() == null) {
                continue;
            }
            canvas.drawBitmap(item.getMaskImage(),
                    new Rect(0, 0, item.getRenderRect().width(), item.getRenderRect().height()),
                    item.getRenderRect(), eraserPaint);
        }
        canvas.save();
        canvas.restore();

        Bitmap newBitmap = cropImage(bitmap, maskImg.getRenderRect());
        if (bitmap != null && !bitmap.isRecycled() && bitmap != newBitmap) {
            bitmap.recycle();
        }
        APLPaintMask mask = APLPaintMask.createWith(newBitmap, maskImg.getRenderRect(), maskImg.getMaskSize());
        return mask;
    }

    /**
     * Maps a render rect from mask coordinates to background coordinates, using only the width
     * ratio for both axes and then truncating. For example, a background width of 2000 over a mask
     * width of 1000 scales (10,20,110,220) to (20,40,220,440).
     */
    private static Rect getRenderRect(Point bgSize, Point maskSize, Rect renderRect) {

        float rect = (bgSize.x * 1.f) / maskSize.x;
        int left = (int) (renderRect.left * rect);
        int top = (int) (renderRect.top * rect);
        int right = (int) (renderRect.right * rect);
        int bottom = (int) (renderRect.bottom * rect);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 遮罩图在背景上叠加，顺序为从背面到正面
     *
     * @param bgImage
     * @param paintProList
     * @param template
     * @return
     */
    public static Bitmap renderImage(Bitmap bgImage, ArrayList<APLRenderParam> paintProList,
                                     APLPaintProGlitterTemplate template) {

        // Returns the background itself, not a copy, when there is nothing to draw.
        if (bgImage == null || paintProList == null || paintProList.size() <= 0) {
            return bgImage;
        }

        int originW = bgImage.getWidth();
        int originH = bgImage.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(originW, originH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // All drawing goes onto this copy, so bgImage is left unchanged.
        canvas.drawBitmap(bgImage, 0, 0, null);

        for (APLRenderParam param : paintProList) {
            APLPaintMask image = param.getRenderImage();
            if (image == null || image.getMaskImage() == null) {
                continue;
            }

            // The mask image covers only its render rect, so the source is that rect's size placed
            // at the origin, while dstRect is the same rect scaled to the background.
            Rect srcRect = new Rect(0, 0, image.getRenderRect().width(),
                    image.getRenderRect().height());
            Rect dstRect = getRenderRect(new Point(originW, originH), image.getMaskSize(), image.getRenderRect());
            APLMakeupPublic.APLPaintProRenderType renderType = param.getRenderType();
            switch (renderType) {
                case APLPaintProRenderTypeStain: // 染色
                {
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                    canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                }
                break;
                case APLPaintProRenderTypeMatte: // 哑光
                    // From Android Q the matte look is made with two blend passes directly on the
                    // canvas, overlay then multiply. Earlier versions lack Paint.setBlendMode, so
                    // there the mask is first blended with itself through getMatteImage, drawn
                    // normally, and then recycled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 上下两次叠加， 正片叠底 叠加
                        Paint paint = new Paint();
                        paint.setBlendMode(BlendMode.OVERLAY);
                        canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                        paint.setBlendMode(BlendMode.MULTIPLY);
                        canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                    } else {
                        Bitmap newBitmap = getMatteImage(image);
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        canvas.drawBitmap(newBitmap, srcRect, dstRect, paint);
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                    }
                    break;
                case APLPaintProRenderTypeGlitter: // 闪粉
                {
                    // The glitter layer is built at the background size and its rect is already in
                    // background coordinates. It is therefore drawn into glitterImg's own render
                    // rect without further scaling and freed right after. With no usable template,
                    // nothing is drawn for this stroke.
                    Point point = new Point(bgImage.getWidth(), bgImage.getHeight());
                    APLPaintMask glitterImg = getBehindGlitterImage(image, point, template);
                    if (glitterImg != null) {
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        canvas.drawBitmap(glitterImg.getMaskImage(),
                                new Rect(0, 0, glitterImg.getMaskImage().getWidth(),
                                        glitterImg.getMaskImage().getHeight()),
                                glitterImg.getRenderRect(), paint);
                        glitterImg.recycleData();
                    }
                }
                break;
                case APLPaintProRenderTypeMetallic: // 金属
                case APLPaintProRenderTypeGloss: // 高光
                {
                    // The background under the stroke, including strokes drawn earlier in this
                    // loop, is snapshotted before the mask goes down. After the mask is drawn, the
                    // snapshot is redrawn with LUMINOSITY at alpha 255 for metallic or 216 for
                    // gloss. The mask is then overlaid, twice for metallic. The alpha set here
                    // stays on the paint for the overlay passes as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Paint paint = new Paint();
                        Bitmap cropBitmap = cropImage(resultBitmap, dstRect);
                        paint.setBlendMode(BlendMode.SRC_OVER);
                        canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                        if (cropBitmap != null) {
                            paint.setAlpha(
                                    renderType == APLMakeupPublic.APLPaintProRenderType.APLPaintProRenderTypeMetallic ? 255 : 216);
                            paint.setBlendMode(BlendMode.LUMINOSITY);
                            canvas.drawBitmap(cropBitmap, new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight()),
                                    dstRect, paint);
                            cropBitmap.recycle();
                        }
                        paint.setBlendMode(BlendMode.OVERLAY);
                        canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                        if (renderType == APLMakeupPublic.APLPaintProRenderType.APLPaintProRenderTypeMetallic) {
                            paint.setBlendMode(BlendMode.OVERLAY);
                            canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                        }
                    } else {
                        // 低版本 模拟 OVERLAY
                        Paint paint = new Paint();
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                        canvas.drawBitmap(image.getMaskImage(), srcRect, dstRect, paint);
                    }

                }
                break;
            }
        }

        canvas.save();
        canvas.restore();
        return resultBitmap;
    }

    /**
     * Builds a tinted copy of a mask. The render-rect-sized bitmap is filled with color, using the
     * given alpha in place of the color's own alpha, and DST_IN then keeps that fill only where
     * the mask image has alpha. With alpha in 0..255 the added fields don't overlap, so color
     * 0xFFFF8000 with alpha 128 gives 0x80FF8000. A missing mask image leaves a solid color
     * rectangle.
     */
    public static APLPaintMask renderMask(APLPaintMask image, int color, int alpha) {
        if (image == null) {
            return image;
        }

        Bitmap bitmap = Bitmap.createBitmap(image.getRenderRect().width(), image.getRenderRect().height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 先绘制color
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        canvas.drawColor((alpha << 24) + (r << 16) + (g << 8) + b);
        // 上一步截取mask图像
        Paint paint = new Paint();
        if (image.getMaskImage() != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(image.getMaskImage(), 0, 0, paint);
        }
        canvas.save();
        canvas.restore();
        APLPaintMask mask = APLPaintMask.createWith(bitmap, image.getRenderRect(), image.getMaskSize());
        return mask;
    }

    /**
     * 将图片以平铺方式填充到指定大小
     *
     * @param originBitmap
     * @param size
     * @return
     */
    public static Bitmap resizeImageWithTile(Bitmap originBitmap, Point size) {

        // A null bitmap or a zero dimension returns the same object that was passed in rather than
        // a new bitmap.
        if (originBitmap == null || size.x == 0 || size.y == 0) {
            return originBitmap;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        // REPEAT in both directions tiles the source from the top-left corner, cutting off the
        // last row and column of tiles at the target edge.
        paint.setShader(new BitmapShader(originBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setAntiAlias(true);
        canvas.drawRect(0, 0, size.x, size.y, paint);

        canvas.save();
        canvas.restore();

        return resultBitmap;
    }

    /**
     * Builds the glitter layer for one stroke on a canvas of the background size. The stroke mask
     * goes into its scaled rect and the glitter texture is drawn over it at the origin. Two DST_IN
     * passes then keep the texture only where both the stroke mask and the template mask have
     * alpha. The texture and template mask are drawn unscaled from the origin, so they line up
     * with the background only when they match its size. The result is cropped to the scaled rect,
     * which becomes its render rect, and its mask size is set to the crop size.
     */
    private static APLPaintMask getBehindGlitterImage(APLPaintMask image, Point size,
                                                      APLPaintProGlitterTemplate template) {
        if (template == null || template.getGlitterImage() == null || template.getMaskImage() == null) {
            return null;
        }
        Bitmap glitterBitmap = template.getGlitterImage();
        Bitmap maskBitmap = template.getMaskImage();
        Bitmap newImage = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        Rect dstRect = getRenderRect(size, image.getMaskSize(), image.getRenderRect());

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(image.getMaskImage(), new Rect(0, 0, image.getRenderRect().width(),
                image.getRenderRect().height()), dstRect, paint);

        // 闪粉纹理
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(glitterBitmap, 0, 0, paint);

        // 设置混合获取两者交集
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(image.getMaskImage(), new Rect(0, 0, image.getRenderRect().width(),
                image.getRenderRect().height()), dstRect, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        canvas.save();
        canvas.restore();

        if (newImage == null) {
            return null;
        }
        Bitmap cropBitmap = cropImage(newImage, dstRect);
        if (!newImage.isRecycled() && newImage != cropBitmap) {
            newImage.recycle();
        }
        return APLPaintMask.createWith(cropBitmap, dstRect,
                new Point(cropBitmap.getWidth(), cropBitmap.getHeight()));
    }

    /**
     * Used below Android Q in place of the two blend passes. The mask is blended onto a
     * transparent, render-rect-sized bitmap with OVERLAY and then MULTIPLY. A null image or a null
     * mask image returns null; otherwise the caller owns and recycles the new bitmap.
     */
    public static Bitmap getMatteImage(APLPaintMask image) {

        if (image == null || image.getMaskImage() == null) {
            return image == null ? null : image.getMaskImage();
        }

        Point size = new Point(image.getRenderRect().width(), image.getRenderRect().height());
        Rect srcRect = new Rect(0, 0, size.x, size.y);
        Bitmap newBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(image.getMaskImage(), srcRect, srcRect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(image.getMaskImage(), srcRect, srcRect, paint);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }
}
