/*
 * Runs an HSL colour adjustment through a GPUImage compositor: apply first checks whether any
 * slider is off zero, then converts the RawImage to a bitmap, picks a plain or mask-based filter
 * by MakeupEngine.enabled, and copies the filtered bitmap into a new RawImage. Slider values are
 * ColorsBean objects fetched from BlurParams by layer (1 is the base layer, 2 and 3 the masked
 * layers) and colour index 30 to 37. The builders turn each hue, saturation and lightness progress
 * into filter scales through the three conversion functions at the end. The same enabled flag
 * steers both hasAdjustment and apply, so they agree on which layers count.
 */
package app.hsl;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;

import app.config.MakeupEngine;

import app.image.ImageUtils;

import app.state.ImageFormat;

import com.jalsario.ai.photo.feature.edit.bean.hsl.ColorsBean;

import params.BlurParams;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Maps HSL slider values to the compositor's {@link HslParams} / {@link MaskHslParams}
 * and applies the resulting filter to a {@link RawImage}.
 */
public class HslEffect {

    /**
     * Returns the very same object when nothing is adjusted; otherwise returns a new RawImage and
     * does not release the input, so the caller owns both.
     */
    public static RawImage apply(GPUImage compositor, RawImage raw, BlurParams params) {
        if (!hasAdjustment(params)) return raw;

        // The bitmap is made as ARGB_8888 for the compositor and freed once the filtered result
        // has been read.
        Bitmap src = raw.resample2JavaBmp(Bitmap.Config.ARGB_8888);
        compositor.setImage(src);

        if (MakeupEngine.enabled) {
            // The mask comes from the shared matting state, so it has to be available whenever
            // MakeupEngine.enabled is true.
            Bitmap mask = MakeupEngine.mattingMask.getMaskImage();
            MaskHslParams masked = buildMaskedParams(mask, params);
            compositor.setFilter(masked);
        } else {
            HslParams raster = buildHslParams(params);
            compositor.setFilter(raster);
        }

        Bitmap dst = compositor.getBitmapWithFilterApplied();
        // Recycled only after the filtered bitmap is read; recycling it earlier would hand the compositor a
        // recycled bitmap.
        ImageUtils.recycleBitmap(src);

        // The result takes the filtered bitmap's size, and dst is recycled only after copyBitmap
        // has read it.
        RawImage out = RawImage.createBy(dst.getWidth(), dst.getHeight(), ImageFormat.BITMAP_FORMAT);
        out.copyBitmap(dst);
        ImageUtils.recycleBitmap(dst);
        return out;
    }

    /**
     * True when at least one colour index has a non-zero hue, saturation or lightness in a layer
     * that apply would use; when all are zero or null, apply skips the GPU pass.
     */
    private static boolean hasAdjustment(BlurParams params) {
        if (MakeupEngine.enabled) {
            // with a mask, the base layer and both masked layers count
            for (int i : BlurParams.ADJUSTMENT_INDICES) {
                ColorsBean base = params.getColorBean(1, i);
                ColorsBean inclusive = params.getColorBean(2, i);
                ColorsBean invExclusive = params.getColorBean(3, i);
                if (isNonZero(base)
                        || isNonZero(inclusive)
                        || isNonZero(invExclusive)) {
                    return true;
                }
            }
            return false;
        }

        // Without a mask only the base layer is read; values left in layers 2 and 3 do not count.
        for (int i : BlurParams.ADJUSTMENT_INDICES) {
            if (isNonZero(params.getColorBean(1, i))) return true;
        }
        return false;
    }

    /**
     * A missing bean counts as no adjustment for that colour.
     */
    private static boolean isNonZero(ColorsBean cb) {
        if (cb == null) return false;
        return cb.getHueProgress() != 0
                || cb.getLightnessProgress() != 0
                || cb.getSaturationProgress() != 0;
    }

    /**
     * Adds the base layer to one masked layer (2, or 3 when isInvExclusive) and clamps each
     * channel to -100..100, e.g. base hue 70 plus area hue 50 gives 120, stored as 100. Both beans
     * must be non-null, since their fields are read directly.
     */
    private static ColorsBean combineBeans(BlurParams params, boolean isInvExclusive, int colorType) {
        ColorsBean base = params.getColorBean(1, colorType);
        ColorsBean area = params.getColorBean(isInvExclusive ? 3 : 2, colorType);
        int h = Math.max(-100, Math.min(100, base.getHueProgress() + area.getHueProgress()));
        int s = Math.max(-100, Math.min(100, base.getSaturationProgress() + area.getSaturationProgress()));
        int l = Math.max(-100, Math.min(100, base.getLightnessProgress() + area.getLightnessProgress()));
        return new ColorsBean(h, s, l);
    }

