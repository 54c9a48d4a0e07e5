/*
 * A base render layer that pairs a Java-side RawImage, a transform and an origin with a native
 * layer object. renderPrepare lets subclasses adjust the render matrix through
 * calcMatrixRectForRender and then copies that matrix into a float buffer. setRawImg notifies
 * native code only when the image reference changes, and updateRenderTexture pushes pixels,
 * optionally limited to a rect.
 */
package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

class GLIVLayer {
    public static final int BACKGROUND_LAYER_TYPE = -2;

    public static final int BASEMAP_LAYER_TYPE = 1;

    public static final int GENERAL_LAYER_TYPE = 101;

    public static final int KEYPOINTS_LAYER_TYPE = 201;

    public static final int MAGNIFIER_LAYER_TYPE = 301;

    public static final int SHADOW_LAYER_TYPE = -1;

    /**
     * Holds the nine values of the preview matrix, in Matrix.getValues order, after renderPrepare
     * runs.
     */
    private final float[] mBuf3X3Matrix = new float[9];

    private String m_layerName;

    public Matrix m_imgTransMatrix;

    private int m_nLayerType;

    /**
     * Handle to the native layer object; the Java code sets it only to 0, in the constructor.
     */
    private long m_nativeLayerObj;

    public Point m_ptOrigin;

    private RawImage m_rawImgObj;

    private Rect mshownImgRect;

    private native void delGLRes();

    private native void objFree();

    private native void rawImgChanged(int layerType, RawImage rawImage);

    private native void updateTexture(RawImage rawImage, int[] rect);

    public GLIVLayer(int layerType) {
        this.m_nLayerType = layerType;
        this.m_nativeLayerObj = 0;
        this.m_rawImgObj = null;
        this.m_imgTransMatrix = new Matrix();
        this.m_ptOrigin = new Point(0, 0);
    }

    /**
     * Frees the native object and resets the image, transform and origin; the layer type and name
     * are kept.
     */
    public void cleanLayer() {
        objFree();
        this.m_rawImgObj = null;
        this.m_imgTransMatrix.reset();
        this.m_ptOrigin.set(0, 0);
    }

    public void deviceLost() {
        delGLRes();
    }

    @Override
    protected void finalize() throws Throwable {
        this.m_rawImgObj = null;
        objFree();
        super.finalize();
    }

    public String getLayerName() {
        return this.m_layerName;
    }

    public int getLayerType() {
        return this.m_nLayerType;
    }

    public RawImage rawImage() {
        return this.m_rawImgObj;
    }

    public void renderPrepare(Matrix previewMatrix, Matrix refImgTransMatrix, RawImage origImg) {
        this.mshownImgRect = calcMatrixRectForRender(previewMatrix, refImgTransMatrix, origImg);
        previewMatrix.getValues(this.mBuf3X3Matrix);
    }

    public void setLayerName(String name) {
        this.m_layerName = name;
    }

    public void setRawImg(RawImage rawImgObj) {
        // The check is by identity, so a change in pixels inside the same object does not reach
        // rawImgChanged; updateRenderTexture handles such changes.
        if (this.m_rawImgObj != rawImgObj) {
            this.m_rawImgObj = rawImgObj;
            rawImgChanged(this.m_nLayerType, rawImgObj);
        }
    }

    public void updateRenderTexture(Rect rectOfBuffer) {
        try {
            // The rect is passed as left, top, right, bottom; a null rect passes null.
            int[] rect = rectOfBuffer != null ? new int[]{rectOfBuffer.left, rectOfBuffer.top, rectOfBuffer.right, rectOfBuffer.bottom} : null;
            updateTexture(this.m_rawImgObj, rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default leaves the render matrix untouched and reports no rect.
     */
    protected Rect calcMatrixRectForRender(Matrix renderMatrix, Matrix refMatrix, RawImage origImg) {
        return null;
    }
}
