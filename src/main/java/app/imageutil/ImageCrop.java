/*
 * Crops, rotates and flips images and keeps two static RawImage copies: a small preview and a
 * promoted cached image. setPreviewImage copies a small image into cachedPreview, updatePreview
 * moves that copy into cachedImage, and releaseImages frees both. applyCrop turns a RawImage into
 * a Bitmap, lets cropBitmapScaled apply the crop matrix and cut out the crop rect, then copies the
 * result back into a new RawImage. updatePreview and setPreviewImage skip destroying images the
 * face session still holds as its input or output.
 */
package app.imageutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;

import app.config.MakeupEngine;

import app.state.ImageFormat;

import params.BlurParams;

import app.image.ImageUtils;

import crop.CropParams;

public class ImageCrop {
    /**
     * Shared params filled by setCropParams and read by the static getters; applyCrop does not use
     * them, it takes its params from BlurParams.
     */
    private static final CropParams cropParams = new CropParams();
    public static RawImage cachedImage;
    public static RawImage cachedPreview;

    public static RectF getCropRect(){return cropParams.getCropRect();}
    public static Matrix getCropMatrix(){return cropParams.getMatrix();}
    public static float getCropRotation(){return cropParams.getRotation();}
    /**
     * True if any crop or bounds width is set, either flip is on, rotation is non-zero or scale is
     * not 1; all-zero rects with no rotation and scale 1 give false. The parameter hides the
     * static field.
     */
    public static boolean needsCrop(CropParams cropParams) {
        return cropParams.getCropRect().width() != 0 || cropParams.getBoundsRect().width() != 0 || cropParams.isFlippedHorizontal() || cropParams.isFlippedVertical() || cropParams.getRotation() != 0 || cropParams.getScale() != 1;
    }
    public static boolean isFlippedHorizontal() {return cropParams.isFlippedHorizontal();}
    public static boolean isFlippedVertical() {return cropParams.isFlippedVertical();}
    /**
     * Either side over 2000 counts: 2001x10 is large, 2000x2000 is not.
     */
    public static boolean isLargeImage(RawImage image) {
        return image != null && (image.imageWidth() > 2000 || image.imageHeight() > 2000);
    }

    /**
     * cachedImage is set to null only when it is destroyed here; if its native data was already
     * gone, the old reference stays.
     */
    public static void releaseImages() {
        destroyPreview();
        if (cachedImage != null && !cachedImage.isDestroyNativeData()) {
            cachedImage.destroyData();
            cachedImage = null;
        }
    }

    private static void destroyImage(RawImage rawImage) {
        if (rawImage != null && !rawImage.isDestroyNativeData()) {
            rawImage.destroyData();
        }
    }
    private static void destroyPreview() {
        if (cachedPreview != null && !cachedPreview.isDestroyNativeData()) {
            cachedPreview.destroyData();
            cachedPreview = null;
        }
    }

    public static void updatePreview() {
        if (cachedPreview != null && !cachedPreview.isDestroyNativeData()) {
            // The old cached image is freed unless the face session still holds it as its input or
            // output.
            if (cachedImage != MakeupEngine.faceSession.getInputImage()
                    && cachedImage != MakeupEngine.faceSession.getOutputImage()) {
                destroyImage(cachedImage);
            }
            // A copy is needed because destroyPreview, called next, frees cachedPreview's native
            // data.
            cachedImage = RawImage.createBy(cachedPreview.imageWidth(), cachedPreview.imageHeight(), 5);
            cachedImage.copyDataFrom(cachedPreview);
            destroyPreview();
        }
    }


    /**
     * Returns the same instance when no crop is needed, otherwise a new ARGB image, leaving the
     * input untouched; the caller must track which one it holds.
     */
    public static RawImage applyCrop(RawImage image, BlurParams params) {
        CropParams cp = params.getCropParams();
        if (needsCrop(cp)) {
            // Large images need their crop rect scaled by source width over face session width,
            // since the rect is in session pixels.
            boolean isLargeImage = isLargeImage(image);
            Bitmap bitmapSrc = image.resample2JavaBmp(Bitmap.Config.ARGB_8888);
            Bitmap croppedBitmap = cropBitmapScaled(bitmapSrc, cp, isLargeImage);
            RawImage result = RawImage.createBy(croppedBitmap.getWidth(), croppedBitmap.getHeight(), ImageFormat.ARGB);
            result.copyBitmap(croppedBitmap);
            // Both bitmaps are recycled only after copyBitmap has read croppedBitmap.
            ImageUtils.recycleBitmap(bitmapSrc);
            ImageUtils.recycleBitmap(croppedBitmap);
            return result;
        } else {
            return image;
        }
    }

