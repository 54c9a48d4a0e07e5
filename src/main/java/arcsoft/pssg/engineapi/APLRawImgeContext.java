/*
 * Offscreen GL thread whose shared EGL context is the one passed to the constructor, and
 * getSharedContext hands it back.
 */
package arcsoft.pssg.engineapi;

import javax.microedition.khronos.egl.EGLContext;

public class APLRawImgeContext extends GLOffScrnProcessThread {
    private EGLContext context;
    
    public APLRawImgeContext(EGLContext context){
        this.context = context;
    }

    @Override
    protected EGLContext getSharedContext() {
        return context;
    }
}
