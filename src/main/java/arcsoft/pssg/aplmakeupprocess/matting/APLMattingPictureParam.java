/*
 * Describes one picture layer of a matting background: its bitmap plus offset, scale, rotation
 * angle, alpha and blur intensity. No method changes an instance after creation. Each paramWith
 * method builds a new instance with one value replaced and the rest copied over. The bitmap and
 * the offset Point are passed along by reference, so every instance derived this way shares the
 * same bitmap.
 */
package arcsoft.pssg.aplmakeupprocess.matting;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Objects;

public class APLMattingPictureParam {
    private Point offset;
    private float scale;
    private float angle;
    private int alpha;
    private Bitmap picBmp;
    private int blurIntensity;

    APLMattingPictureParam(){

    }

    public static APLMattingPictureParam createWith(Point offset, float scale, float angle, int alpha, Bitmap picBmp, int blurIntencity){
        APLMattingPictureParam mattingPictureParam = new APLMattingPictureParam();
        mattingPictureParam.offset=offset;
        mattingPictureParam.scale=scale;
        mattingPictureParam.angle=angle;
        mattingPictureParam.alpha=alpha;
        mattingPictureParam.picBmp=picBmp;
        mattingPictureParam.blurIntensity=blurIntencity;
        return mattingPictureParam;
    }
    /**
     * The defaults draw the picture unchanged: offset (0,0), scale 1, angle 0, full alpha 255 and
     * no blur.
     */
    public static APLMattingPictureParam createWith(Bitmap inPicBmp) {
        return APLMattingPictureParam.createWith(new Point(0,0), 1.0f, 0.0f, 255, inPicBmp, 0);
    }
    /**
     * Recycles the bitmap that every paramWith-derived instance shares, so none of them can be
     * drawn afterwards. A bitmap that is already recycled is skipped.
     */
    public void destroyData(){
        if(picBmp!=null&&!picBmp.isRecycled()){
            picBmp.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLMattingPictureParam)) return false;
        APLMattingPictureParam that = (APLMattingPictureParam) o;
        return Float.compare(that.scale, scale) == 0 && Float.compare(that.angle, angle) == 0 && Float.compare(that.alpha, alpha) == 0 && blurIntensity == that.blurIntensity && Objects.equals(offset, that.offset) && Objects.equals(picBmp, that.picBmp);
    }

    public int getBlurIntensity(){
        return blurIntensity;
    }

    /**
     * generateBackgroundImage passes this straight to Paint.setAlpha, where 0 is fully transparent
     * and 255 fully opaque.
     */
    public int getPicAlpha() {
        return alpha;
    }
    public float getPicAngle() {
        return angle;
    }
    public Bitmap getPicBmp() {
        return picBmp;
    }
    public Point getPicOffset() {
        return offset;
    }
    public float getPicScale() {
        return scale;
    }
    


    @Override
    public int hashCode() {
        return Objects.hash(offset, scale, angle, alpha, picBmp, blurIntensity);
    }

    public APLMattingPictureParam paramWithAlpha(int alpha) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picBmp, blurIntensity);
    }

    public APLMattingPictureParam paramWithAngle(float angle) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picBmp, blurIntensity);
    }

    /**
     * generateBackgroundImage blurs only when this is above 0. A value of 0 or below draws the
     * original bitmap.
     */
    public APLMattingPictureParam paramWithBlurIntensity(int blurIntensity) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picBmp, blurIntensity);
    }

    public APLMattingPictureParam paramWithOffset(Point offset) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picBmp, blurIntensity);
    }

    /**
     * Replaces only the bitmap reference. The previous bitmap is not recycled here.
     */
    public APLMattingPictureParam paramWithPicture(Bitmap picture) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picture, blurIntensity);
    }

    public APLMattingPictureParam paramWithScale(float scale) {
        return APLMattingPictureParam.createWith(offset, scale, angle, alpha, picBmp, blurIntensity);
    }
}
