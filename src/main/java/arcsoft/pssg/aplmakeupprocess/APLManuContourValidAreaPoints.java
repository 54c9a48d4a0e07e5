/*
 * Pairs a positive and a negative list of android Points for one contour area; createWith stores
 * the given lists themselves and the getters return those same lists, so changes made on either
 * side are shared.
 */
package arcsoft.pssg.aplmakeupprocess;

import android.graphics.Point;

import java.util.ArrayList;

public class APLManuContourValidAreaPoints {

    private ArrayList<Point> positivePts;
    private ArrayList<Point> negtivePts;
    
    private APLManuContourValidAreaPoints() {}

    public static APLManuContourValidAreaPoints createWith(ArrayList<Point> positivePts, ArrayList<Point> negtivePts) {
        APLManuContourValidAreaPoints result = new APLManuContourValidAreaPoints();
        result.positivePts = positivePts;
        result.negtivePts = negtivePts;
        return result;
    }
    
    public ArrayList<Point> getNegtivePts() {
        return negtivePts;
    }
    
    public ArrayList<Point> getPositivePts() {
        return positivePts;
    }
}
