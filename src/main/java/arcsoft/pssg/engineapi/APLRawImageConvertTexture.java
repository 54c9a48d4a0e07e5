/*
 * Renders a RawImage into an OES texture through a native context built against an EGL context
 * that is shared through APLRawImgeContext. prepairContext creates that native handle and
 * renderRawImage2Texture uses it. recycle destroys the handle and the EGL resources and zeroes the
 * handle, so prepairContext can build both again.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

import javax.microedition.khronos.egl.EGLContext;

public class APLRawImageConvertTexture {
    
    private long mNativeInstance = 0;
    
    private APLRawImgeContext contextObj;
    
    public APLRawImageConvertTexture(){
        
    }
    
    protected void finalize() {
        recycle();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public void prepairContext(EGLContext sharedContext, int width, int height){
        // Once a handle exists, later calls do nothing, so a new width and height take effect only
        // after recycle.
        if(mNativeInstance == 0){
            if(null == contextObj)
                contextObj = new APLRawImgeContext(sharedContext);
            mNativeInstance = createContext(width, height, contextObj);
        }
    }
    
    public void recycle(){
        if(mNativeInstance!= 0)
            nativeDestroy(mNativeInstance);
        
        if(contextObj!= null){
            contextObj.destroyResources(); // destroy EGL resources;
            contextObj = null;
        }
        
        mNativeInstance = 0;
    }
    
    public boolean renderRawImage2Texture(RawImage rawImage, int textureOES){
        // A zero texture id is refused before the native call.
        if(textureOES == 0)return false;
        
        return nativeRenderRawImage(rawImage, mNativeInstance, textureOES);
    }

    private static native long createContext(int width, int height, APLRawImgeContext context);

    private native void nativeDestroy(long contextHandle);
    
    private native boolean nativeRenderRawImage(RawImage rawImage, long contextHandle, int textureOES);
}
