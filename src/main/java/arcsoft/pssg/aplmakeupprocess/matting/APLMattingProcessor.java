/*
 * Runs the portrait matting pipeline on bitmaps. It detects a portrait mask with the Matting
 * engine, builds a background from an APLMattingParam, cuts or feathers the foreground with the
 * mask, and alpha-merges the two. generateWith chains the last three steps and recycles the
 * intermediate bitmaps, leaving only the merged result. Detection is separate and yields an
 * APLMattingMask that the caller passes in later. On the normal path each method frees the
 * temporary engine, buffers and bitmaps it creates; the returned bitmaps belong to the caller.
 */
package arcsoft.pssg.aplmakeupprocess.matting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.background.Matting;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGRenderHelper;

public class APLMattingProcessor {
    APLMattingProcessor(){

    }

    public static APLMattingProcessor createMattingProcessor(){
        return new APLMattingProcessor();
    }
    // 蒙版尺寸：按比例缩放，使长边为 512
    private Point getMattingMaskSize(RawImage imageData) {
        Point point = new Point(imageData.imageWidth(), imageData.imageHeight());
        // For a 2000x1500 image the scale is 512/2000 = 0.256, which gives 512x384; the int casts
        // drop any fraction.
        float scale = 512 * 1.0f / Math.max(point.x, point.y);
        Point size = new Point((int) (point.x * scale), (int) (point.y * scale));

        return size;
    }

//    使用原始的图片数据检测, 如果有人像, 则返回人像的蒙版, 如果没有, 则返回 null
//    @param inImageData 原始图片数据
//    @param isImageCropped 原始图片数据是否已经裁剪过了
//    @param maskResultType 蒙版结果的格式类型
//      @return 返回的蒙版数据
    public APLMattingMask detctWithRawImage(RawImage inImageData, boolean isImageCropped, Bitmap.Config maskResultType){
        APLMattingMask matMask = null;
        // A new engine is created for every call and destroyed before returning.
        Matting matting = Matting.createMatting();
        matting.doPreProcessMatting();
        // The gray output buffer is sized by the engine's dimensions, not the input image's.
        RawImage rawImage=RawImage.createBy((int)matting.getWdith(),(int)matting.getHeight(),RawImage.IMAGE_DATA_FMT_GRAY);
        boolean ret = matting.doProcess(inImageData, rawImage,isImageCropped);

        if (ret) {//如果有分割出人像来
            // The mask is taken as ALPHA_8 at engine resolution, then resized to the 512-long-edge
            // size in the requested config.
            Bitmap bigMaskBitmap=rawImage.resample2JavaBmp(Bitmap.Config.ALPHA_8);
            Bitmap scaleBitmap=APLBGImageRenderHelper.resizeMattingMask(bigMaskBitmap, getMattingMaskSize(inImageData), maskResultType);

            // The resize helper may return its input. The large bitmap is recycled only when a new
            // one was made, so the returned mask never points at a recycled bitmap.
            if(bigMaskBitmap!=scaleBitmap){
                bigMaskBitmap.recycle();
            }
            matMask=APLMattingMask.createMattingMaskWith(scaleBitmap);
        }
        // The buffer and engine are freed whether or not a portrait was found.
        if(rawImage!=null) {
            rawImage.destroyData();
        }
        matting.destroyEngine();
        return matMask;
    }

//    检测图片中的人像, 如果有人像, 则返回人像的蒙版, 如果没有, 则返回 null
//    @param inImage 原始图片
//    @param isImageCropped 原始图片是否已经裁剪过了
//    @return 返回的蒙版数据
    public APLMattingMask detectWithImage(Bitmap inImage, boolean isImageCropped){
        APLMattingMask matMask = null;
        RawImage imageData = null;
        // The caller's bitmap is copied into an ARGB buffer, so the caller keeps ownership of
        // inImage. Detection uses the ARGB_8888 mask overload.
        imageData = RawImage.createBy(inImage.getWidth(),inImage.getHeight(), RawImage.IMAGE_DATA_FMT_ARGB);
        imageData.copyBitmap(inImage);
        matMask = detctWithRawImage(imageData, isImageCropped);

        if (imageData != null) {
            imageData.destroyData();
            imageData = null;
        }

         return matMask;
    }

//    生成背景图
//    @param param 背景参数
//    @return 背景图片，无法生成时为 null
    public Bitmap generateBackgroundImage(APLMattingParam param){
        Bitmap backImage = null;
        // A null parameter or an output size with a zero or negative side yields null.
        if (param == null || param.getOutputSize().x <= 0 || param.getOutputSize().y <= 0) {
            return backImage;
        }

        // 0xFF000000 is the int -16777216, so this signed comparison passes for opaque colors such
        // as 0xFF00FF00 and for every non-negative int. A color with alpha 0x80 to 0xFE fails it,
        // and when there are no pictures the result is null.
        if (param.getMattingColor() >= 0xFF000000 || (param.getPicParams() != null && param.getPicParams().size() > 0)) {
            backImage = Bitmap.createBitmap(param.getOutputSize().x, param.getOutputSize().y, Bitmap.Config.ARGB_8888);
            Canvas backCanvas = new Canvas(backImage);
            if (param.getPicParams() != null && param.getPicParams().size() > 0) {
                for (APLMattingPictureParam picParam : param.getPicParams()) {
                    Bitmap picBitmap = picParam.getPicBmp();
                    boolean isRecyclePic = picBitmap != null;
                    int blurIntensity = picParam.getBlurIntensity();
                    Bitmap newPicBitmap = picBitmap;
                    // Only an existing bitmap with a positive blur intensity is blurred. In every
                    // other case the layer's own bitmap is drawn.
                    if (isRecyclePic && blurIntensity  > 0) {
                        newPicBitmap = APLBGImageRenderHelper.blurImage(APLMattingMask.getRendContext(), picBitmap, blurIntensity, false);
                    }

                    Point oriSize = new Point(newPicBitmap.getWidth(), newPicBitmap.getHeight());
                    // The base rectangle comes from the output size and the picture size. The
                    // matrix then applies the layer's offset, scale and angle on top of it.
                    Rect oriRect = APLBGRenderHelper.getForegroundOriRenderRect(new Point(param.getOutputSize().x, param.getOutputSize().y), oriSize);
                    Matrix matrix = APLBGRenderHelper.getForegroundRenderMatrix(oriRect, oriSize, APLBGParam.createWithOffset(picParam.getPicOffset(), picParam.getPicScale(), picParam.getPicAngle()));
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setAlpha(picParam.getPicAlpha());
                    // Layers are drawn in list order, so later layers cover earlier ones.
                    backCanvas.drawBitmap(newPicBitmap, matrix, paint);

                    // Only the blurred copy is recycled. The layer's own bitmap stays owned by the
                    // parameter.
                    if (newPicBitmap != picBitmap) {
                        newPicBitmap.recycle();
                        newPicBitmap = null;
                    }
                }
            } else {
                // The color fills the whole canvas only when there are no picture layers.
                backCanvas.drawColor(param.getMattingColor());
            }

            backCanvas.save();
            backCanvas.restore();
        }

         return backImage;
    }

//    生成前景图
//    @param inImage 人像原始图片
//    @param mask    人像蒙版数据
//    @param blurIntensity 前景模糊强度
//    @return 处理之后的人像图片
    public Bitmap generateForegroundImage(Bitmap inImage,APLMattingMask mask, int blurIntensity){
        Bitmap foreImageBlur = inImage;
        if (mask != null && mask.getMaskImage() != null && inImage != null) {
            // Zero or below gives a hard-edged cut with the mask as is. Above zero, the mask is
            // blurred first to feather the edge.
            if (blurIntensity <= 0) {
                foreImageBlur = APLBGImageRenderHelper.processForegroundImage(inImage, new Rect(0, 0, inImage.getWidth(), inImage.getHeight()), mask.getMaskImage(), new Point(inImage.getWidth(), inImage.getHeight()));
            } else {
                Bitmap fgMaskOri = APLBGImageRenderHelper.processImageForegroundMask(mask.getMaskImage());
                // For example, an intensity of 30 gives a blur radius of 10.0 and 10 gives about
                // 3.33.
                float radius = blurIntensity * 1.0f / 3;

                Bitmap fgMaskOriBlur = APLBGImageRenderHelper.blurImage(APLMattingMask.getRendContext(), fgMaskOri, radius, false);
                // The unblurred mask is freed right after blurring, and the blurred one after the
                // feathered image is built.
                if (fgMaskOri != null) {
                    fgMaskOri.recycle();
                    fgMaskOri = null;
                }

                foreImageBlur = APLBGImageRenderHelper.processFeatherForegroundImage(inImage, new Rect(0, 0, inImage.getWidth(), inImage.getHeight()), fgMaskOriBlur, new Point(inImage.getWidth(), inImage.getHeight()));

                fgMaskOriBlur.recycle();
                fgMaskOriBlur = null;
            }
        }
        // Returns inImage itself when the mask, its bitmap or the image is missing, so callers
        // must compare before recycling, as generateWith does.
        return foreImageBlur;
    }

//    根据前景图与背景图进行 alpha 混合处理.
//    @param imageBackground 背景图
//    @param imageForeground 前景图
//    @param mergeAlpha 混合透明度
//    @return   混合处理之后的图片
    public Bitmap mergeBackgroudImage(Bitmap imageBackground ,Bitmap imageForeground, int mergeAlpha){
        Bitmap mergeBitmap = null;
        // With no foreground, the background bitmap itself is returned rather than a new one.
        if (imageForeground == null) {
            mergeBitmap = imageBackground;
        } else {
            mergeBitmap = APLBGImageRenderHelper.processBackgroundRenderWithAlpha(imageBackground, imageForeground, mergeAlpha);
        }

         return mergeBitmap;
    }

//    生成图片的前后景融合处理
//    @return 返回背景图处理后的图片
//    @param mergeAlpha 背景图层与前景的合并透明度
//    @param blurIntensity 前景模糊强度
//    @param mattingMask 图像的蒙版
//    @param  param 背景图层参数
    public Bitmap generateWith(Bitmap inImage,APLMattingMask mattingMask, int blurIntensity,int mergeAlpha,APLMattingParam matParam){
        Bitmap destImage = inImage;
        int inWidth = inImage.getWidth();
        int inHeight = inImage.getHeight();
        // Work happens only when the input matches the output size. For a 1080x1920 input with a
        // 720x1280 output, inImage is returned unchanged.
        if ((inWidth == matParam.getOutputSize().x) && (inHeight == matParam.getOutputSize().y)) {
            //背景只当背景处理，前景仅当前景处理
            Bitmap backgroundImage= generateBackgroundImage(matParam);
            Bitmap foregroundImage= generateForegroundImage(inImage, mattingMask, blurIntensity);
            Bitmap tmpDestImage= mergeBackgroudImage(backgroundImage, foregroundImage, mergeAlpha);
            // The background and a foreground other than inImage are recycled after the merge.
            // inImage itself is never recycled here.
            if (backgroundImage != null) {
                backgroundImage.recycle();
                backgroundImage = null;
            }
            if (foregroundImage != null && foregroundImage != inImage) {
                foregroundImage.recycle();
                foregroundImage = null;
            }
            destImage = tmpDestImage;
        }

        return destImage;
    }

    public APLMattingMask detctWithRawImage(RawImage inImageData, boolean isImageCropped){
        // Callers without a preference get a full ARGB_8888 mask.
        Bitmap.Config maskResultType = Bitmap.Config.ARGB_8888;
        return detctWithRawImage(inImageData,isImageCropped,maskResultType);
    }
}
