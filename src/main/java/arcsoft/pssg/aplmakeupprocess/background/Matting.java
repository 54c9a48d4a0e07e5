/*
 * Wraps a native matting engine held as a handle in mEnginePtr. createMatting allocates the
 * engine. doPreProcessMatting asks the engine for width, height and channel count and caches them.
 * doProcess passes those cached sizes to the native process call along with the source and alpha
 * images, and destroyEngine frees the handle. The calls need that order.
 */
package arcsoft.pssg.aplmakeupprocess.background;

import arcsoft.aisg.dataprovider.RawImage;

public class Matting {
    private long mEnginePtr;
    /**
     * These stay zero until doPreProcessMatting succeeds, and doProcess passes whatever values
     * they hold.
     */
    private long sWdith, sHeight, sChannel;

    Matting() {

    }

    public static Matting createMatting() {
        Matting cMatting = new Matting();
        cMatting.initEngine();

        return cMatting;
    }

    private void initEngine() {
        // Creation is skipped when a handle already exists, so a repeat call keeps the current
        // engine.
        if (mEnginePtr == 0) {
            mEnginePtr = createMattingEngine();
        }
    }

    public void destroyEngine() {
        if (mEnginePtr != 0) {
            destroyMattingEngine(mEnginePtr);
            // Zeroing the handle makes a second destroyEngine call do nothing.
            mEnginePtr = 0;
        }
    }

    public boolean doPreProcessMatting() {
        int sizes[] = new int[3];
        // The native call fills sizes as width, height and channel. On failure the previously
        // cached values are kept.
        boolean sucess = getMattingImageWidthHeightChannel(sizes, mEnginePtr);
        if (sucess) {
            sWdith = sizes[0];
            sHeight = sizes[1];
            sChannel = sizes[2];
        }

        return sucess;
    }

    public boolean doProcess(RawImage srcImag, RawImage alphaImg, boolean alphaUpperDown) {
        return process(srcImag, alphaImg, sWdith, sHeight, sChannel, alphaUpperDown, mEnginePtr);
    }

    public long getHeight() {
        return sHeight;
    }

    public long getWdith() {
        return sWdith;
    }

    private static native long createMattingEngine();

    private static native boolean getMattingImageWidthHeightChannel(int[] sizes, long engine);

    private static native boolean process(RawImage imgSrc, RawImage alphaImg, long width, long height, long channel, boolean alphaUpperDown, long engine);

    private static native void destroyMattingEngine(long enginePtr);
}
