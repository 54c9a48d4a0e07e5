/*
 * Fits point mappings by least squares from matched point pairs, and applies them to points and
 * rectangles. Two models exist: a quadratic one with 12 coefficients and an affine one with 6. In
 * both, the first half of the list gives destination x and the second half gives destination y.
 * The fitting methods build a design matrix and solve the normal equations through
 * APLMatrixhelper; the apply methods evaluate the polynomial and truncate to int.
 */
package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class APLAffineImageHelper
{
    /**
     * Coefficients per axis are ordered constant, x, y, xy, x², y². Lists shorter than 12 return
     * srcPoint itself. For example, [0,1,0,0,0,0, 0,0,1,0,0,0] maps (3,4) to (3,4).
     */
    public static Point affineCenterPointLeastSquareParam(ArrayList<Float> affineParamArr,Point srcPoint)
    {
        if(affineParamArr.size()<12)
        {
            return srcPoint;
        }
        float srcX=srcPoint.x;
        float srcY=srcPoint.y;

        float desX = affineParamArr.get(0)
                +affineParamArr.get(1)*srcX+affineParamArr.get(2) *srcY+affineParamArr.get(3) *srcX*srcY
                +affineParamArr.get(4)*srcX*srcX+ affineParamArr.get(5) *srcY*srcY;
        float desY = affineParamArr.get(6)+
                affineParamArr.get(7)*srcX+affineParamArr.get(8) *srcY+affineParamArr.get(9) *srcX*srcY
                +affineParamArr.get(10)*srcX*srcX+ affineParamArr.get(11) *srcY*srcY;

        return new Point((int)desX,(int)desY);
    }

    /**
     * Per-axis coefficients are constant, x, y. For example, [10,1,0, 20,0,1] maps (3,4) to
     * (13,24). Lists shorter than 6 return srcPoint unchanged.
     */
    public static Point affineCenterPointRLSParam(ArrayList<Float> affineParamArr, Point srcPoint)
    {
        if(affineParamArr.size()<6)
        {
            return srcPoint;
        }

        float srcX=srcPoint.x;
        float srcY=srcPoint.y;

        float desX = affineParamArr.get(0)+ affineParamArr.get(1)*srcX+affineParamArr.get(2) *srcY;
        float desY = affineParamArr.get(3)+ affineParamArr.get(4)*srcX+affineParamArr.get(5) *srcY;
        return new Point((int)desX,(int)desY);
    }

    /**
     * Maps every integer coordinate of a boundWidth by boundHeight grid with the quadratic model
     * and returns the bounding box of the grid points that land inside sourceRect. The cost is one
     * evaluation per grid pixel.
     */
    public static Rect affineRectWithLeastSquareParam(ArrayList<Float> affineParamArr, int boundWidth, int boundHeight, Rect sourceRect) {
        if(affineParamArr.size()<12)
        {
            return sourceRect;
        }
        int sourceMinX = sourceRect.left;
        int sourceMinY = sourceRect.top;
        int sourceMaxX = sourceRect.right;
        int sourceMaxY = sourceRect.bottom;

        // Min and max start inverted, so if no point matches the result is (boundWidth,
        // boundHeight, 0, 0).
        int destMinX = boundWidth;
        int destMinY = boundHeight;
        int destMaxX = 0;
        int destMaxY = 0;

        for(int y = 0;y<boundHeight;y++)
        {
            for(int x = 0;x<boundWidth;x++)
            {
                float srcX=x;
                float srcY=y;

                float desX = affineParamArr.get(0)
                        +affineParamArr.get(1)*srcX+affineParamArr.get(2) *srcY+affineParamArr.get(3) *srcX*srcY
                        +affineParamArr.get(4)*srcX*srcX+ affineParamArr.get(5) *srcY*srcY;
                float desY = affineParamArr.get(6)+
                        affineParamArr.get(7)*srcX+affineParamArr.get(8) *srcY+affineParamArr.get(9) *srcX*srcY
                        +affineParamArr.get(10)*srcX*srcX+ affineParamArr.get(11) *srcY*srcY;

                // The target rectangle is widened by one unit on every side to admit points that
                // fall just outside its edges.
                if(desX >= sourceMinX-1 && desX <= sourceMaxX+1 && desY >= sourceMinY-1 && desY <= sourceMaxY +1)
                {
                    if(destMinX > x)
                    {
                        destMinX = x;
                    }
                    if(destMaxX < x)
                    {
                        destMaxX = x;
                    }
                    if(destMinY > y)
                    {
                        destMinY = y;
                    }
                    if(destMaxY < y)
                    {
                        destMaxY = y;
                    }

                }
            }
        }

        // Right and bottom hold the largest matching coordinates themselves, not one past them.
        return new Rect(destMinX,destMinY,destMaxX,destMaxY);
    }

    /**
     * Solves (XᵀX)⁻¹XᵀD separately for destination x and y. Fewer than six pairs, or unequal
     * counts, give an empty list; the apply methods treat that as too short and return their input
     * unchanged.
     */
    public static ArrayList<Float> caculateLeastSquareParam(ArrayList<Point> srcPointArr,ArrayList<Point> destPointArr){
        if(srcPointArr.size() < 6 || destPointArr.size() < 6 || srcPointArr.size() != destPointArr.size()){
            return new ArrayList<Float>(6);
        }

        // D and D2 hold destination x and y. Each row of X is [1, x, y, xy, x², y²] for the source
        // point.
        double[][] D = new double[srcPointArr.size()][1];
        double[][] D2 = new double[srcPointArr.size()][1];
        double[][] X = new double[srcPointArr.size()][6];

        for(int index=0;index<srcPointArr.size();index++)
        {
            D[index][0] = destPointArr.get(index).x;
            D2[index][0] = destPointArr.get(index).y;
        }
        for(int index=0;index<srcPointArr.size();index++)
        {
            X[index][0] = 1;
            X[index][1] = srcPointArr.get(index).x;
            X[index][2] = srcPointArr.get(index).y;
            X[index][3] = srcPointArr.get(index).x * srcPointArr.get(index).y;
            X[index][4] = srcPointArr.get(index).x * srcPointArr.get(index).x;
            X[index][5] = srcPointArr.get(index).y * srcPointArr.get(index).y;
        }

        // X_ is Xᵀ (6 by n), so XᵀX is 6 by 6.
        double[][] X_ = APLMatrixhelper.matrixTranspostion(X);
        int L_ROW = X_.length;
        int L_COL = X_[0].length;
        int R_ROW = X.length;
        int R_COL = X[0].length;
        double[][] tempMatc = APLMatrixhelper.matrixMultiply(X_,L_ROW,L_COL,X,R_ROW,R_COL);

        // If XᵀX is singular, for example when the points are collinear, a zero pivot in the
        // inverse produces infinite or NaN coefficients.
        double[][] inverseMatx = APLMatrixhelper.getInverseMartrix(tempMatc);

        L_ROW = inverseMatx.length;
        L_COL = inverseMatx[0].length;
        R_ROW = X_.length;
        R_COL = X_[0].length;
        // The 6 by n matrix (XᵀX)⁻¹Xᵀ is computed once and reused for both coordinates.
        tempMatc = APLMatrixhelper.matrixMultiply(inverseMatx,L_ROW,L_COL,X_,R_ROW,R_COL);

        L_ROW = tempMatc.length;
        L_COL = tempMatc[0].length;
        R_ROW = D.length;
        R_COL = D[0].length;
        double[][] para = APLMatrixhelper.matrixMultiply(tempMatc,L_ROW,L_COL,D,R_ROW,R_COL);

        L_ROW = tempMatc.length;
        L_COL = tempMatc[0].length;
        R_ROW = D2.length;
        R_COL = D2[0].length;
        double[][] para2 = APLMatrixhelper.matrixMultiply(tempMatc,L_ROW,L_COL,D2,R_ROW,R_COL);

        // The output layout matches the apply methods: six x coefficients, then six y
        // coefficients.
        ArrayList<Float> resultArr = new ArrayList<Float>();
        for(int index=0;index<6;index++)
        {
            resultArr.add((float)para[index][0]);
        }
        for(int index=6;index<12;index++)
        {
            resultArr.add((float)para2[index-6][0]);
        }

        return resultArr;
    }

    /**
     * Affine version of the same least-squares fit, with design rows [1, x, y]. Fewer than three
     * points gives six zeros, which affineCenterPointRLSParam accepts and uses to map every point
     * to (0,0).
     */
    public static ArrayList<Float> caculateRLSParam(ArrayList<Point> srcPointArr,ArrayList<Point> destPointArr){

        if(srcPointArr.size() < 3 || destPointArr.size() < 3)
        {
            return new ArrayList<Float>()
            {
                {
                    add(0f);
                    add(0f);
                    add(0f);
                    add(0f);
                    add(0f);
                    add(0f);
                }
            };
        }

        double[][] D = new double[srcPointArr.size()][1];
        double[][] D2 = new double[srcPointArr.size()][1];
        double[][] X = new double[srcPointArr.size()][3];

        for(int index=0;index<srcPointArr.size();index++)
        {
            D[index][0] = destPointArr.get(index).x;
            D2[index][0] = destPointArr.get(index).y;
        }
        for(int index=0;index<srcPointArr.size();index++)
        {
            X[index][0] = 1;
            X[index][1] = srcPointArr.get(index).x;
            X[index][2] = srcPointArr.get(index).y;
        }

        // Xᵀ is 3 by n here, so the matrix that gets inverted is 3 by 3.
        double[][] X_ = APLMatrixhelper.matrixTranspostion(X);
        int L_ROW = X_.length;
        int L_COL = X_[0].length;
        int R_ROW = X.length;
        int R_COL = X[0].length;
        double[][] tempMatc = APLMatrixhelper.matrixMultiply(X_,L_ROW,L_COL,X,R_ROW,R_COL);

        double[][] inverseMatx = APLMatrixhelper.getInverseMartrix(tempMatc);

        L_ROW = inverseMatx.length;
        L_COL = inverseMatx[0].length;
        R_ROW = X_.length;
        R_COL = X_[0].length;
        tempMatc = APLMatrixhelper.matrixMultiply(inverseMatx,L_ROW,L_COL,X_,R_ROW,R_COL);

        L_ROW = tempMatc.length;
        L_COL = tempMatc[0].length;
        R_ROW = D.length;
        R_COL = D[0].length;
        double[][] para = APLMatrixhelper.matrixMultiply(tempMatc,L_ROW,L_COL,D,R_ROW,R_COL);

        L_ROW = tempMatc.length;
        L_COL = tempMatc[0].length;
        R_ROW = D2.length;
        R_COL = D2[0].length;
        double[][] para2 = APLMatrixhelper.matrixMultiply(tempMatc,L_ROW,L_COL,D2,R_ROW,R_COL);

        // Output is three x coefficients followed by three y coefficients.
        ArrayList<Float> resultArr = new ArrayList<Float>();
        for(int index=0;index<3;index++)
        {
            resultArr.add((float)para[index][0]);
        }
        for(int index=3;index<6;index++)
        {
            resultArr.add((float)para2[index-3][0]);
        }

        return resultArr;
    }

}
