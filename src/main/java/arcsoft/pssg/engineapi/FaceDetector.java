/*
 * Thin Java front end to a native face detector. The constructor creates the native instance, init
 * sizes it for an image, and either process overload fills a FaceInfo. Each reports success when
 * its native call returns zero. reset and uninit forward to native code, while the native instance
 * itself is destroyed only on finalization.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

public class FaceDetector {
    private long mNativeInstance;

    public FaceDetector() {
        nativeCreate();
    }

    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private final native void nativeCreate();

    private final native void nativeDestroy();

    private final native long nativeInit(int imgWidth, int imgHeight);

    private final native long nativeProcess(byte[] imgData, int imgWidth, int imgHeight, int imgstride,
                                            FaceInfo outFaceInfo);

    private final native void nativeReset();

    private final native void nativeUninit();

    private native long rawNativeProcess(RawImage rawImg, FaceInfo outFaceInfo);

    /******************************
     * recycle
     */
    private void recycle() {
        nativeDestroy();
    }

    /******************************
     * init the FaceDetector processing.
     */
    public boolean init(int imgWidth, int imgHeight) {
        // Native status zero maps to true; any other code is discarded.
        return nativeInit(imgWidth, imgHeight) == 0;
    }

    /******************************
     * process the FaceDetector.
     */
    public boolean process(byte[] imgData, int imgWidth, int imgHeight, int imgstride,
                           FaceInfo outFaceInfo) {
        // The caller supplies raw bytes with explicit width, height and row stride. outFaceInfo is
        // filled only on success.
        return nativeProcess(imgData, imgWidth, imgHeight, imgstride, outFaceInfo) == 0;
    }

    /******************************
     * reset the FaceDetector processing.
     */
    public void reset() {
        nativeReset();
    }

    /******************************
     * uninit the FaceDetector processing.
     */
    public void uninit() {
        nativeUninit();
    }

    /******************************
     * process the FaceDetector with RawImage and outFaceInfo
     * return true, output outFaceInfo, otherwise no output.
     */
    public boolean process(RawImage rawImg, FaceInfo outFaceInfo) {
        // Same as the byte overload, but the image's size and layout come from the RawImage
        // itself.
        return (rawNativeProcess(rawImg, outFaceInfo) == 0);
    }
}