    /**
     * Reads only the base layer, colour indices 30 to 37 in order into ranges 0 to 7; every one of
     * these beans must be non-null here.
     */
    private static HslParams buildHslParams(BlurParams params) {
        HslParams p = new HslParams();

        ColorsBean red = params.getColorBean(1, 30);
        ColorsBean orange = params.getColorBean(1, 31);
        ColorsBean yellow = params.getColorBean(1, 32);
        ColorsBean green = params.getColorBean(1, 33);
        ColorsBean blue = params.getColorBean(1, 34);
        ColorsBean cyan = params.getColorBean(1, 35);
        ColorsBean purple = params.getColorBean(1, 36);
        ColorsBean magenta = params.getColorBean(1, 37);

        p.setRange0(hueToScale(red.getHueProgress()), saturationToScale(red.getSaturationProgress()), lightnessToScale(red.getLightnessProgress()));
        p.setRange1(hueToScale(orange.getHueProgress()), saturationToScale(orange.getSaturationProgress()), lightnessToScale(orange.getLightnessProgress()));
        p.setRange2(hueToScale(yellow.getHueProgress()), saturationToScale(yellow.getSaturationProgress()), lightnessToScale(yellow.getLightnessProgress()));
        p.setRange3(hueToScale(green.getHueProgress()), saturationToScale(green.getSaturationProgress()), lightnessToScale(green.getLightnessProgress()));
        p.setRange4(hueToScale(blue.getHueProgress()), saturationToScale(blue.getSaturationProgress()), lightnessToScale(blue.getLightnessProgress()));
        p.setRange5(hueToScale(cyan.getHueProgress()), saturationToScale(cyan.getSaturationProgress()), lightnessToScale(cyan.getLightnessProgress()));
        p.setRange6(hueToScale(purple.getHueProgress()), saturationToScale(purple.getSaturationProgress()), lightnessToScale(purple.getLightnessProgress()));
        p.setRange7(hueToScale(magenta.getHueProgress()), saturationToScale(magenta.getSaturationProgress()), lightnessToScale(magenta.getLightnessProgress()));
        return p;
    }

