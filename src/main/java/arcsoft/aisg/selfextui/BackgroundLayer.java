/*
 * A background-type layer whose render step resets the render matrix to identity, so it draws
 * untransformed; it also stores a viewport size.
 */
package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

class BackgroundLayer extends GLIVLayer {
    private int m_nVPHeight = 0;

    private int m_nVPWidth = 0;

    public BackgroundLayer() {
        super(BACKGROUND_LAYER_TYPE);
    }

    @Override
    protected Rect calcMatrixRectForRender(Matrix renderMatrix, Matrix refMatrix, RawImage origImg) {
        renderMatrix.reset();
        // Returning null leaves the layer's shown rect unset in renderPrepare.
        return null;
    }

    public void setVPSize(int w, int h) {
        this.m_nVPWidth = w;
        this.m_nVPHeight = h;
    }
}
