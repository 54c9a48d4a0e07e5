/*
 * Forwards video recording to a native encoder. The constructor creates the native instance, and
 * open starts an output file with size, frame rate, bitrate and rotation. Frames go in either as
 * byte arrays with a format code or as RawImage objects. close ends the file, and recycle destroys
 * the instance and frees the native buffer. Each boolean result is true only when the native call
 * returns 0.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

public class Recorder {

    private long mNativeInstance;

    private long mNativeCacheBuffer = 0;

    private int mNativeBufferSize = 0;


    private final native void nativeCreate();

    private final native long nativeOpen(String filename, int width, int height, int fps, int bitrate, boolean rotate);

    private final native void nativeSetFrame(int[] pixel, int stride, int width, int height);

    private final native long nativeAddFrame(byte[] data, int width, int height, int format, long time, boolean forceKeyframe);

    private final native void nativeClose();

    private final native void nativeDestroy();

    private native void nativeBufferFree();

    private native long rawNativeAddFrame( RawImage frameData,
                                           int frameWidth,
                                           long subTime,
                                           boolean keyframe);

    public Recorder() {
        nativeCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean open(String filename, int width, int height, int fps, int bitrate, boolean rotate) {
        return nativeOpen(filename, width, height, fps, bitrate, rotate) == 0;
    }

    /**
     * A null frame is passed on as a null pixel array with stride, width and height all zero.
     */
    public void setFrame(Frame frame) {
        if (frame == null) {
            nativeSetFrame(null, 0, 0, 0);
        }
        else {
            nativeSetFrame(frame.data, frame.stride, frame.width, frame.height);
        }
    }

    public boolean addFrame(byte[] data, int width, int height, int format, long time, boolean forceKeyframe) {
        return nativeAddFrame(data, width, height, format, time, forceKeyframe) == 0;
    }

    public boolean addFrame( RawImage frameData,
                             int frameWidth,
                             long subTime,
                             boolean keyframe )
    {
        return rawNativeAddFrame(frameData,frameWidth,subTime,keyframe) == 0;
    }

    public void close() {
        nativeClose();
    }

    /**
     * Runs both native releases on every call, including the one finalize makes.
     */
    public void recycle() {
        nativeDestroy();
        nativeBufferFree();
    }
}