    /**
     * Fills two sets of eight ranges, MaskRange from base plus layer 2 and MaskCombinedRange from
     * base plus layer 3, together with the matting mask bitmap.
     */
    private static MaskHslParams buildMaskedParams(Bitmap face, BlurParams params) {
        MaskHslParams p = new MaskHslParams();
        p.setMaskImage(face);

        // base layer combined with layer 2 (indices 30~37)
        ColorsBean red = combineBeans(params, false, 30);       // red
        ColorsBean orange = combineBeans(params, false, 31);    // orange
        ColorsBean yellow = combineBeans(params, false, 32);    // yellow
        ColorsBean green = combineBeans(params, false, 33);     // green
        ColorsBean blue = combineBeans(params, false, 34);      // blue
        ColorsBean cyan = combineBeans(params, false, 35);      // cyan
        ColorsBean purple = combineBeans(params, false, 36);    // purple
        ColorsBean magenta = combineBeans(params, false, 37);   // magenta

        p.setMaskRange0(hueToScale(red.getHueProgress()), saturationToScale(red.getSaturationProgress()), lightnessToScale(red.getLightnessProgress()));
        p.setMaskRange1(hueToScale(orange.getHueProgress()), saturationToScale(orange.getSaturationProgress()), lightnessToScale(orange.getLightnessProgress()));
        p.setMaskRange2(hueToScale(yellow.getHueProgress()), saturationToScale(yellow.getSaturationProgress()), lightnessToScale(yellow.getLightnessProgress()));
        p.setMaskRange3(hueToScale(green.getHueProgress()), saturationToScale(green.getSaturationProgress()), lightnessToScale(green.getLightnessProgress()));
        p.setMaskRange4(hueToScale(blue.getHueProgress()), saturationToScale(blue.getSaturationProgress()), lightnessToScale(blue.getLightnessProgress()));
        p.setMaskRange5(hueToScale(cyan.getHueProgress()), saturationToScale(cyan.getSaturationProgress()), lightnessToScale(cyan.getLightnessProgress()));
        p.setMaskRange6(hueToScale(purple.getHueProgress()), saturationToScale(purple.getSaturationProgress()), lightnessToScale(purple.getLightnessProgress()));
        p.setMaskRange7(hueToScale(magenta.getHueProgress()), saturationToScale(magenta.getSaturationProgress()), lightnessToScale(magenta.getLightnessProgress()));

        // base layer combined with layer 3 (indices 30~37)
        ColorsBean red2 = combineBeans(params, true, 30);    // red
        ColorsBean orange2 = combineBeans(params, true, 31); // orange
        ColorsBean yellow2 = combineBeans(params, true, 32); // yellow
        ColorsBean green2 = combineBeans(params, true, 33);  // green
        ColorsBean blue2 = combineBeans(params, true, 34);   // blue
        ColorsBean cyan2 = combineBeans(params, true, 35);   // cyan
        ColorsBean purple2 = combineBeans(params, true, 36); // purple
        ColorsBean magenta2 = combineBeans(params, true, 37);// magenta

        p.setMaskCombinedRange0(hueToScale(red2.getHueProgress()), saturationToScale(red2.getSaturationProgress()), lightnessToScale(red2.getLightnessProgress()));
        p.setMaskCombinedRange1(hueToScale(orange2.getHueProgress()), saturationToScale(orange2.getSaturationProgress()), lightnessToScale(orange2.getLightnessProgress()));
        p.setMaskCombinedRange2(hueToScale(yellow2.getHueProgress()), saturationToScale(yellow2.getSaturationProgress()), lightnessToScale(yellow2.getLightnessProgress()));
        p.setMaskCombinedRange3(hueToScale(green2.getHueProgress()), saturationToScale(green2.getSaturationProgress()), lightnessToScale(green2.getLightnessProgress()));
        p.setMaskCombinedRange4(hueToScale(blue2.getHueProgress()), saturationToScale(blue2.getSaturationProgress()), lightnessToScale(blue2.getLightnessProgress()));
        p.setMaskCombinedRange5(hueToScale(cyan2.getHueProgress()), saturationToScale(cyan2.getSaturationProgress()), lightnessToScale(cyan2.getLightnessProgress()));
        p.setMaskCombinedRange6(hueToScale(purple2.getHueProgress()), saturationToScale(purple2.getSaturationProgress()), lightnessToScale(purple2.getLightnessProgress()));
        p.setMaskCombinedRange7(hueToScale(magenta2.getHueProgress()), saturationToScale(magenta2.getSaturationProgress()), lightnessToScale(magenta2.getLightnessProgress()));

        return p;
    }

    // ---- Scale conversions ----

    private static float hueToScale(int progress) {
        // -100 ~ +100 mapped to -0.075 ~ +0.075
        float scaled = progress * 0.075f / 100.0f;
        // Example: progress 40 gives 40 × 0.075 / 100 = 0.03, and zero gives no hue shift.
        return (scaled + 0f);
    }

    /**
     * Zero takes the positive branch and yields exactly 1.0, leaving saturation unchanged; e.g. 40
     * gives 1.2 and -50 gives about 0.9. Inputs are not clamped here, so values outside -100..100
     * go past the listed ranges.
     */
    private static float saturationToScale(int progress) {
        // negative: 1.0 + p * 0.2 / 100 -> [0.8, 1.0]
        // positive: 1.0 + p * 0.5 / 100 -> [1.0, 1.5]
        return 1.0f + (progress >= 0 ? progress * 0.5f : progress * 0.19999999f) / 100.0f;
    }

    /**
     * Example: 50 gives 1.05 and -60 gives about 0.97, while zero gives 1.0, so an untouched
     * slider leaves lightness as it is.
     */
    private static float lightnessToScale(int progress) {
        // negative: 1.0 + p * 0.05 / 100 -> [0.95, 1.0]
        // positive: 1.0 + p * 0.1 / 100  -> [1.0, 1.1]
        return 1.0f + (progress >= 0 ? progress * 0.100000024f : progress * 0.050000012f) / 100.0f;
    }
}
