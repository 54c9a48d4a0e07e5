/*
 * A base-map layer that renders with the reference image transform appended to its render matrix,
 * and that hands a shared texture id to native code.
 */
package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

class BaseMapLayer extends GLIVLayer {

    private int m_nNativeBlockDim;

    private boolean m_bNativeCopyComposite = false;

    private int m_jniRetShareTexId = 0;

    private native boolean setShareTex(int sharedTexId, int maxTexDim, boolean reuseNewBinding);

    public BaseMapLayer() {
        super(BASEMAP_LAYER_TYPE);
    }

    @Override
    protected Rect calcMatrixRectForRender(Matrix renderMatrix, Matrix refMatrix, RawImage origImg) {
        renderMatrix.postConcat(refMatrix);
        return null;
    }

    public void setBlockDimension(int blockDim) {
        this.m_nNativeBlockDim = blockDim;
    }

    void setIfCopyCompositeBaseMap(boolean ifCopy) {
        this.m_bNativeCopyComposite = ifCopy;
    }

    /**
     * Returns the given id when native setup fails or when reuseNewBinding is set, otherwise 0;
     * for example, a successful call with reuseNewBinding false yields 0.
     */
    public int swapSharedTexture(int sharedTexId, int maxTexDim, boolean reuseNewBinding) {
        this.m_jniRetShareTexId = 0;
        if (!setShareTex(sharedTexId, maxTexDim, reuseNewBinding) || reuseNewBinding) {
            this.m_jniRetShareTexId = sharedTexId;
        }
        return this.m_jniRetShareTexId;
    }
}
