/*
 * Fits a quadratic least-squares mapping from 22 standard face landmarks to the matching current
 * landmarks, then uses it to place a decoration rectangle. The decoration is scaled and rotated,
 * centered on a reference rectangle with offsets, and only its two corners are mapped.
 */
package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;

import java.util.ArrayList;

public class APLCaculateTextureStickRectHelper {
    /**
     * currentFacePoint is a flat x,y array indexed by landmark number, so landmark 184 needs a
     * length of at least 370. standardFacePoint holds just the 22 chosen points in order, which is
     * 44 ints.
     */
    public static ArrayList<Float> getTextureStickAffineMatrix(float[] currentFacePoint, int[] standardFacePoint) {
       // Twenty-two pairs meet the minimum of six that caculateLeastSquareParam needs.
       int[] GG_TRI_INDEX = new int[] {6,18,30,37,47,57,67,77,83,89,95,101,107,113,119,133,139,148,154,160,176,184 };
       ArrayList<Point> srcPointArr = new ArrayList<Point>();
       ArrayList<Point> destPointArr = new ArrayList<Point>();
       for(int index=0;index<GG_TRI_INDEX.length;index++)
       {
           destPointArr.add(new Point((int)currentFacePoint[GG_TRI_INDEX[index]*2],(int)currentFacePoint[GG_TRI_INDEX[index]*2+1]));
           srcPointArr.add(new Point(standardFacePoint[index*2],standardFacePoint[index*2+1]));
       }

        return APLAffineImageHelper.caculateLeastSquareParam(srcPointArr,destPointArr);
    }

    /**
     * Scales the reference size, rotates it about its center, and takes the axis-aligned bounds.
     * That box is centered on referenceRect and shifted by the offsets, then its top-left and
     * bottom-right corners go through the fitted mapping.
     */
    public static RectF getTextureStickRect(APLMakeupParamInfo currentDecoration, Rect referenceRect, ArrayList<Float> matArr) {
        RectF decorationRect = new RectF(0,0,referenceRect.right-referenceRect.left,referenceRect.bottom-referenceRect.top);
        Matrix parseRotateMatrix = new Matrix();
        parseRotateMatrix.postScale(currentDecoration.getScale(), currentDecoration.getScale());
        parseRotateMatrix.postRotate(currentDecoration.getAngel(),decorationRect.centerX(),decorationRect.centerY());
        // mapRect replaces decorationRect with the axis-aligned bounds of the transformed
        // rectangle, so rotation enlarges it.
        parseRotateMatrix.mapRect(decorationRect);
        RectF startRect = new RectF(referenceRect.centerX() - decorationRect.centerX() + currentDecoration.getOffsetX()
                ,referenceRect.centerY() - decorationRect.centerY() + currentDecoration.getOffsetY()
                ,referenceRect.centerX() - decorationRect.centerX() + currentDecoration.getOffsetX()  + decorationRect.width()
                ,referenceRect.centerY() - decorationRect.centerY() + currentDecoration.getOffsetY() + decorationRect.height());


        // Corners are truncated to int before mapping, and the mapped results are truncated again.
        Point lt = new Point((int)startRect.left,(int)startRect.top);
        Point rb = new Point((int)startRect.right,(int)startRect.bottom);

        Point destLt = APLAffineImageHelper.affineCenterPointLeastSquareParam(matArr , lt);
        Point destRb = APLAffineImageHelper.affineCenterPointLeastSquareParam(matArr , rb);

        return new RectF(destLt.x,destLt.y,destRb.x,destRb.y);
    }
}
