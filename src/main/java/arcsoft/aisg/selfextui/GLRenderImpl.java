/*
 * A Java handle to a native renderer that draws a list of layers and a magnifier; the native
 * object's address is stored in m_nativeGLRenderObj.
 */
package arcsoft.aisg.selfextui;

import java.util.ArrayList;

class GLRenderImpl {
    private long m_nativeGLRenderObj;

    public native boolean drawMagnifier(MagnifierLayer magnifierLayer, boolean refresh);

    public native void renderCreate();

    public native void renderDelRes();

    public native void renderDestroy();

    public native void renderDraw(ArrayList<GLIVLayer> layers);
}
