package arcsoft.aisg.selfextui;

import android.graphics.PointF;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * The round magnifier shown while a key point is dragged: the area around the source pivot,
 * drawn twice as large in a circle in a top corner of the view, away from the finger.
 */
class MagnifierLayer extends GLIVLayer {
    private final int m_radius;
    private final int m_margin;
    private PointF m_srcPivot;
    private PointF m_dstCenter;
    private RawImage m_maskRawImg;

    MagnifierLayer(int radius) {
        super(MAGNIFIER_LAYER_TYPE);
        m_radius = radius;
        m_margin = radius / 5;
    }

    /**
     * mask cuts the circle; frame is the image drawn around it.
     */
    void setMagnifierRes(RawImage mask, RawImage frame) {
        m_maskRawImg = mask;
        setRawImg(frame);
    }

    /**
     * The circle sits in the top-left corner, or in the top-right one when the pivot would be
     * under it.
     */
    void setSrcPivot(float x, float y, int viewWidth, int viewHeight) {
        m_srcPivot = new PointF(x, y);
        float offset = m_margin + m_radius;
        float reach = offset + m_radius;
        if (x < reach && y < reach) {
            m_dstCenter = new PointF(viewWidth - offset, offset);
        } else {
            m_dstCenter = new PointF(offset, offset);
        }
    }

    PointF getSrcPivot() {
        return m_srcPivot;
    }

    PointF getDstCenter() {
        return m_dstCenter;
    }

    void getRefreshRect(Rect outRect) {
        if (m_dstCenter == null) {
            outRect.setEmpty();
            return;
        }
        int cx = (int) m_dstCenter.x;
        int cy = (int) m_dstCenter.y;
        outRect.set(cx - m_radius - m_margin, cy - m_radius - m_margin, cx + m_radius + m_margin, cy + m_radius + m_margin);
    }

    @Override
    public void cleanLayer() {
        super.cleanLayer();
        m_srcPivot = null;
        m_dstCenter = null;
        m_maskRawImg = null;
    }
}
