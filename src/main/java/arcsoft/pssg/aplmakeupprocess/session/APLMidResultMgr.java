/*
 * Keeps cached intermediate render results in two slots: skin enhancement and the current wig
 * preview image. It serves them to the render pipeline by type. It also checks whether an image is
 * one of the cached results, marks slots dirty under the rules of a change context, and frees
 * every slot's image. Both slots are created in the constructor, so lookups for these two types
 * succeed until releaseMidResult clears the map.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;

import java.util.HashMap;

public class APLMidResultMgr
    implements
    APLMidResultInfo.APLMidResultInfoProvider {
    private HashMap<APLMidResultInfo.APLMidResultInfoType, APLMidResultInfo> m_dictMidResultInfos;

    public APLMidResultMgr() {
        m_dictMidResultInfos = new HashMap<APLMidResultInfo.APLMidResultInfoType, APLMidResultInfo>();
        m_dictMidResultInfos.put(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_SkinEnhance, new APLMidResultInfo());
        m_dictMidResultInfos.put(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage, new APLMidResultInfo());
    }

    @Override
    public APLMidResultInfo getMidResultInfo(APLMidResultInfo.APLMidResultInfoType infoType) {
        return m_dictMidResultInfos.get(infoType);
    }

    /**
     * Compares images by reference, not content. A null img never matches, because null cached
     * images are skipped.
     */
    public boolean isMidRsltImage(RawImage img) {
        boolean isMid = false;
        // Go through dictionary to find it;
        APLMidResultInfo.AccessMidResultImg accessImgParam = new APLMidResultInfo.AccessMidResultImg();
        for (APLMidResultInfo midResultInfo : m_dictMidResultInfos.values()) {
            // Reset before each slot so that a result left from the previous slot cannot cause a
            // false match.
            accessImgParam.rawImg = null;
            midResultInfo.getMidResultImage(accessImgParam);
            isMid = accessImgParam.rawImg != null &&  accessImgParam.rawImg == img;
            if (isMid) {
                break;
            }
        }

        return isMid;
    }

    /**
     * A null context dirties both slots. Otherwise each slot is kept only when its reserve flag
     * asks for it, with one extra condition for the wig preview.
     */
    public void makeDirty(APLMidResultChangeContext changeContext, int dirtyOption) {
        if (changeContext == null) {
            getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_SkinEnhance).makeDirty(dirtyOption);
            getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage).makeDirty(dirtyOption);
        } else {

            if (!changeContext.m_reserveSkinMidResult) {
                getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_SkinEnhance).makeDirty(dirtyOption);
            }

            // The wig preview is dirtied unless it is reserved and has already been created. For
            // example, a reserved preview that was never created is still dirtied.
            if (!changeContext.m_reserveCurWigPrevImageMidResult || !getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage).hasCreateMidResult()) {
                getMidResultInfo(APLMidResultInfo.APLMidResultInfoType.APLMidResultInfoType_CurWigPrevImage).makeDirty(dirtyOption);
            }
        }
    }

    /**
     * Releases every cached image and then empties the map, after which getMidResultInfo returns
     * null for every type.
     */
    public void releaseMidResult() {

        for(APLMidResultInfo midResultInfo : m_dictMidResultInfos.values()) {
            midResultInfo.releaseImage();
        }

        m_dictMidResultInfos.clear();
    }
}
