/*
 * Pairs a brush stroke with the mask bitmap that resulted from applying it, and owns that mask.
 * releaseParam recycles the mask, whether the undo history calls it on dropping the entry or
 * finalize calls it. Since each entry recycles only what it holds, two entries must never share
 * one bitmap.
 */
package arcsoft.pssg.aplmakeupprocess.background.adjust;

import android.graphics.Bitmap;

public class APLBGTextureAdjustParam {
    private APLBGTextureAdjustOperationParam opParam;
    private Bitmap maskImage;

    APLBGTextureAdjustParam(){

    }

    public static APLBGTextureAdjustParam  createWith(
         APLBGTextureAdjustOperationParam opParam,
         Bitmap maskImage
         ){
        APLBGTextureAdjustParam pm = new APLBGTextureAdjustParam();
        pm.initWith(opParam, maskImage);

        return pm;
    }

    /**
     * The clone gets its own copy of the mask Bitmap, so each entry recycles only its own mask.
     */
    public APLBGTextureAdjustParam cloneWithParam(APLBGTextureAdjustOperationParam mpm){
        Bitmap mask = getMaskImage();
        return createWith(mpm, mask == null ? null : mask.copy(mask.getConfig(), mask.isMutable()));
    }

    @Override
    protected void finalize() throws Throwable {
        // A mask still held when the entry is collected gets recycled here.
        releaseParam();
        super.finalize();
    }

    /**
     * Returns the held bitmap itself, so callers leave recycling to releaseParam while the entry
     * still references it.
     */
    public Bitmap getMaskImage() {
        return maskImage;
    }

    public APLBGTextureAdjustOperationParam getOpParam() {
        return opParam;
    }

    void initWith(APLBGTextureAdjustOperationParam opParam,
                  Bitmap maskImage){
        this.opParam = opParam;
        this.maskImage = maskImage;
    }

    public void releaseParam(){
        // After the first call the mask is null, so a second call does nothing.
        if (maskImage != null && !maskImage.isRecycled()){
            maskImage.recycle();
            maskImage = null;
        }
    }
}
