package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Draws the adjustable key points, in image coordinates, with one marker image and another one
 * for the selected point.
 */
class KeyPointsLayer extends GLIVLayer {
    /** Half the marker size when no marker image is set. */
    private static final int DEFAULT_HALF_SIZE = 20;

    private final SparseArray<Point> m_keyPoints = new SparseArray<>();
    private int m_selectedId = -1;
    private RawImage m_selectedRawImg;

    KeyPointsLayer() {
        super(KEYPOINTS_LAYER_TYPE);
    }

    /**
     * A null point removes the id; points are copied.
     */
    synchronized void addKeyPoint(int id, Point point) {
        if (point == null) {
            m_keyPoints.delete(id);
        } else {
            m_keyPoints.put(id, new Point(point));
        }
    }

    synchronized Point getKeyPointBy(int id) {
        return m_keyPoints.get(id);
    }

    /**
     * Moves an existing point; false when the id is unknown.
     */
    synchronized boolean modifyKeyPointBy(int id, int x, int y) {
        Point point = m_keyPoints.get(id);
        if (point == null) {
            return false;
        }
        point.set(x, y);
        return true;
    }

    void setSelectedID(int id) {
        m_selectedId = id;
    }

    void clearSelectedID() {
        m_selectedId = -1;
    }

    void setSelectedRawImg(RawImage rawImg) {
        m_selectedRawImg = rawImg;
    }

    /**
     * The area a marker centred on the view point covers, sized by the larger marker image.
     */
    void getRefreshRect(float viewX, float viewY, Rect outRect) {
        int halfW = DEFAULT_HALF_SIZE;
        int halfH = DEFAULT_HALF_SIZE;
        for (RawImage img : new RawImage[]{rawImage(), m_selectedRawImg}) {
            if (img != null && img.imageWidth() > 0) {
                halfW = Math.max(halfW, (img.imageWidth() + 1) / 2);
                halfH = Math.max(halfH, (img.imageHeight() + 1) / 2);
            }
        }
        outRect.set((int) viewX - halfW, (int) viewY - halfH, (int) viewX + halfW, (int) viewY + halfH);
    }

    /**
     * The shown area is the view-space bounds of all points, each grown by its marker.
     */
    @Override
    protected synchronized Rect calcMatrixRectForRender(Matrix renderMatrix, Matrix refMatrix, RawImage origImg) {
        Rect bounds = null;
        Rect markRect = new Rect();
        float[] pt = new float[2];
        for (int i = 0; i < m_keyPoints.size(); i++) {
            Point point = m_keyPoints.valueAt(i);
            pt[0] = point.x;
            pt[1] = point.y;
            renderMatrix.mapPoints(pt);
            getRefreshRect(pt[0], pt[1], markRect);
            if (bounds == null) {
                bounds = new Rect(markRect);
            } else {
                bounds.union(markRect);
            }
        }
        return bounds;
    }

    @Override
    public synchronized void cleanLayer() {
        super.cleanLayer();
        m_keyPoints.clear();
        m_selectedId = -1;
        m_selectedRawImg = null;
    }
}
