/*
 * Adds paint settings (color, alpha and a scale flag) to a real-hair mask and can tag it as the
 * paint type, while the mask image itself stays in the shared disk cache managed by the parent
 * class.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import android.graphics.Bitmap;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;

public class APLPaintMaskInfo extends APLRealHairMaskInfo {
    public static final int SCALE_WIDTH = 500;
    public static final int SCALE_HEIGHT = 500;

    int mColor;
    int mAlpha;
    boolean canScale;
    protected RawImage  mTempRawImage;

    public int getAlpha() {
        return mAlpha;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public RawImage getMaskImageModel() {
        return super.getMaskImageModel();
    }

    /**
     * Only the type tag changes here; color and alpha are set through their own setters.
     */
    public void paintMark(){
        setAPLType(APLType.PAINT);
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    /**
     * Frees only the temporary image; the cached mask image is dropped by recycle() through the
     * parent.
     */
    protected void release()
    {
        if (mTempRawImage != null) {
            mTempRawImage.destroyData();
        }
    }

    /**
     * Asks the source to build a 500x500 ALPHA_8 image and returns the source unchanged when that
     * yields null, so the result alone does not show whether scaling happened.
     */
    protected RawImage scale(RawImage sIm) {
        RawImage tIm = sIm.constructRawImage(Bitmap.Config.ALPHA_8, SCALE_WIDTH, SCALE_HEIGHT);
        if (tIm != null) {
            return tIm;
        }

        return sIm;

    }

    @Override
    public void setMaskImageModel(RawImage maskImageModel) {
        super.setMaskImageModel(maskImageModel);

    }

    public void setAlpha(int alpha) {
        this.mAlpha = alpha;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }
}
