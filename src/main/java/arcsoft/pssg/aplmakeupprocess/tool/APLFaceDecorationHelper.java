/*
 * Builds render transforms for face decorations and picks hair anchor points from a landmark list.
 */
package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public class APLFaceDecorationHelper {
    /**
     * Scales by decorationPreScale, rotates about the origin, and measures the bounds. It then
     * applies decorationPostScale and translates by the difference between makeupRect's center and
     * those bounds' center, plus offsets. The translation uses the center measured before the post
     * scale.
     */
    public static Matrix getFaceDecorationRenderMatrix(Rect makeupRect, float decorationPreScale, float decorationPostScale,
                                                        float angel, Point offsets){
        Rect ggFigureRect = new Rect(0,0,(makeupRect.right - makeupRect.left),(makeupRect.bottom-makeupRect.top));

        RectF rotateAngelMatrixRect = new RectF(0,0,ggFigureRect.right-ggFigureRect.left,ggFigureRect.bottom-ggFigureRect.top);
        Matrix rotateAngelMatrix = new Matrix();
        rotateAngelMatrix.postScale(decorationPreScale, decorationPreScale);
        rotateAngelMatrix.postRotate(angel);
        rotateAngelMatrix.mapRect(rotateAngelMatrixRect);

        rotateAngelMatrix.postScale(decorationPostScale, decorationPostScale);

        rotateAngelMatrix.postTranslate((makeupRect.centerX() - rotateAngelMatrixRect.centerX()) + offsets.x
                ,(makeupRect.centerY() - rotateAngelMatrixRect.centerY()) + offsets.y);

        return rotateAngelMatrix;
    }

    /**
     * Takes points 0, 6, 12 and 18 in that order, so pt95 must hold at least 19 points.
     */
    public static ArrayList<Point> getHairDecorationStandardPts(ArrayList<Point> pt95) {
        ArrayList<Point> hairPtArr = new ArrayList<Point>() {
            {
                add(pt95.get(0));
                add(pt95.get(6));
                add(pt95.get(12));
                add(pt95.get(18));
            }
        };
        return hairPtArr;
    }
}
