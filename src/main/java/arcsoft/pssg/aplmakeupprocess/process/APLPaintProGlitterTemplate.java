/*
 * Pairs a glitter bitmap with its mask bitmap so that both can be released together with
 * recycleData.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.graphics.Bitmap;

public class APLPaintProGlitterTemplate {
    private Bitmap glitterImage;
    private Bitmap maskImage;

    APLPaintProGlitterTemplate(Bitmap glitter, Bitmap mask) {
        this.glitterImage = glitter;
        this.maskImage = mask;
    }

    public static APLPaintProGlitterTemplate createWith(Bitmap glitter, Bitmap mask) {
        return new APLPaintProGlitterTemplate(glitter, mask);
    }

    public Bitmap getGlitterImage() {
        return glitterImage;
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    /**
     * Skips null or already recycled bitmaps, so repeated calls are harmless; after it, the
     * getters return recycled bitmaps that must not be drawn.
     */
    public void recycleData() {
        if(glitterImage != null && !glitterImage.isRecycled()) {
            glitterImage.recycle();
        }
        if(maskImage != null && !maskImage.isRecycled()) {
            maskImage.recycle();
        }
    }
}
