/*
 * Applies a photo's adjustment parameters to a raw image through a shared GPUImage compositor, in
 * up to three passes: one filter group for colour, tone and sharpening, then a vignette, then an
 * overlay-blended makeup image. Parameters are read by layer and position from `BlurParams`; when
 * `MakeupEngine.enabled` is set, every layer is considered and the masked filter variants receive
 * averages for the subject and for the background, otherwise only layer 1 is read. Each pass
 * replaces the working bitmap and recycles the one it consumed, and the final bitmap is copied
 * into a new RawImage.
 */
package app.photo.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;

import arcsoft.aisg.dataprovider.RawImage;

import app.config.MakeupEngine;
import app.image.BitmapUtil;
import app.image.ImageUtils;
import params.BlurParams;
import app.state.ImageFormat;

import com.SelneTix.tools.BitmapUtils;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class PhotoEffectApplier {

    /**
     * Returns `input` itself, not a copy, when no parameter is set or the image cannot be
     * converted to a bitmap; otherwise it returns a newly created image.
     */
    public static RawImage applyEffects(GPUImage compositor, RawImage input, BlurParams params) {
        if (!hasAnyEffect(params, BlurParams.ALL_PARAMS)) {
            return input;
        }

        Bitmap src = input.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        if (src == null) {
            return input;
        }

        // A null result from the colour pass falls back to the unfiltered source, so the later
        // passes still run.
        Bitmap current = applyColorEffects(compositor, src, params);
        if (current == null) {
            current = src;
        }

        boolean hasVignette = hasAnyEffect(params, BlurParams.VIGNETTE_PARAMS);
        boolean hasMakeup = hasAnyEffect(params, BlurParams.MAKEUP_PARAMS);

        if (hasVignette) {
            GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
            // Position 21 drives the vignette start: 0 gives 0.75, equal to the end, so nothing
            // darkens, while 100 gives 0.75 − 0.3 = 0.45, a wider dark ring.
            float strength = 0.75f - params.getParam(1, 21) * 0.3f / 100.0f;
            vignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
            vignetteFilter.setVignetteStart(strength);
            vignetteFilter.setVignetteEnd(0.75f);

            compositor.setImage(current);
            compositor.setFilter(vignetteFilter);

            // If the pass returns null, the previous bitmap is kept and the vignette is skipped.
            Bitmap next = compositor.getBitmapWithFilterApplied();
            if (next != null) {
                ImageUtils.recycleBitmap(current);
                current = next;
            }

            vignetteFilter.destroy();
        }

        if (hasMakeup) {
            // The overlay pass runs only when the makeup file exists at the path derived from the
            // parameters.
            String makeupPath = MakeupSaver.getMakeupPath(params);
            File makeupFile = new File(makeupPath);
            if (makeupFile.exists()) {
                compositor.setImage(current);

                Bitmap mask = BitmapUtils.decodeFile(makeupPath);
                GPUImageTwoInputFilter maskFilter = new GPUImageOverlayBlendFilter();
                maskFilter.setBitmap(mask);
                compositor.setFilter(maskFilter);

                Bitmap next = compositor.getBitmapWithFilterApplied();
                if (next != null) {
                    ImageUtils.recycleBitmap(current);
                    current = next;
                }

                ImageUtils.recycleBitmap(mask);
                maskFilter.destroy();
            }
        }

        // The output takes the size of the last successful pass.
        RawImage output = RawImage.createBy(current.getWidth(), current.getHeight(), ImageFormat.DEFAULT);
        output.copyBitmap(current);

        ImageUtils.recycleBitmap(src);
        ImageUtils.recycleBitmap(current);

        return output;
    }

    // Averages layer 1 with layer 3 for the background, with layer 2 otherwise.
    private static float averageParam(BlurParams params, boolean isBg, int position) {
        // Example: layer 1 = 40 and layer 3 = 10 give 25.0 for the background; the division by
        // 2.0f keeps the half for odd sums.
        int total;
        if (isBg) {
            total = params.getParam(1, position) + params.getParam(3, position);
        } else {
            total = params.getParam(1, position) + params.getParam(2, position);
        }
        return total / 2.0f;
    }

    /**
     * Returns `src` unchanged when none of the three groups is set; otherwise the compositor's
     * result, which may be null.
     */
    private static Bitmap applyColorEffects(GPUImage compositor, Bitmap src, BlurParams params) {
        boolean hasAdjust = hasAnyEffect(params, BlurParams.ADJUST_PARAMS);
        boolean hasTone = hasAnyEffect(params, BlurParams.SHADOW_PARAMS);
        boolean hasSharpen = hasAnyEffect(params, BlurParams.SHARPEN_PARAMS);

        if (!hasAdjust && !hasTone && !hasSharpen) {
            return src;
        }

        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // The matting mask is scaled to the source size before any masked filter receives it, and
        // it is recycled after the pass.
        Bitmap mask = BitmapUtil.scaleToFit(MakeupEngine.mattingMask.getMaskImage(), src.getWidth(), src.getHeight());

        if (hasAdjust) {
            if (MakeupEngine.enabled) {
                addMaskedAdjust(group, mask, params);
            } else {
                addBaseAdjust(group, params);
            }
        }

        if (hasTone) {
            if (MakeupEngine.enabled) {
                addMaskedTone(group, mask, params);
            } else {
                addSimpleTone(group, params);
            }
        }

        if (hasSharpen) {
            if (MakeupEngine.enabled) {
                addMaskedSharpen(group, mask, params);
            } else {
                addSimpleSharpen(group, params);
            }
        }

        // All chosen filters run as one group in a single compositor pass, in the order added:
        // adjust, tone, sharpen.
        compositor.setImage(src);
        compositor.setFilter(group);

        Bitmap out = compositor.getBitmapWithFilterApplied();
        ImageUtils.recycleBitmap(mask);
        group.destroy();

        return out;
    }

    /**
     * Returns true at the first attribute with a non-zero value; with the engine enabled layers 1,
     * 2 and 3 are checked, otherwise only layer 1.
     */
    private static boolean hasAnyEffect(BlurParams params, int[] attributes) {
        if (MakeupEngine.enabled) {
            for (int attribute : attributes) {
                if (params.getParam(1, attribute) != 0
                        || params.getParam(2, attribute) != 0
                        || params.getParam(3, attribute) != 0) {
                    return true;
                }
            }
        } else {
            for (int attribute : attributes) {
                if (params.getParam(1, attribute) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Positions 10, 11, 12, 15, 16, 17, 18 and 20 feed brightness, exposure, contrast, saturation,
     * vibrance, temperature, tint and fade.
     */
    private static void addBaseAdjust(GPUImageFilterGroup group, BlurParams params) {
        ColorAdjustFilter filter = new ColorAdjustFilter();
        // Every value here comes from layer 1 alone.
        filter.setBrightness(params.getParam(1, 10));
        filter.setExposure(params.getParam(1, 11));
        filter.setContrast(params.getParam(1, 12));
        filter.setSaturation(params.getParam(1, 15));
        filter.setVibrance(params.getParam(1, 16));
        filter.setTemperature(params.getParam(1, 17));
        filter.setTint(params.getParam(1, 18));
        filter.setFade(params.getParam(1, 20));
        group.addFilter(filter);
    }

    /**
     * Same positions as the unmasked version, but the mask selects between subject values,
     * averaging layers 1 and 2, and background values, averaging layers 1 and 3.
     */
    private static void addMaskedAdjust(GPUImageFilterGroup group, Bitmap mask, BlurParams params) {
        ColorAdjustFilter2 filter = new ColorAdjustFilter2();
        filter.setBitmap(mask);

        filter.setBrightness(averageParam(params, false, 10));
        filter.setExposure(averageParam(params, false, 11));
        filter.setContrast(averageParam(params, false, 12));
        filter.setSaturation(averageParam(params, false, 15));
        filter.setVibrance(averageParam(params, false, 16));
        filter.setTemperature(averageParam(params, false, 17));
        filter.setTint(averageParam(params, false, 18));
        filter.setFade(averageParam(params, false, 20));

        filter.setBgBrightness(averageParam(params, true, 10));
        filter.setBgExposure(averageParam(params, true, 11));
        filter.setBgContrast(averageParam(params, true, 12));
        filter.setBgSaturation(averageParam(params, true, 15));
        filter.setBgVibrance(averageParam(params, true, 16));
        filter.setBgTemperature(averageParam(params, true, 17));
        filter.setBgTint(averageParam(params, true, 18));
        filter.setBgFade(averageParam(params, true, 20));

        group.addFilter(filter);
    }

    /**
     * Position 13 is highlights and 14 is shadows, read from layer 1 only.
     */
    private static void addSimpleTone(GPUImageFilterGroup group, BlurParams params) {
        SimpleToneFilter filter = new SimpleToneFilter();
        filter.setHighlights(params.getParam(1, 13));
        filter.setShadows(params.getParam(1, 14));
        group.addFilter(filter);
    }

    /**
     * Subject tone averages layers 1 and 2, background tone layers 1 and 3, chosen per pixel by
     * the mask.
     */
    private static void addMaskedTone(GPUImageFilterGroup group, Bitmap mask, BlurParams params) {
        ShadowHighlightFilter filter = new ShadowHighlightFilter();
        filter.setBitmap(mask);
        filter.setHighlights(averageParam(params, false, 13));
        filter.setShadows(averageParam(params, false, 14));
        filter.setBgHighlights(averageParam(params, true, 13));
        filter.setBgShadows(averageParam(params, true, 14));
        group.addFilter(filter);
    }

    /**
     * Position 19 is sharpness, read from layer 1 only.
     */
    private static void addSimpleSharpen(GPUImageFilterGroup group, BlurParams params) {
        SimpleSharpenFilter filter = new SimpleSharpenFilter();
        filter.setSharpness(params.getParam(1, 19));
        group.addFilter(filter);
    }

    /**
     * Subject sharpness averages layers 1 and 2, background sharpness layers 1 and 3.
     */
    private static void addMaskedSharpen(GPUImageFilterGroup group, Bitmap mask, BlurParams params) {
        SharpenFilter filter = new SharpenFilter();
        filter.setBitmap(mask);
        filter.setSharpness(averageParam(params, false, 19));
        filter.setBgSharpness(averageParam(params, true, 19));
        group.addFilter(filter);
    }

}
