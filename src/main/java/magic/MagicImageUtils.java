package magic;

import crop.CropParams;

/**
 * Helpers of the magic AI background editor.
 */
public final class MagicImageUtils {

    private MagicImageUtils() {
    }

    /**
     * Whether the crop state moved away from the baseline: another crop or image rectangle,
     * scale, angle, flip or matrix.
     */
    public static boolean isTransformChanged(CropParams baseline, CropParams current) {
        return !baseline.getCropRect().equals(current.getCropRect())
                || !baseline.getBoundsRect().equals(current.getBoundsRect())
                || Float.compare(baseline.getScale(), current.getScale()) != 0
                || Float.compare(baseline.getAngle(), current.getAngle()) != 0
                || baseline.isFlipHorizontal() != current.isFlipHorizontal()
                || baseline.isFlipVertical() != current.isFlipVertical()
                || !baseline.getMatrix().equals(current.getMatrix());
    }
}
