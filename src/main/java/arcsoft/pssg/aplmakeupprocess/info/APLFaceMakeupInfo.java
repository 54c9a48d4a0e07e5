/*
 * Holds one face's makeup state, immutably from the caller's side: the face outline, an optional
 * style identity, the item dictionary keyed by item type, and three hair-mask parameter objects.
 * Every change returns a new instance built through the private createWith, which rejects a null
 * outline, dictionary or real-hair mask info by asserting and returning null, so any clone method
 * can yield null. Clones pass the mask objects and, in several cases, the dictionary on by
 * reference, so recycle on one instance affects every clone still holding them.
 * createMidResultChangeContextByCompare compares two snapshots to decide which cached intermediate
 * images can be reused.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupHairType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLStyleIdentity;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;

import java.util.Collection;
import java.util.Iterator;

public class APLFaceMakeupInfo {
    private APLStyleIdentity m_styleIdentity;
    private APLFaceOutline m_faceOutline;	//人脸框信息
    private MakeupItemDictionary m_dictMakeupItems;
    private APLRealHairMaskInfo m_realHairMaskInfo;     //真发遮罩参数
    private APLOriginalRealHairMaskInfo m_originalRealHairMaskInfo;     //原始真发遮罩参数
    private APLOriginalRealHairMaskInfo m_facePaint2RealHairMaskInfo;   //facePaint2的真发遮罩参数,不能与realHairMaskInfo共用

    private APLFaceMakeupInfo() {};
    /**
     * The only place instances are assembled; styleId, the original mask info and the facePaint2
     * mask info may be null, the other three may not.
     */
    private static APLFaceMakeupInfo createWith(APLFaceOutline faceOutline, APLStyleIdentity styleId, MakeupItemDictionary dictMakeupItems,
            APLRealHairMaskInfo realHairMaskInfo, APLOriginalRealHairMaskInfo originalRealHairMaskInfo,
            APLOriginalRealHairMaskInfo facePaint2RealHairMaskInfo) {
        // Fails through DebugAssert and returns null rather than building a half-filled instance.
        if (!(faceOutline != null && dictMakeupItems != null && realHairMaskInfo != null)) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }

        APLFaceMakeupInfo faceMakeupInfo = new APLFaceMakeupInfo();
        faceMakeupInfo.m_faceOutline = faceOutline;
        faceMakeupInfo.m_styleIdentity = styleId;
        faceMakeupInfo.m_dictMakeupItems = dictMakeupItems;
        faceMakeupInfo.m_realHairMaskInfo = realHairMaskInfo;
        faceMakeupInfo.m_originalRealHairMaskInfo = originalRealHairMaskInfo;
        faceMakeupInfo.m_facePaint2RealHairMaskInfo = facePaint2RealHairMaskInfo;

        return faceMakeupInfo;
    }
    /**
     * Public entry that builds fresh mask objects: one without a hard edge and one hard-edged that
     * is kept only for facePaint2, so the two are never the same object.
     */
    public static APLFaceMakeupInfo createWith(APLFaceOutline faceOutline, APLStyleIdentity styleId, MakeupItemDictionary dictMakeupItems) {
        APLOriginalRealHairMaskInfo originalRealHairMaskInfo = APLOriginalRealHairMaskInfo.initWithHardEdgeMask(false);
        APLOriginalRealHairMaskInfo facePaint2RealHairMaskInfo = APLOriginalRealHairMaskInfo.initWithHardEdgeMask(true);
        // The same non-hard-edge object fills both the real-hair slot and the original real-hair
        // slot.
        return createWith(faceOutline, styleId, dictMakeupItems, originalRealHairMaskInfo, originalRealHairMaskInfo, facePaint2RealHairMaskInfo);
    }

    /**
     * Goes through the public factory, so the result gets new mask objects rather than sharing
     * this one's, plus an empty dictionary and no style identity.
     */
    public APLFaceMakeupInfo cloneWithNoneMakeupParameters() {
        //保留人脸框信息，清空妆参数
        return createWith(m_faceOutline, null, new MakeupItemDictionary());
    }

    /**
     * Keeps the hair item only when it is of real-hair type; a wig or an absent hair item yields
     * an empty dictionary, while the mask objects are shared with this instance.
     */
    public APLFaceMakeupInfo cloneWithOnlyReserveRealHairParamItem() {
        MakeupItemDictionary makeupItems;
        APLMakeupItemType realHairItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem realHairItem = (APLMakeupHairItem) this.getMakeupItemByItemType(realHairItemType);
        if (realHairItem == null || realHairItem.hairType() != APLMakeupHairType.APLMakeupHairType_RealHair) {
            makeupItems = new MakeupItemDictionary();
        } else {
            makeupItems = new MakeupItemDictionary();
            makeupItems.put(realHairItemType, realHairItem);
        }

        return createWith(m_faceOutline, null, makeupItems,
                m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * Keeps the style identity and shares this instance's dictionary object itself; a null outline
     * still reaches createWith, which then returns null.
     */
    public APLFaceMakeupInfo cloneWithReplaceFaceOutline(APLFaceOutline faceOutline) {
        DebugAssert.debug_NSParameterAssert(faceOutline != null);
        return createWith(faceOutline, m_styleIdentity, m_dictMakeupItems,
                m_realHairMaskInfo, m_originalRealHairMaskInfo,
                m_facePaint2RealHairMaskInfo);
    }

    /**
     * Shares the dictionary object; only the real-hair mask info is swapped.
     */
    public APLFaceMakeupInfo cloneWithReplaceRealHairMaskInfo(APLRealHairMaskInfo realHairMaskInfo) {
        DebugAssert.debug_NSParameterAssert(realHairMaskInfo != null);
        //修改真发遮罩参数，并清空风格标识
        return createWith(m_faceOutline, null, m_dictMakeupItems,
                realHairMaskInfo, m_originalRealHairMaskInfo,
                m_facePaint2RealHairMaskInfo);
    }

    /**
     * Works on a copy of the dictionary so this instance is untouched; when there is no hair item,
     * or its clone returns null, the copy keeps the old items but the style identity is still
     * dropped.
     */
    public APLFaceMakeupInfo cloneWithReplaceWigControlPointsInfo(APLWigControlPointsInfo wigCtrlPtsInfo) {
        MakeupItemDictionary dictItems = new MakeupItemDictionary(m_dictMakeupItems);
        APLMakeupItemType wigItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigHairItem = (APLMakeupHairItem) this.getMakeupItemByItemType(wigItemType);

        if(wigHairItem != null) {
            APLMakeupHairItem newWigHairItem = wigHairItem.cloneWithReplaceWigControlPointsInfo(wigCtrlPtsInfo);
            if(newWigHairItem != null) {
                dictItems.put(wigItemType, newWigHairItem);
            }
        }
        return createWith(m_faceOutline, null, dictItems,
                m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * Same copy-and-replace pattern as cloneWithReplaceWigControlPointsInfo, resetting the control
     * point colors instead.
     */
    public APLFaceMakeupInfo cloneWithResetWigCtrlPtsColor() {
        MakeupItemDictionary dictItems = new MakeupItemDictionary(m_dictMakeupItems);
        APLMakeupItemType wigItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigHairItem = (APLMakeupHairItem) this.getMakeupItemByItemType(wigItemType);

        if(wigHairItem != null) {
            APLMakeupHairItem newWigHairItem = wigHairItem.cloneWithResetWigCtrlPtsColor();
            if(newWigHairItem != null) {
                dictItems.put(wigItemType, newWigHairItem);
            }
        }
        return createWith(m_faceOutline, null, dictItems,
                m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * Scales only the items that carry positions (hair, mole removal, earrings) plus the outline;
     * every other item is copied unchanged and the style identity is kept.
     */
    public APLFaceMakeupInfo cloneWithScaleX(float scaleX, float scaleY) {
        MakeupItemDictionary dictItems = new MakeupItemDictionary(m_dictMakeupItems);
        APLMakeupItemType wigItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigHairItem = (APLMakeupHairItem) this.getMakeupItemByItemType(wigItemType);

        if(wigHairItem != null) {
            APLMakeupHairItem newWigHairItem = wigHairItem.cloneWithScaleX(scaleX, scaleY);
            dictItems.put(wigItemType, newWigHairItem);
        }
        APLMakeupItemType moleRemoveItemType = APLMakeupItemType.APLMakeupItemType_MoleRemove;
        APLMakeupMoleRemoveItem moleRemoveItem = (APLMakeupMoleRemoveItem) this.getMakeupItemByItemType(moleRemoveItemType);

        if(moleRemoveItem != null) {
            APLMakeupMoleRemoveItem newMoleRemoveItem = moleRemoveItem.cloneWithScale(scaleX, scaleY);
            dictItems.put(moleRemoveItemType, newMoleRemoveItem);
        }

        //耳环按比例缩放
        APLMakeupItemType earringsItemType = APLMakeupItemType.APLMakeupItemType_Earring;
        APLMakeupTwiceAccessoryItem earringsItem = (APLMakeupTwiceAccessoryItem)this.getMakeupItemByItemType(earringsItemType);
        if (earringsItem != null) {
            APLMakeupTwiceAccessoryItem newEarringsItem = earringsItem.cloneWidthScale(scaleX, scaleY);
            dictItems.put(earringsItemType, newEarringsItem);
        }

        return createWith(m_faceOutline.cloneWith(scaleX, scaleY), m_styleIdentity, dictItems,
                m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * Replaces the style identity and the whole dictionary together while keeping outline and
     * masks.
     */
    public APLFaceMakeupInfo cloneWithStyleIdentity(APLStyleIdentity styleId, MakeupItemDictionary dictMakeupItems) {
        return createWith(m_faceOutline, styleId, dictMakeupItems, m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * The copy may have other items adjusted by pushAndAdjustExclusiveItem, not just the one at
     * itemType; the style identity is cleared.
     */
    public APLFaceMakeupInfo cloneWithUpdateMakeupItem(APLMakeupItem newMakeupItem, APLMakeupItemType itemType) {
        MakeupItemDictionary dictItems = new MakeupItemDictionary(m_dictMakeupItems);
        dictItems.pushAndAdjustExclusiveItem(newMakeupItem, itemType);

        return createWith(m_faceOutline, null, dictItems, m_realHairMaskInfo, m_originalRealHairMaskInfo, m_facePaint2RealHairMaskInfo);
    }

    /**
     * Produces three flags: whether the skin-enhancement cache, the image cached before the
     * current hair effect, and the key points or real-hair mask stay valid against
     * compareFaceMakeupInfo.
     */
    public APLMidResultChangeContext createMidResultChangeContextByCompare(APLFaceMakeupInfo compareFaceMakeupInfo) {
        APLMidResultChangeContext midResultCtx = new APLMidResultChangeContext();

        boolean bSameFaceOutline = false;
        //m_faceOutline
        bSameFaceOutline = this.m_faceOutline.equals(compareFaceMakeupInfo.faceOutline());

        //==== compare all items
        boolean bSameSkinEnhanceItems = false;
        //faceOutline改变了，mask一定变化了
        boolean bKeyPtsOrRhMaskModified = !bSameFaceOutline;
        // Starts from outline equality and is only ever narrowed to false below, so a changed
        // outline invalidates both caches.
        boolean bSameDictItemsWithoutWig = bSameFaceOutline;

        // Each skin check runs only while the flag is still true, so the first difference decides.
        bSameSkinEnhanceItems = bSameFaceOutline;
        //APLMakeupItemType_SkinSoften
        if(bSameSkinEnhanceItems) {
            if(!APLMakeupItem.whetherSameObject(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinSoften),
                    compareFaceMakeupInfo.dictMakeupItems().get(APLMakeupItemType.APLMakeupItemType_SkinSoften))) {
                bSameSkinEnhanceItems = false;
            }
        }
        //APLMakeupItemType_SkinWhiten
        if(bSameSkinEnhanceItems) {
            if(!APLMakeupItem.whetherSameObject(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_SkinWhiten),
                    compareFaceMakeupInfo.dictMakeupItems().get(APLMakeupItemType.APLMakeupItemType_SkinWhiten))) {
                bSameSkinEnhanceItems = false;
            }
        }
        //APLMakeupItemType_Foundation
        if(bSameSkinEnhanceItems) {
            // Foundation is compared by intensity only, so a foundation color change alone leaves
            // the skin cache reusable.
            if(!APLMakeupColorItem.whetherSameIntensity(
                    (APLMakeupColorItem)m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Foundation),
                    (APLMakeupColorItem)compareFaceMakeupInfo.dictMakeupItems().get(APLMakeupItemType.APLMakeupItemType_Foundation))) {
                bSameSkinEnhanceItems = false;
            }
        }

        //==compare all Items without wig items
        APLMakeupItemType wigItemType = APLMakeupItemType.APLMakeupItemType_Hair;

        APLMakeupHairItem wigHairItem = (APLMakeupHairItem) this.m_dictMakeupItems.get(wigItemType);
        APLMakeupHairItem compareWigHairItem = (APLMakeupHairItem) compareFaceMakeupInfo.dictMakeupItems().get(wigItemType);

        //首先决断wig_hair_item有没有改变
        if(APLMakeupItem.whetherSameObject(wigHairItem, compareWigHairItem)) {
            if(wigHairItem != null && wigHairItem.hairType() == APLMakeupHairType.APLMakeupHairType_RealHair) {
                //wig状态无改变，如果是realhair类型，比较maskModify
                if(!APLMakeupItem.whetherSameObject(this.m_realHairMaskInfo,compareFaceMakeupInfo.realHairMaskInfo())) {
                    bKeyPtsOrRhMaskModified = true;
                    //mask改变导致wig之前效果要重新makeup
                    bSameDictItemsWithoutWig = false;
                }
            } else if(wigHairItem != null && wigHairItem.hairType() == APLMakeupHairType.APLMakeupHairType_Wig) {
                //wig状态无改变，如果是wig类型,比较wigCtrlPts
                if(!APLMakeupItem.whetherSameObject(wigHairItem.wigControlPointsInfo(), compareWigHairItem.wigControlPointsInfo())) {
                    bKeyPtsOrRhMaskModified = true;
                }
            }
        } else {
            // Different hair items keep the pre-hair cache only when this item is a wig and the
            // other is present and not real hair, for example one wig swapped for another; adding,
            // removing or involving real hair invalidates it.
            if(compareWigHairItem == null ||
                    compareWigHairItem.hairType() == APLMakeupHairType.APLMakeupHairType_RealHair ||
                    wigHairItem == null || wigHairItem.hairType() != APLMakeupHairType.APLMakeupHairType_Wig) {
                //wig状态有发生改变，需要全部重新makeup
                bSameDictItemsWithoutWig = false;
            }
        }

        // Even when the hair rules allow reuse, any difference among the remaining items
        // invalidates the cache; hair is removed from both copies so it is not counted twice.
        if(bSameDictItemsWithoutWig) { //还要判断非wig items没改变
            MakeupItemDictionary nonWigItemsDict = new MakeupItemDictionary(m_dictMakeupItems);
            MakeupItemDictionary compareNonWigItemsDict = new MakeupItemDictionary(compareFaceMakeupInfo.dictMakeupItems());

            nonWigItemsDict.remove(wigItemType);
            compareNonWigItemsDict.remove(wigItemType);

            if(!nonWigItemsDict.equals(compareNonWigItemsDict)) {
                bSameDictItemsWithoutWig = false;
            }
        }

        midResultCtx.m_reserveSkinMidResult = bSameSkinEnhanceItems;
        midResultCtx.m_reserveCurWigPrevImageMidResult = bSameDictItemsWithoutWig;
        midResultCtx.m_bKeyPtsOrRhMaskModified = bKeyPtsOrRhMaskModified;

        return midResultCtx;
    }

    public MakeupItemDictionary dictMakeupItems() { return m_dictMakeupItems; }
    public APLFaceOutline faceOutline() { return m_faceOutline; }
    public APLOriginalRealHairMaskInfo facePaint2RealHairMaskInfo() {
        return m_facePaint2RealHairMaskInfo;
    }
    /**
     * Returns null when there is no dictionary. With the flag set, the result holds only the skin
     * soften and whiten items; otherwise it is a copy without those two and without FacePaint2,
     * Hair and ImgFreckle. Example: {SkinSoften, Foundation, Hair} gives {SkinSoften} for true and
     * {Foundation} for false.
     */
    public MakeupItemDictionary filterFlawlessItemsWithSkinEnhanceFlag(boolean reserveSkinEnhanceItemsFlag) {
        APLMakeupItemType[] flawlessMakeupItemTypes = new APLMakeupItemType[] {
                APLMakeupItemType.APLMakeupItemType_SkinSoften,
                APLMakeupItemType.APLMakeupItemType_SkinWhiten,
        };

        MakeupItemDictionary resultMakeupItems = null;

        if(reserveSkinEnhanceItemsFlag && m_dictMakeupItems != null) {
            resultMakeupItems = new MakeupItemDictionary();
            for(int linp = 0; linp < flawlessMakeupItemTypes.length; linp++) {
                APLMakeupItemType itemType = flawlessMakeupItemTypes[linp];
                APLMakeupItem item = m_dictMakeupItems.get(itemType);

                if(item != null) {
                    resultMakeupItems.put(itemType, item);
                }
            }

        } else if(m_dictMakeupItems != null) {
            resultMakeupItems = new MakeupItemDictionary(m_dictMakeupItems);

            //清除美肤类型
            for(int linp = 0; linp < flawlessMakeupItemTypes.length; linp++) {
                APLMakeupItemType itemType = flawlessMakeupItemTypes[linp];
                resultMakeupItems.remove(itemType);
            }

            //清除不适合留存的类型
            APLMakeupItemType[] filterItemTypes = new APLMakeupItemType[] {
                    APLMakeupItemType.APLMakeupItemType_FacePaint2,
                    APLMakeupItemType.APLMakeupItemType_Hair,
                    APLMakeupItemType.APLMakeupItemType_ImgFreckle,
            };
            for(int linp = 0; linp < filterItemTypes.length; linp++) {
                APLMakeupItemType itemType = filterItemTypes[linp];
                resultMakeupItems.remove(itemType);
            }
        }

        return resultMakeupItems;
    }

    /**
     * Only drops references; the mask objects are not recycled here, so recycle must be called
     * explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        m_dictMakeupItems = null;
        m_faceOutline = null;
        m_realHairMaskInfo = null;
        m_originalRealHairMaskInfo = null;
        m_facePaint2RealHairMaskInfo = null;
        m_styleIdentity = null;

        super.finalize();
    }

    /**
     * Null-tolerant lookup, returning null both for a missing dictionary and for a type with no
     * item.
     */
    public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType) {
        if(m_dictMakeupItems == null) {
            return null;
        }

        return m_dictMakeupItems.get(itemType);
    }
    /**
     * Returns the control points of the hair item whatever its hair type, or null when there is no
     * hair item.
     */
    public APLWigControlPointsInfo getWigControlPointsInfo() {
        if(m_dictMakeupItems == null) {
            return null;
        }

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem hairItem = (APLMakeupHairItem) m_dictMakeupItems.get(itemType);

        if(hairItem != null) {
            return hairItem.wigControlPointsInfo();
        }

        return null;
    }

    /**
     * True as soon as any item reports valid parameters; an empty or missing dictionary gives
     * false.
     */
    public boolean isMakeupedByCheckAllParam() {
        if (m_dictMakeupItems != null) {
            Collection<APLMakeupItem> itemCollection = m_dictMakeupItems.values();
            for (Iterator<APLMakeupItem> iterator = itemCollection.iterator(); iterator.hasNext(); ) {
                APLMakeupItem item = iterator.next();
                if (item.isValidParam()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A missing style identity counts as not original.
     */
    public boolean isOriginalStyleIdentity() {
        return m_styleIdentity != null && m_styleIdentity.isOriginalStyleIdentity();
    }

    public APLOriginalRealHairMaskInfo originalRealHairMaskInfo() { return m_originalRealHairMaskInfo; }

    public APLRealHairMaskInfo realHairMaskInfo() { return m_realHairMaskInfo; }

    /**
     * Each mask object is checked for null before recycling, because the original and facePaint2
     * slots may be null.
     */
    public void recycle() {
        if(m_realHairMaskInfo != null)
            m_realHairMaskInfo.recycle();
        if(m_originalRealHairMaskInfo != null)
            m_originalRealHairMaskInfo.recycle();
        if(m_facePaint2RealHairMaskInfo != null)
            m_facePaint2RealHairMaskInfo.recycle();
    }

    public APLStyleIdentity styleIdentity() {
        return m_styleIdentity;
    }
}
