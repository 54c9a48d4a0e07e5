/*
 * Forwards sticker rendering to a native instance created in the constructor. init returns true
 * when native init returns 0, and a template path can be set. Frames are processed either as GL
 * textures through GLProcess or as RawImage through process, both returning the native status
 * unchanged. recycle destroys the instance, and finalize calls it as well.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;

public class Spotlight2DSticker {

    private long mNativeInstance;

    public int GLProcess(int textureId, int textureType, int textureFMT, FaceInfo faceInfo) {

        return nativeGLProcess(textureId,textureType,textureFMT,faceInfo);
    }

    private native int nativeGLProcess(int textureId, int textureType, int textureFMT,FaceInfo faceInfo);

    private final native void nativeCreate();

    private final native void nativeDestroy();

    private final native long nativeInit(Context context, int faceThreadCnt, boolean video, int width, int height);

    private final native void nativeSetTemplatePath(String templatePath);

    private native int nativeProcess(RawImage frameData, FaceInfo faceInfo);

    private native int nativeResetEngineTexture(int texId);

    private final native void nativeUninit();

    public Spotlight2DSticker() {
        nativeCreate();
    }

    /**
     * The int from the native call is not passed back to the caller.
     */
    public void resetEngineTexture(int texId) {

        nativeResetEngineTexture(texId);
    }

    public void setTemplatePath(String path) {

        nativeSetTemplatePath(path);
    }

    public  boolean init(Context context, int faceThreadCnt, boolean video, int width, int height) {

        return nativeInit(context,faceThreadCnt, video, width, height) == 0;
    }

    public void uninit() {
        nativeUninit();
    }

    public int process(RawImage frameData, FaceInfo faceInfo) {
        return  nativeProcess(frameData, faceInfo);
    }

    /**
     * Public here, so a caller may run it before finalize runs it again.
     */
    public void recycle() {
        nativeDestroy();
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
}
