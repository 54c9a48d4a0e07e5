/*
 * Pools RawImage buffers for reuse: pushRawImage keeps an image unless it is protected, and
 * pickupRawImageBy later hands out and removes one whose width, height and orientation match a
 * reference image. The source image, background image and mid-result manager are held through weak
 * references, so protection depends on them still being reachable. Pool methods are synchronized
 * on the instance. destroyPoolObjects frees the pooled data, and destroySelf also drops the
 * references.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.session.APLMidResultMgr;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class RecycleRawImgMgr {
    private WeakReference<APLMidResultMgr> m_midResultMgr;
    private WeakReference<RawImage> m_srcImgWeakRef;
    /**
     * Created on the first accepted push; null means nothing has been pooled yet.
     */
    private HashSet<RawImage> m_recycledImgSet;
    private WeakReference<RawImage> bgSrcImageWeakRef;

    public RecycleRawImgMgr(RawImage srcImg, APLMidResultMgr resultMgr) {
        m_srcImgWeakRef = new WeakReference<>(srcImg);
        m_midResultMgr = new WeakReference<>(resultMgr);
    }

    private RawImage getBackgroundImage() {
        if(bgSrcImageWeakRef!=null) {
            return bgSrcImageWeakRef.get();
        } else {
            return null;
        }
    }

    /**
     * An image is protected if it is the source image or a mid-result image, which is checked only
     * while the mid-result manager is reachable. It is also protected if it is the background
     * image while that is set and reachable.
     */
    private boolean isProtected(RawImage rawImage) {
        RawImage srcRawImage = getSrcImage();
        APLMidResultMgr midResultMgr = m_midResultMgr.get();
        boolean bProtected = false;
        if(rawImage!=null && midResultMgr!=null && (srcRawImage==rawImage || midResultMgr.isMidRsltImage(rawImage))) {
            bProtected = true;
        }

        // The background image is protected as well
        if(getBackgroundImage() != null){
            // Keeps the earlier result unless the image is the background image, which makes it
            // true.
            if (bProtected == false && rawImage != getBackgroundImage()) {
                bProtected = false;
            } else {
                bProtected = true;
            }

        }

        return bProtected;
    }

    /**
     * Calls destroyData on each pooled image and empties the set; images already handed out by
     * pickupRawImageBy are no longer in the set and are not touched.
     */
    public synchronized void destroyPoolObjects() {
        if (m_recycledImgSet != null) {
            Iterator<RawImage> rawImageIterator = m_recycledImgSet.iterator();
            while (rawImageIterator != null && rawImageIterator.hasNext()) {
                RawImage rawImageObj = rawImageIterator.next();
                if (rawImageObj != null) {
                    rawImageObj.destroyData();
                }
            }
            m_recycledImgSet.clear();
        }
    }

    /**
     * Once the source reference is cleared, pickupRawImageBy returns null for every request.
     */
    public void destroySelf() {
        if (m_srcImgWeakRef != null) m_srcImgWeakRef.clear();
        if (bgSrcImageWeakRef != null) bgSrcImageWeakRef.clear();
        this.destroyPoolObjects();
        if (m_midResultMgr != null) m_midResultMgr.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        this.destroySelf();
        super.finalize();
    }

    public RawImage getSrcImage() {
        return m_srcImgWeakRef.get();
    }

    /**
     * Returns null when the source image is gone, when the reference is null, or when no pooled
     * image matches. Among several matches, the first in HashSet iteration order is returned.
     */
    public synchronized RawImage pickupRawImageBy(RawImage refRawImg) {
        RawImage rawImage = null;

        RawImage srcRawImage = getSrcImage();
        if(srcRawImage==null || refRawImg==null) {
            return null;
        }

        if(m_recycledImgSet != null) {
            RawImage recycledImage = null;
            Iterator<RawImage> iterator = m_recycledImgSet.iterator();
            while(iterator!=null && iterator.hasNext()) {
                recycledImage = iterator.next();
                if (recycledImage.imageWidth()!=refRawImg.imageWidth() || recycledImage.imageHeight()!=refRawImg.imageHeight()) {
                    continue;
                }

                if (recycledImage.getOrientation()!=refRawImg.getOrientation()){
                    continue;
                }

                // The set is changed during iteration, but the loop breaks at once, so the
                // iterator is not advanced afterwards.
                if (m_recycledImgSet.remove(recycledImage)) {
                    rawImage = recycledImage;
                    break;
                }

            }
        }

        return rawImage;
    }

    public synchronized void pushRawImage(RawImage rawImage) {
        // Images with no data are not pooled, and pushing the same image twice leaves one copy in
        // the set.
        if(isProtected(rawImage) || rawImage == null || rawImage.getImageDataSize()<=0) {
            return;
        }

        if(m_recycledImgSet==null) {
            m_recycledImgSet = new HashSet<RawImage>();
        }

        m_recycledImgSet.add(rawImage);
    }

    /**
     * Takes an image back out of the pool so that destroyPoolObjects will not destroy it; returns
     * whether it was pooled.
     */
    public synchronized boolean removeObject(RawImage rawImage) {
        boolean isRemoved = false;
        if(m_recycledImgSet!=null && rawImage!=null) {
            isRemoved = m_recycledImgSet.remove(rawImage);
        }
        return isRemoved;
    }

    /**
     * Stored weakly; passing null leaves no background image to protect.
     */
    public void setBackgroundImage(RawImage backgroundImage){
        bgSrcImageWeakRef = new WeakReference<>(backgroundImage);
    }
}