    /**
     * The crop rect is measured from the bounds rect: bounds left 50 with crop left 80 and width
     * 301.4 gives crop left 30, width 301, right 331.
     */
    public static Bitmap cropBitmapScaled(Bitmap src, CropParams cropParams, boolean needsScaleImage) {
        int diffX = Math.round((cropParams.getCropRect().left - cropParams.getBoundsRect().left) / 1f);
        int diffY = Math.round((cropParams.getCropRect().top - cropParams.getBoundsRect().top) / 1f);
        int cropWidth = Math.round((cropParams.getCropRect().width() / 1f));
        int cropHeight = Math.round((cropParams.getCropRect().height() / 1f));

        Rect crop = new Rect(diffX, diffY, cropWidth + diffX, cropHeight + diffY);

        if (needsScaleImage) {
            // Map the crop rect onto the actual bitmap size
            float ratio = (float) src.getWidth() / MakeupEngine.faceSession.getImageWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio, 0, 0);
            RectF cropRect = new RectF(crop.left, crop.top, crop.right, crop.bottom);
            matrix.mapRect(cropRect);
            // The int casts truncate: with ratio 1.5, left 30 and right 331 become 45 and 496.
            crop.set((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
        }

        // The whole source is first transformed by the crop matrix. The crop rect is then read
        // from that transformed bitmap; an empty crop rect keeps the whole transformed bitmap.
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), cropParams.getMatrix(), true);
        if (crop.isEmpty()) crop.set(0, 0, rotated.getWidth(), rotated.getHeight());

	// Keep both dimensions even
	if (crop.height() % 2 == 1 && crop.height() > 1) crop.bottom = crop.bottom - 1;
    
	// An odd size loses one pixel on the right or bottom, so width 301 becomes 300; the > 1 guard
	// keeps a width or height of 1 from dropping to 0.
	if (crop.width() % 2 == 1 && crop.width() > 1) crop.right = crop.right - 1;
   
        // The target matches the crop size, so drawBitmap copies the source rect one to one
        // without scaling.
        Bitmap cropped = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
	
        Canvas canvas = new Canvas(cropped);

        canvas.drawBitmap(rotated, crop, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), null);
        rotated.recycle();
        return cropped;
    }

    /**
     * Does the same as cropBitmapScaled but with no rescaling, no empty-rect fallback and no
     * even-size trimming; a zero-width or zero-height crop rect makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap cropBitmap(Bitmap src, CropParams isSetCropParams) {
        int diffX = Math.round((isSetCropParams.getCropRect().left - isSetCropParams.getBoundsRect().left) / 1f);
        int diffY = Math.round((isSetCropParams.getCropRect().top - isSetCropParams.getBoundsRect().top) / 1f);
        int cropWidth = Math.round((isSetCropParams.getCropRect().width() / 1f));
        int cropHeight = Math.round((isSetCropParams.getCropRect().height() / 1f));

        Rect crop = new Rect(diffX, diffY, cropWidth + diffX, cropHeight + diffY);

        Bitmap cropped = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cropped);

        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), isSetCropParams.getMatrix(), true);

        canvas.drawBitmap(rotated, crop, new Rect(0, 0, cropped.getWidth(), cropped.getHeight()), null);

        rotated.recycle();

        return cropped;
    }

    /**
     * Passes cp to set on the shared instance that the static getters read.
     */
    public static void setCropParams(CropParams cp) {
        cropParams.set(cp);
    }

    public static void setPreviewImage(RawImage rawImage) {
        // Only live images no larger than 2000 px on either side are kept; any other image leaves
        // the current preview as it was.
        if (rawImage != null && !rawImage.isDestroyNativeData()
                && !isLargeImage(rawImage)
        ) {
            // The old preview is kept alive if it is the session's input, the cached image, or the
            // incoming image, because copyDataFrom below still reads from it.
            if (cachedPreview != MakeupEngine.faceSession.getInputImage()
                    && cachedPreview != cachedImage && cachedPreview != rawImage) {
                destroyImage(cachedPreview);
            }
            cachedPreview = RawImage.createBy(rawImage.imageWidth(), rawImage.imageHeight(), 5);
            cachedPreview.copyDataFrom(rawImage);
        }
    }
}
