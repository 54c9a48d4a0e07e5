/*
 * Describes the matting background: either a solid color or a list of picture layers, together
 * with the output size to draw at. createWithColor leaves the list null, and
 * createWithPictureParams leaves the color at 0. generateBackgroundImage in APLMattingProcessor
 * uses the pictures whenever the list is non-empty.
 */
package arcsoft.pssg.aplmakeupprocess.matting;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Objects;

public class APLMattingParam {
    private int color;
    private ArrayList<APLMattingPictureParam> picParams;
    private Point outputSize;

    APLMattingParam(){
    }


    public static APLMattingParam createWithColor(int colorVal, Point size){
        APLMattingParam mattingParam = new APLMattingParam();
        mattingParam.color=colorVal;
        mattingParam.outputSize=size;
        return mattingParam;
    }

    public static APLMattingParam createWithPictureParams(ArrayList<APLMattingPictureParam> pictureParams, Point size){
        APLMattingParam mattingParam = new APLMattingParam();
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show up here.
        mattingParam.picParams=pictureParams;
        mattingParam.outputSize=size;
        return mattingParam;
    }
    /**
     * Recycles every picture bitmap and then empties the list, which is the same list object the
     * caller passed in. A color-only parameter has no list, so nothing happens.
     */
    public void destroyData(){
        if(picParams!=null&&picParams.size()>0){
            for(APLMattingPictureParam pictureParam:picParams){
                pictureParam.destroyData();
            }
            picParams.clear();
        }
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLMattingParam)) return false;
        APLMattingParam that = (APLMattingParam) o;
        return color == that.color && Objects.equals(picParams, that.picParams) && Objects.equals(outputSize, that.outputSize);
    }
    public int getMattingColor(){
        return color;
    }
    public Point getOutputSize() {
        return outputSize;
    }
    public ArrayList<APLMattingPictureParam> getPicParams() {
        return picParams;
    }



    @Override
    public int hashCode() {
        return Objects.hash(color, picParams, outputSize);
    }

}
