/*
 * Holds one brush stroke: its point list, pen type and pen scale. createWith fills a new instance
 * and there are no setters. cloneWithAdjustPoints makes a stroke with new points but the same pen
 * settings, which lets a stroke be replayed at other coordinates.
 */
package arcsoft.pssg.aplmakeupprocess.background.adjust;

import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;

import java.util.ArrayList;

public class APLBGTextureAdjustOperationParam {
    private ArrayList<Point> ptns;
    private int pScale;
    private APLBackgroundProcessPublic.APLBGPenType pType;

    APLBGTextureAdjustOperationParam(){

    }

    public static APLBGTextureAdjustOperationParam createWith(
            ArrayList<Point> ptns,
            APLBackgroundProcessPublic.APLBGPenType pType,
            int pScale){
        APLBGTextureAdjustOperationParam pm = new APLBGTextureAdjustOperationParam();
        pm.initWith(ptns, pType, pScale);

        return pm;
    }

    public APLBGTextureAdjustOperationParam cloneWithAdjustPoints(ArrayList<Point> ptns){
        return createWith(ptns, getPenType(), getPenScale());
    }


    public int getPenScale() {
        return pScale;
    }

    public APLBackgroundProcessPublic.APLBGPenType getPenType() {
        return pType;
    }

    public ArrayList<Point> getPoints() {
        return ptns;
    }

    void initWith(ArrayList<Point> ptns,
           APLBackgroundProcessPublic.APLBGPenType pType,
           int pScale){
        // The list is kept by reference, not copied, so later changes to the caller's list show
        // through getPoints.
        this.ptns = ptns;
        this.pType = pType;
        this.pScale = pScale;
    }
}
