/*
 * Holds a background image key and an optional bitmap. When no bitmap was given,
 * getBackgroundImage loads it from the shared parameter cache, using the key as the template
 * identity. Equality and hashing use both fields. releaseImageData recycles the bitmap and clears
 * the key, and finalize calls it.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Bitmap;

import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;

import java.util.Objects;

public class APLBGBackgroundImageImpl implements APLBackgroundProcessPublic.APLBGBackgroundImage {

    private Bitmap imageBmp;

    private String key;

    APLBGBackgroundImageImpl() {

    }

    /**
     * imageBmp may be null here; the first getBackgroundImage call then fills it from the cache.
     */
    public static APLBGBackgroundImageImpl createWith(String key, Bitmap imageBmp) {
        APLBGBackgroundImageImpl retVal = new APLBGBackgroundImageImpl();
        retVal.initWith(key, imageBmp);
        return retVal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof APLBGBackgroundImageImpl))
            return false;
        APLBGBackgroundImageImpl other = (APLBGBackgroundImageImpl) o;
        if (!Objects.equals(this.key, other.key))
            return false;
        if (!Objects.equals(this.imageBmp, other.imageBmp))
            return false;
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        releaseImageData();
        super.finalize();
    }

    @Override
    public Bitmap getBackgroundImage() {
        // Once a bitmap is held it is returned directly, so the cache lookup and resample run only
        // until one succeeds. If the lookup finds nothing, imageBmp stays null and the next call
        // tries again.
        if (null != imageBmp) {
            return imageBmp;
        }
        APLLRUCacheObject.APLLRUCacheItemTemplate tempBko =  APLProcessParamDataCache.sharedInstance().loadBackgroundTemplateDataByTemplateIdentity(this.key);
        //TODO:会出现tempbko为null的情况，进一步检查
        if (null != tempBko && null!= tempBko.getTemplateImageModel()) {
            imageBmp = tempBko.getTemplateImageModel().resample2JavaBmp(null);
        }
        return imageBmp;
    }

    @Override
    public String getBackgroundImageKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, imageBmp);
    }

    void initWith(String key, Bitmap bitmap) {
        this.key = key;
        this.imageBmp = bitmap;
    }


    public void releaseImageData() {
        // The isRecycled check keeps a second release from recycling the same bitmap again.
        if (null != imageBmp && !imageBmp.isRecycled())
            imageBmp.recycle();
        // After release, getBackgroundImageKey returns null.
        key = null;
    }
}
