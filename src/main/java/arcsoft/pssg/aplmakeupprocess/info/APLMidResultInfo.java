/*
 * Caches one intermediate image behind a dirty version, with every method synchronized on the
 * instance. makeDirty discards the image, records a version and opens the slot; updateImage fills
 * it only while the slot is open and the version matches, so a result computed before a later
 * makeDirty is dropped.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.aisg.dataprovider.RawImage;

public class APLMidResultInfo {
    private volatile RawImage m_midResultImg;
    private volatile boolean m_bCreateMidResult;
    private volatile int m_dirtyVersion;

    public APLMidResultInfo() {
        m_bCreateMidResult = true;
    }

    /**
     * An image whose data size is zero is treated as absent; the same result is also written into
     * the optional holder.
     */
    public synchronized RawImage getMidResultImage(AccessMidResultImg accessMidResultImg) {
        RawImage midResultImg = null;
        if(m_midResultImg != null && m_midResultImg.getImageDataSize() > 0) {
            midResultImg = m_midResultImg;
        }

        if(accessMidResultImg != null) {
            accessMidResultImg.rawImg = midResultImg;
        }

        return midResultImg;
    }

    /**
     * The stored flag means a result is still pending, so it is inverted here.
     */
    public synchronized boolean hasCreateMidResult() {
        return !m_bCreateMidResult;
    }

    public synchronized void makeDirty(int dirtyVersion) {
        if(m_midResultImg != null) {
            m_midResultImg.destroyData();
        }
        m_midResultImg = null;
        m_dirtyVersion = dirtyVersion;
        m_bCreateMidResult = true;
    }

    public synchronized void releaseImage() {
        if(m_midResultImg != null) {
            m_midResultImg.destroyData();
        }
        m_midResultImg = null;
    }

    /**
     * Example: after makeDirty(3), updateImage(img, 2) returns false, updateImage(img, 3) stores a
     * copy and returns true, and a second updateImage(img, 3) returns false because the slot has
     * closed. A null img closes the slot with no image stored.
     */
    public synchronized boolean updateImage(RawImage img, int dirtyVersion) {
        if(m_dirtyVersion != dirtyVersion || !m_bCreateMidResult) {
            return false;
        }

        if(img != null) {
            if(m_midResultImg == null) {
                m_midResultImg = img.cloneRawImg();
            } else {
                m_midResultImg.copyDataFrom(img);
            }
        } else {
            if(m_midResultImg != null) {
                m_midResultImg.destroyData();
            }
            m_midResultImg = null;
        }

        m_bCreateMidResult = false;

        return true;
    }

    public static enum APLMidResultInfoType {      //中间图缓存，不同类型
        APLMidResultInfoType_SkinEnhance,           //美肤中间图
        APLMidResultInfoType_CurWigPrevImage       //当前效果前中间图
    }

    public static interface APLMidResultInfoProvider {

        APLMidResultInfo getMidResultInfo(APLMidResultInfoType midResultInfoType);
    }

    public static class AccessMidResultImg {
        public RawImage rawImg;
    }
}
