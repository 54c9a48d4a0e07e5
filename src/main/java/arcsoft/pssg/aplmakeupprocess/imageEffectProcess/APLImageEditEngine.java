/*
 * Runs a native adjustment of one ImageType at a given intensity on an image.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess;

import arcsoft.aisg.dataprovider.RawImage;

public class APLImageEditEngine {

    public enum ImageType {
        ImageTypeStructure(0),
        ImageTypeVibrance(1),
        ImageTypeHighlight(2),
        ImageTypeShadow(3);

        final int nativeVal;

        ImageType(int nativeValue) {
            nativeVal = nativeValue;
        }
    }

    APLImageEditEngine() {
        super();
    }

    public static APLImageEditEngine createEditEngine() {
        return new APLImageEditEngine();
    }

    public boolean processImage(RawImage pOutImage, int intensity, ImageType type){
        boolean result = false;
        // The enum ordinal is passed; for each of the four constants it equals nativeVal.
        result = process(pOutImage,intensity, type.ordinal());
        return result;
    }

    /**
     * Implemented in native code, which must be linked before the first call or Java throws
     * UnsatisfiedLinkError.
     */
    private static native boolean process(RawImage pOutImage, int intensity, int imageType);
}
