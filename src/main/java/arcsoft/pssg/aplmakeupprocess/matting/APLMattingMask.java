/*
 * Holds one matting mask bitmap and edits it with brush or erase strokes from a track. Each edit
 * passes the current mask to APLMattingHelper with true for brush or false for erase. When a
 * different bitmap comes back, the old one is recycled and the new one adopted. The instance owns
 * its mask until destroyMaskData releases it.
 */
package arcsoft.pssg.aplmakeupprocess.matting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.matting.utils.APLMattingHelper;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

import java.util.Objects;

public class APLMattingMask {
    private Bitmap mMask;

    APLMattingMask(){
    }


    public static APLMattingMask createMattingMaskWith(Bitmap maskImage){
        APLMattingMask mattingMask = new APLMattingMask();
        mattingMask.mMask=maskImage;
        return mattingMask;
    }
    /**
     * Returns the activity context from the shared config's resource content provider, or null
     * when no provider is set. APLMattingProcessor also uses it for blurring.
     */
    public static Context getRendContext() {
        Context ctx = null;
        APLMakeupAppProvide.APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        if (provider != null) {
            ctx = provider.getActivityContext();
        }
        return ctx;
    }
    public void brushMask(APLTrack trackContext){
        // A mask must be present, because its width and height are read to form the target size.
        Bitmap retBitmap = APLMattingHelper.brushAndEraseMaskImage(getRendContext(), trackContext, mMask, new Point(mMask.getWidth(), mMask.getHeight()), true);

        // If the helper returns null or the same bitmap, the mask is left as it is. Otherwise the
        // old bitmap is recycled before the reference moves to the new one.
        if (mMask != retBitmap && retBitmap != null) {
            if (mMask != null) {
                mMask.recycle();
            }
            mMask = retBitmap;
        }
    }

    /**
     * After this the mask is null, so brushMask and eraseMask must not be called again.
     */
    public void destroyMaskData(){
        if(mMask!=null&&!mMask.isRecycled()){
            mMask.recycle();
            mMask=null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLMattingMask)) return false;
        APLMattingMask that = (APLMattingMask) o;
        return Objects.equals(mMask, that.mMask);
    }

    /**
     * Follows the same flow and ownership rule as brushMask, but passes false to erase.
     */
    public void eraseMask(APLTrack trackContext){
        Bitmap retBitmap = APLMattingHelper.brushAndEraseMaskImage(getRendContext(), trackContext, mMask, new Point(mMask.getWidth(),mMask.getHeight()), false);

        if (mMask != retBitmap && retBitmap != null) {
            if (mMask != null) {
                mMask.recycle();
            }
            mMask = retBitmap;
        }
    }
    public Bitmap getMaskImage() {
        return mMask;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMask);
    }

}
