/*
 * Wraps a native relighting engine behind the APLLighting interface. doPreprocess checks and
 * stores a source image, face info and same-sized mask, then allocates an output image with the
 * source's dimensions; doLightImage renders into that single output buffer, so each call
 * overwrites the image returned by the previous one. doPreprocess must succeed before
 * doLightImage, and release frees the engine and all images.
 */
package privinex;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;

import com.jalsario.apllight.api.APLLightFaceInfo;
import com.jalsario.apllight.api.APLLightParam;
import com.jalsario.apllight.api.APLLighting;
import com.jalsario.apllight.engine.APLPrivinex;

public class FaceRelighter implements APLLighting {
    private RawImage sourceImage;
    private RawImage outputImage;
    private APLLightFaceInfo faceInfo;
    private RawImage maskImage;

    private APLPrivinex privinex;

    /**
     * Package-private; outside callers go through create.
     */
    FaceRelighter(UserData userData) {
        privinex = APLPrivinex.createInstance(userData);
    }

    public static FaceRelighter create(UserData userData) {
        return new FaceRelighter(userData);
    }

    private void releaseSource() {
        // Destroys the image only if its native data is still alive, so the release helpers skip
        // images already destroyed.
        if (sourceImage != null && !sourceImage.isDestroyNativeData()) {
            sourceImage.destroyData();
        }
    }
    private void releaseMask() {
        if (maskImage != null && !maskImage.isDestroyNativeData()) {
            maskImage.destroyData();
        }
    }
    private void releaseOutput() {
        if (outputImage != null && !outputImage.isDestroyNativeData()) {
            outputImage.destroyData();
        }
    }

    private void resetOutput() {
        releaseOutput();

        outputImage = RawImage.createBy(sourceImage.imageWidth(), sourceImage.imageHeight(), 16);
    }

    public void release() {
        if (privinex != null) {
            privinex.release();
        }
        releaseSource();
        releaseOutput();
        releaseMask();
    }

    @Override
    public RawImage doLightImage(APLLightParam lightParam) {
        // Returns null when the engine is absent or relighting fails, otherwise the shared output
        // image.
        boolean result = privinex != null ? privinex.relight(sourceImage, faceInfo, maskImage, lightParam, outputImage) : false;
        return result ? outputImage : null;
    }

    @Override
    public boolean doPreprocess(RawImage sourceImage, APLLightFaceInfo faceInfo, RawImage maskImage) {
        // Rejected input returns false and leaves the previously stored images untouched.
        if (sourceImage == null || faceInfo == null || maskImage == null) {
            return false;
        }
        if (sourceImage.imageWidth() != maskImage.imageWidth() ||
                sourceImage.imageHeight() != maskImage.imageHeight()) {
            return false;
        }
        releaseSource();
        // The old mask is freed only when a different mask object is passed, so the same mask can
        // be reused across calls.
        if (this.maskImage != maskImage) {
            releaseMask();
        }
        this.sourceImage = sourceImage;
        this.faceInfo = faceInfo;
        this.maskImage = maskImage;

        resetOutput();

        return true;
    }
}
