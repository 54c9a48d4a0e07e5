package arcsoft.aisg.selfextui;

import android.graphics.Matrix;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;

import java.util.ArrayList;

/**
 * Keeps a view's render layers in drawing order (background, shadow, base map, then the
 * overlays by type) and hands them to the renderer.
 */
class LayerManager {

    /**
     * What the view supplies for the layers it does not set itself.
     */
    interface LayerDataProvider {
        Rect getShadowMargin();

        RawImage getShadowRawImg();

        RawImage getBackgroundRawImg();
    }

    /** Tile size of a still image's base map; a video frame is one texture (0). */
    private static final int STILL_BLOCK_DIM = 512;

    private final LayerDataProvider m_provider;
    private final ArrayList<GLIVLayer> m_layers = new ArrayList<>();
    private boolean m_videoShow;
    private int m_vpWidth;
    private int m_vpHeight;

    LayerManager(LayerDataProvider provider) {
        m_provider = provider;
    }

    synchronized void addLayer(GLIVLayer layer) {
        if (layer == null || m_layers.contains(layer)) {
            return;
        }
        int index = 0;
        while (index < m_layers.size() && m_layers.get(index).getLayerType() <= layer.getLayerType()) {
            index++;
        }
        m_layers.add(index, layer);
    }

    synchronized void removeLayer(GLIVLayer layer) {
        m_layers.remove(layer);
    }

    synchronized GLIVLayer findLayerByType(int type) {
        for (GLIVLayer layer : m_layers) {
            if (layer.getLayerType() == type) {
                return layer;
            }
        }
        return null;
    }

    void addShadowLayer() {
        ShadowLayer layer = new ShadowLayer();
        Rect margin = m_provider.getShadowMargin();
        if (margin != null) {
            layer.setMargin(margin.left, margin.top, margin.right, margin.bottom);
        }
        layer.setRawImg(m_provider.getShadowRawImg());
        addLayer(layer);
    }

    /**
     * Shows img as the base map, creating that layer on first use, and follows the provider's
     * background image: a background layer is added while there is one and dropped otherwise.
     */
    void baseMapRawImgChanged(RawImage img, boolean copyComposite) {
        BaseMapLayer baseMap = (BaseMapLayer) findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
        if (baseMap == null) {
            baseMap = new BaseMapLayer();
            baseMap.setBlockDimension(m_videoShow ? 0 : STILL_BLOCK_DIM);
            addLayer(baseMap);
        }
        baseMap.setIfCopyCompositeBaseMap(copyComposite);
        baseMap.setRawImg(img);

        RawImage backgroundImg = m_provider.getBackgroundRawImg();
        BackgroundLayer background = (BackgroundLayer) findLayerByType(GLIVLayer.BACKGROUND_LAYER_TYPE);
        if (backgroundImg != null) {
            if (background == null) {
                background = new BackgroundLayer();
                background.setVPSize(m_vpWidth, m_vpHeight);
                addLayer(background);
            }
            background.setRawImg(backgroundImg);
        } else if (background != null) {
            removeLayer(background);
            background.cleanLayer();
        }
    }

    /**
     * Layers under the overlays draw with renderMatrix followed by img2ViewMatrix; overlays such as
     * the key points draw with img2ViewMatrix and map back with invertMatrix.
     */
    void notifyLayerPrepareRender(Matrix renderMatrix, Matrix img2ViewMatrix, Matrix invertMatrix, RawImage img) {
        for (GLIVLayer layer : layers()) {
            if (layer.getLayerType() < GLIVLayer.GENERAL_LAYER_TYPE) {
                layer.renderPrepare(new Matrix(renderMatrix), img2ViewMatrix, img);
            } else {
                layer.renderPrepare(new Matrix(img2ViewMatrix), invertMatrix, img);
            }
        }
    }

    void renderLayerWith(GLRenderImpl renderImpl) {
        renderImpl.renderDraw(layers());
    }

    void vpSizeChanged(int width, int height) {
        m_vpWidth = width;
        m_vpHeight = height;
        BackgroundLayer background = (BackgroundLayer) findLayerByType(GLIVLayer.BACKGROUND_LAYER_TYPE);
        if (background != null) {
            background.setVPSize(width, height);
        }
    }

    void updateRenderTexture() {
        for (GLIVLayer layer : layers()) {
            layer.updateRenderTexture(null);
        }
    }

    void deviceLost() {
        for (GLIVLayer layer : layers()) {
            layer.deviceLost();
        }
    }

    void recycle() {
        for (GLIVLayer layer : layers()) {
            layer.cleanLayer();
        }
        synchronized (this) {
            m_layers.clear();
        }
    }

    void forStillImgShow() {
        setVideoShow(false);
    }

    void forVideoShow() {
        setVideoShow(true);
    }

    private void setVideoShow(boolean videoShow) {
        m_videoShow = videoShow;
        BaseMapLayer baseMap = (BaseMapLayer) findLayerByType(GLIVLayer.BASEMAP_LAYER_TYPE);
        if (baseMap != null) {
            baseMap.setBlockDimension(videoShow ? 0 : STILL_BLOCK_DIM);
        }
    }

    private synchronized ArrayList<GLIVLayer> layers() {
        return new ArrayList<>(m_layers);
    }
}
