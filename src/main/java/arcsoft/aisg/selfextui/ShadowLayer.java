package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The shadow drawn around the image: its image stretched over the image's bounds grown by the
 * margin on each side.
 */
class ShadowLayer extends GLIVLayer {
    private final Rect m_margin = new Rect();

    ShadowLayer() {
        super(SHADOW_LAYER_TYPE);
    }

    void setMargin(int left, int top, int right, int bottom) {
        m_margin.set(left, top, right, bottom);
    }

    @Override
    protected Rect calcMatrixRectForRender(Matrix renderMatrix, Matrix refMatrix, RawImage origImg) {
        renderMatrix.postConcat(refMatrix);
        if (origImg == null) {
            return null;
        }
        return new Rect(-m_margin.left, -m_margin.top,
                origImg.imageWidth() + m_margin.right, origImg.imageHeight() + m_margin.bottom);
    }
}
