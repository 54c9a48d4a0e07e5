/*
 * Base class of the background engines. It keeps an engine name, has a processImage that
 * subclasses override, and shares getBackgroundImage, which places a background bitmap relative to
 * a source image with a render rectangle and matrix and renders it with a given alpha.
 */
package arcsoft.pssg.aplmakeupprocess.background.processEngine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGParam;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;
import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGRenderHelper;

public class APLBGProcessEngine {
    private String engineName;

    /**
     * Builds a plain base engine, whose processImage does nothing and returns false.
     */
    public static APLBGProcessEngine createEngineWithName(String engineName){
        APLBGProcessEngine engine = new APLBGProcessEngine();
        engine.initEngineWithName(engineName);
        return engine;
    }

    APLBGProcessEngine(){
    }

    void initEngineWithName(String engineName) {
        this.engineName = engineName;
    }

    /**
     * The default returns false without touching outputImage. Subclasses override it with the
     * single-item signature.
     */
    public boolean processImage(RawImage sourceImage, RawImage attrMask, RawImage outputImage, APLBGMakeupItem changeMakeupItem){
        return false;
    }

    /**
     * Returns null when the source, background or parameter is null, and callers then fall back to
     * their current bitmap. Otherwise a rectangle is computed from both sizes, turned into a
     * matrix with the parameter, and the background is rendered over the source with bgAlpha.
     */
    public Bitmap getBackgroundImage(Bitmap sourceImage, Bitmap bgBmp, int bgAlpha, APLBGParam bgOriParam){
        if (sourceImage == null || bgBmp == null || bgOriParam == null) {
            return null;
        }
        // 计算背景渲染帧
        Point bgSize = new Point(bgBmp.getWidth(), bgBmp.getHeight());
        Rect renderRect = APLBGRenderHelper.getForegroundOriRenderRect(new Point(sourceImage.getWidth(), sourceImage.getHeight()), bgSize);
        // 产生渲染矩阵
        Matrix matrix = APLBGRenderHelper.getForegroundRenderMatrix(renderRect, bgSize, bgOriParam);

        // 渲染背景图
        return APLBGImageRenderHelper.processBackgruondRender(sourceImage, bgBmp, matrix, bgAlpha);
    }
}
