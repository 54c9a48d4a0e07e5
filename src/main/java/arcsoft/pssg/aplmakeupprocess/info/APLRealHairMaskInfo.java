/*
 * Keeps each mask image in a process-wide disk cache keyed by maskId() rather than in a field, and
 * uses the base class ready flag to record whether an image has been stored.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.APLRealHairMaskDiskCache;

public class APLRealHairMaskInfo extends APLBaseMaskInfo {
    protected APLRealHairMaskInfo() {

    }

    public RawImage getMaskImageModel() {
        return (RawImage) APLRealHairMaskDiskCache.sharedInstance().getCacheObject(maskId());
    }

    @Override
    public void recycle() {
        super.recycle();
        // The cache entry is removed only when an image was stored, since the ready flag is set
        // only after a successful add.
        if (isMaskReady()) {
            APLRealHairMaskDiskCache.sharedInstance().removeCacheObject(maskId());
        }
    }

    public void setMaskImageModel(RawImage maskImageModel) {
        // An image can be set once: a null image, or a call made after the mask is already ready,
        // only fires the debug assertion and leaves the cache as it was.
        if (maskImageModel != null && !isMaskReady()) {
            APLRealHairMaskDiskCache.sharedInstance().addCacheObject(maskImageModel, maskId());
            maskReady();
            return;
        }

        DebugAssert.debug_NSParameterAssert(false);
    }


}
