/*
 * Keeps the makeup state of one face and turns each edit into a new APLFaceMakeupInfo derived from
 * the current one. pushMakeupAction compares the old and new infos to get an
 * APLMidResultChangeContext, stores the pair as the current action info, and the change is then
 * passed to a weakly held delegate for rendering. The same delegate supplies the engine provider,
 * process parameters, wig sample points and paint state to the adjust sessions created here. Each
 * adjust session gets this object as its parameter receiver and reports edits back through the
 * receiver methods. Template paint and contour areas are mapped onto the face through a
 * least-squares affine fit of 22 feature points.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLManuContourParameter;
import arcsoft.pssg.aplmakeupprocess.APLManuContourValidAreaPoints;
import arcsoft.pssg.aplmakeupprocess.APLManuPaintParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.APLTextureStickParameter;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupActionInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordHair;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordItemHairParam;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustSessionParamReceiver;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;
import arcsoft.pssg.aplmakeupprocess.session.Earring.APLMakeupEarringAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.session.HairDecoration.APLMakeupHairDecorationAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLCaculateTextureStickRectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the receiver interface of every adjust session kind, so each session created below
 * can report its result back to this one object, which then routes it through pushMakeupAction.
 */
public class APLMakeupFaceSessionImpl implements APLMakeupPublic.APLMakeupFaceSession, APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation, APLUndoRedoMgr.APLUndoRedoDelegate, APLAdjustSessionParamReceiver,
    APLMakeupWigSessionImpl.APLMakeupWigAdjustSessionParamReceiver , APLMakeupKeyPointsAdjustSessionImpl.APLMakeupKeyPointsAdjustSessionParamReceiver, APLMakeupMoleRemoveSessionImpl.APLMakeupMoleRemoveSessionImplParamReceiver,
    APLMakeupTextureStickAdjustSessionImpl.APLMakeupTextureStickAdjustSessionImplParamReceiver, APLMakeupEarringAdjustSessionImpl.APLMakeupEarringAdjustSessionImplParamReceiver, APLMakeupHairDecorationAdjustSessionImpl.APLMakeupHairDecorationAdjustSessionImplParamReceiver, APLPaintSessionImpl.APLPaintReceiver {
    /**
     * Private, so instances come only from createWith. The shared counter starts at 0 and
     * incrementAndGet runs first, so the first session gets id 1, the next gets 2, and so on, with
     * no two instances in one process sharing an id.
     */
    private APLMakeupFaceSessionImpl() {
        m_faceSessionId = g_faceSessionId.incrementAndGet();
    }

    /**
     * beforePoint holds 22 template feature points as x,y int pairs, so it needs at least 44
     * entries. afterPoint holds the face outline key points as x,y float pairs. Key point k sits
     * at positions 2k and 2k+1, so table entry 6 reads afterPoint[12] and afterPoint[13], and the
     * largest entry, 184, needs at least 370 floats. The fit maps template space onto image space.
     */
    private ArrayList<Float> caculateAffineMatrix(int[] beforePoint, float[] afterPoint) {
        // face outline key point indices matching the 22 template feature points
        int[] indixFromSouce = {6, 18, 30, 37, 47, 57, 67, 77, 83, 89, 95, 101, 107, 113, 119, 133, 139, 148, 154, 160, 176, 184};
        ArrayList<Point> srcPoint = new ArrayList<Point>();
        ArrayList<Point> desPoint = new ArrayList<Point>();

        // The bound 22 must equal the length of the index table; a longer table would be partly
        // ignored and a shorter one would throw.
        for (int i = 0; i < 22; ++i) {
            // The cast truncates toward zero before fitting, so 12.7 becomes 12 and -3.9 becomes
            // -3.
            Point point = new Point((int)afterPoint[indixFromSouce[i] * 2], (int)afterPoint[indixFromSouce[i] * 2 + 1]);
            desPoint.add(point);

            point = new Point(beforePoint[i  *2 ], beforePoint[i * 2 + 1]);
            srcPoint.add(point);
        }

        return APLAffineImageHelper.caculateLeastSquareParam(srcPoint, desPoint);
    }

    /**
     * Maps a flat x,y int array through the fitted affine parameters and returns one Point per
     * pair. A null array gives an empty list rather than null. Integer division drops an unpaired
     * trailing value, so a length of 5 yields 2 points.
     */
    private ArrayList<Point> caculateValidAreaPoint(ArrayList<Float> affineParam, int[] beforeAreaPoint) {
        ArrayList<Point> rltList = new ArrayList<Point>();
        if (beforeAreaPoint == null) return rltList;

        for (int i = 0; i < beforeAreaPoint.length / 2; i++) {
            Point point = new Point(beforeAreaPoint[i * 2], beforeAreaPoint[i * 2 + 1]);
            point = APLAffineImageHelper.affineCenterPointLeastSquareParam(affineParam, point);
            rltList.add(point);
        }
        return rltList;
    }

    /**
     * A null source returns null before any work is done. The configured original style is parsed
     * before the instance is built, and a failed parse throws IllegalStateException, so no session
     * exists without a valid item dictionary. An APLFaceSourceImpl hands over its own face model
     * and outline. Any other source gets an outline built from its key points and a model built
     * from its rect and roll.
     */
    public static APLMakeupFaceSessionImpl createWith(APLMakeupPublic.APLFaceSource faceSource) {
        if (faceSource == null) {
            return null;
        }
        
        APLMakeupAppProvide.APLStyleIdentity styleIdt = APLMakeupConfig.sharedInstance().originalStyleIdentity;
        // This parse is needed to build the initial APLFaceMakeupInfo; createWith cannot continue
        // without it, which is why a failure throws instead of returning null.
        MakeupItemDictionary dictMakeupItems = parseStyle(styleIdt);
        if (dictMakeupItems == null) {
            throw new IllegalStateException("APLMakeupConfig originalStyleIdentity is invalid");
        }
        
        APLMakeupFaceSessionImpl faceSession = new APLMakeupFaceSessionImpl();
        
        APLFaceOutline faceOutline = null;
        if (faceSource instanceof APLFaceSourceImpl) {
            APLFaceSourceImpl faceSourceImpl = (APLFaceSourceImpl)faceSource;
            faceSession.m_faceModel = faceSourceImpl.faceModel();
            faceOutline = faceSourceImpl.faceOutline();
        }
        else {
            faceOutline = APLFaceOutline.createWith(faceSource.getAllKeyPoints());
            faceSession.m_faceModel = new APLFaceModel(faceSource.getFaceRect(), faceSource.getRollDegree());
        }
        
        APLFaceMakeupInfo faceMakeupInfo = APLFaceMakeupInfo.createWith(faceOutline, styleIdt, dictMakeupItems);
        // The first action info has no change context, so getCurFaceMakeupMidRsltContext returns
        // null until the first edit and resetMidResultContext does nothing before then.
        APLFaceMakeupActionInfo faceActionInfo = APLFaceMakeupActionInfo.createWith(faceMakeupInfo, null);
        
        // getUndoRedo returns this field as it stands, and nothing in this class assigns it any
        // value other than null.
        faceSession.m_undoRedoMgr = null;
        faceSession.m_curFaceMakeupActionInfo = faceActionInfo;

        faceSession.m_operationRecordSet = new APLMakeupOperationRecordSet();

        return faceSession;
    }

    /**
     * Shared by the mole removal, earring, hair decoration and texture stick receivers. The item
     * replaces whatever is stored under its own itemType. When the comparison yields a change and
     * a delegate exists, the delegate re-renders through makeupAfterAdjust. When nothing changed,
     * the session's current display image goes to recycleImage. The current action info is
     * replaced even when there is no delegate.
     */
    private void doAdjustMakeupItem(APLMakeupPublic.APLMakeupFaceEditSession editSession, APLMakeupItem makeupItem) {
        if (makeupItem == null) {
            return;
        }
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();

        APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithUpdateMakeupItem(makeupItem, makeupItem.itemType());

        APLMidResultChangeContext changeContext = pushMakeupAction(newFaceMakeupInfo, faceMakeupInfo);

        APLMakeupFaceSessionDelegate delegate = delegate();

        if (changeContext != null && delegate != null) {
            delegate.makeupAfterAdjust(changeContext, editSession);
        } else if (editSession != null && delegate != null) {
            delegate.recycleImage(editSession.getDisplayImageResultNoWait());
        }
    }
    
    /**
     * A null identity triggers a debug assert and yields null, which createWith turns into an
     * exception and setStyle turns into a false return.
     */
    private static MakeupItemDictionary parseStyle(APLMakeupAppProvide.APLStyleIdentity styleIdt) {
        if (styleIdt == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }

        return APLStyleParamItemMgr.sharedInstance().parseStyle(styleIdt, true);
    }

    /**
     * Only REALHAIR does any work: maskInfo is cast to APLRealHairMaskInfo, so any other object
     * throws ClassCastException. The change is flagged as a key point or mask change before
     * notifying, and any type other than REALHAIR and PAINT does nothing.
     */
    @Override
    public void adjustSession(Object paramObject, Object maskInfo, APLType type) {
        if (APLType.REALHAIR == type) {
            APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
            APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithReplaceRealHairMaskInfo((APLRealHairMaskInfo)maskInfo);
            APLMidResultChangeContext changeContext = pushMakeupAction(newFaceMakeupInfo, faceMakeupInfo);
            if (changeContext != null) {
                changeContext.m_bKeyPtsOrRhMaskModified = true;
                notifyChangeMakeupParam(changeContext);
            }
        }
        else if (APLType.PAINT == type) {
        }
    }

    public APLFaceModel faceModel() {
        return m_faceModel;
    }
    
    int faceSessionId() {
        return m_faceSessionId;
    }

    /**
     * Pitch and yaw come from the face model that createWith set in both of its branches, so they
     * are fixed for the life of the session.
     */
    @Override
    public float getPitchDegree() {
        return m_faceModel.getmPitch();
    }

    @Override
    public float getYawDegree() {
        return m_faceModel.getmYaw();
    }


    /**
     * A null change context sends no notification, but the new info has still become current.
     * forceRemakeup calls allReMakeup before notifying, so that flag must be set first for the
     * delegate to see it.
     */
    private void updateFaceMakeupInfo(APLFaceMakeupInfo faceMakeupInfo, APLFaceMakeupInfo oldFaceMakeupInfo, boolean forceRemakeup) {
        APLMidResultChangeContext changeContext = pushMakeupAction(faceMakeupInfo, oldFaceMakeupInfo);
        if (changeContext != null) {
            if (forceRemakeup) {
                changeContext.allReMakeup();
            }
            
            notifyChangeMakeupParam(changeContext);
        }
    }

    /**
     * Returns null when the current info has no dictionary. Otherwise it hands out a new
     * MakeupItemDictionary object built from the stored one, not the stored instance itself.
     */
    @Override
    public MakeupItemDictionary getCurMakeupItemsDictionary() {
        MakeupItemDictionary dictMakeupItems = getCurrentFaceMakeupInfo().dictMakeupItems();
        if (dictMakeupItems == null) {
            return null;
        }
        return new MakeupItemDictionary(dictMakeupItems);
    }
    
    /**
     * Returns null when no delegate was ever set, when it has been collected, or after recycle has
     * cleared the reference. Every caller checks for null before using the result.
     */
    APLMakeupFaceSessionDelegate delegate() {
        if (m_delegate != null) {
            return m_delegate.get();
        }
        return null;
    }
    
    /**
     * createWith always sets the action info, so this is null only if the field is somehow never
     * set. Many public methods dereference the result without checking.
     */
    APLFaceMakeupInfo getCurrentFaceMakeupInfo() {
        if (m_curFaceMakeupActionInfo != null)
            return m_curFaceMakeupActionInfo.faceMakeupInfo();
        return null;
    }
    
    APLMidResultChangeContext getCurFaceMakeupMidRsltContext() {
        if (m_curFaceMakeupActionInfo != null)
            return m_curFaceMakeupActionInfo.midResultChangeContext();
        return null;
    }
    
    /**
     * This is the only place the current state changes. The old info compares itself against the
     * new one to produce the change context, and both are wrapped as the new current action. A
     * null argument triggers an assert and returns null, leaving the state untouched. The previous
     * action info is simply replaced here and is not recycled.
     */
    private APLMidResultChangeContext pushMakeupAction(APLFaceMakeupInfo faceMakeupInfo, APLFaceMakeupInfo oldFaceMakeupInfo) {
        if (faceMakeupInfo == null || oldFaceMakeupInfo == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        APLMidResultChangeContext changeContext = oldFaceMakeupInfo.createMidResultChangeContextByCompare(faceMakeupInfo);
        APLFaceMakeupActionInfo faceMakeupActionInfo = APLFaceMakeupActionInfo.createWith(faceMakeupInfo, changeContext);
        m_curFaceMakeupActionInfo = faceMakeupActionInfo;
        return changeContext;
    }
    
    /**
     * changeContext may be null; the undo, redo and reset callbacks pass null on their forced
     * paths.
     */
    public void notifyChangeMakeupParam(APLMidResultChangeContext changeContext) {
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            delegate.makeupFaceSession(this, changeContext);
        }
    }
    
    public void notifyChangeStyle() {
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            delegate.styleChanged();
        }
    }
    
    /**
     * Only a weak reference is kept, so the caller must hold the delegate strongly. Passing null
     * stores a reference to null, after which delegate() returns null.
     */
    public void setDelegate(APLMakeupFaceSessionDelegate delegate) {
        m_delegate = new WeakReference<APLMakeupFaceSessionDelegate>(delegate);
    }

    
    /**
     * Clears the delegate reference first, so later edits change the state but notify no one. It
     * then clears the operation records and recycles the current action info. The fields
     * themselves are left in place.
     */
    public void recycle() {
        if (m_delegate != null) {
            m_delegate.clear();
        }
        if (this.m_operationRecordSet != null) {
            this.m_operationRecordSet.clear();
        }

        if (m_curFaceMakeupActionInfo != null) {
            m_curFaceMakeupActionInfo.recycle();
        }
    }

    /**
     * Re-sends the latest change context flagged as a key point or mask change. This does nothing
     * on a fresh session, whose context is null.
     */
    public void resetMidResultContext() {
        APLMidResultChangeContext changeContext = getCurFaceMakeupMidRsltContext();
        if (changeContext != null) {
            changeContext.m_bKeyPtsOrRhMaskModified = true;
            notifyChangeMakeupParam(changeContext);
        }
    }

    @Override
    public APLUndoRedo getUndoRedo() {
        return m_undoRedoMgr;
    }

    @Override
    public APLMakeupItemEditSession createMakeupItemEditSessionByItemType(APLMakeupItemType itemType) {
        APLMakeupItemEditSession editSession = APLMakeupParamFactory.createMakeupEditSessionBy(itemType, this);
        return editSession;
    }
    
    @Override
    public APLMakeupOperationRecordSet getMakeupOperationRecordSet() {
        return this.m_operationRecordSet;
    }
    
    @Override
    public APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity() {
        return getCurrentFaceMakeupInfo().styleIdentity();
    }

    @Override
    public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType) {
        DebugAssert.debug_MainThreadCall_Assert();
        return getCurrentFaceMakeupInfo().getMakeupItemByItemType(itemType);
    }

    /**
     * A null callback makes this a no-op. The delegate receives a new dictionary object built from
     * the current items and is left to call back. Without a delegate, the callback is never
     * called.
     */
    @Override
    public void saveStyleWithCompletion(APLMakeupPublic.SaveStyleCallback callBack) {
        DebugAssert.debug_MainThreadCall_Assert();

        if (callBack == null) {
            return;
        }
        MakeupItemDictionary dictMakeupItems = getCurrentFaceMakeupInfo().dictMakeupItems();
        dictMakeupItems = new MakeupItemDictionary(dictMakeupItems);

        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            delegate.threadSaveStyle(dictMakeupItems, callBack);
        }
    }

    /**
     * Serializes the current items with APLStyleSaver and merges that content with mbaContent. The
     * style identity becomes null, so isMakeuped and hasFeatured both report true afterwards.
     * There is no forced remakeup, so only the parts the comparison marks as changed are redone.
     */
    @Override
    public boolean mergeMBA(byte[] mbaContent) {
        DebugAssert.debug_MainThreadCall_Assert();

        if (mbaContent == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        MakeupItemDictionary dictMakeupItemsOld = getCurrentFaceMakeupInfo().dictMakeupItems();
        if (dictMakeupItemsOld == null) {
            return false;
        }

        byte[] mbaContentOld = APLStyleSaver.saveStyleWithMakeupItems(dictMakeupItemsOld);
        MakeupItemDictionary dictMakeupItemsMerged = APLStyleParamItemMgr.sharedInstance().mergeMBA(
                mbaContentOld, mbaContent);

        // Earring, hair decoration, hair, texture stick and mole removal items are always taken
        // from the current state when it has them. The merged content only supplies these five
        // types when the current state lacks them.
        if (dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_Earring) != null)
            dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_Earring, dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_Earring));
        if (dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_HairDecoration) != null)
            dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_HairDecoration, dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_HairDecoration));
        if (dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_Hair) != null)
            dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_Hair, dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_Hair));

        if (dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_TextureStick) != null)
            dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_TextureStick, dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_TextureStick));

        if (dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_MoleRemove) != null)
            dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_MoleRemove, dictMakeupItemsOld.get(APLMakeupItemType.APLMakeupItemType_MoleRemove));

        // The hair slot is cast to APLMakeupHairItem. Because the current hair was just restored,
        // this is the current hair whenever one existed.
        APLMakeupHairItem hairNew = (APLMakeupHairItem)dictMakeupItemsMerged.get(APLMakeupItemType.APLMakeupItemType_Hair);
        if (hairNew != null && hairNew.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLWigControlPointsInfo oldwigCtrPtsInfo = getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(hairNew.getTemplateIdentity());
            if (oldwigCtrPtsInfo != null) {
                APLWigControlPointsInfo wigCtrPtsInfo = oldwigCtrPtsInfo;
                // The wig item carrying the sample photo control points goes into a new dictionary
                // built from the merged one, rather than being put into the merged object.
                dictMakeupItemsMerged = new MakeupItemDictionary(dictMakeupItemsMerged);
                dictMakeupItemsMerged.put(APLMakeupItemType.APLMakeupItemType_Hair, hairNew.cloneWithReplaceWigControlPointsInfo(wigCtrPtsInfo));
            }
        }

        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithStyleIdentity(null, dictMakeupItemsMerged);
        updateFaceMakeupInfo(newFaceMakeupInfo, faceMakeupInfo, false);
        return true;
    }

    /**
     * Returns false on a null identity (after an assert), on a failed parse, or when the identity
     * equals the current one and no paint exists. With paint present, the same style is applied
     * again. A wig hair item takes its control points from the sample photo manager. The delegate
     * hears about the parameter change first, then about the style change.
     */
    @Override
    public boolean setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdt) {
        DebugAssert.debug_MainThreadCall_Assert();

        if (styleIdt == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
        // equals is called on the argument, so a null current identity, as left by mergeMBA,
        // simply compares unequal.
        if (styleIdt.equals(faceMakeupInfo.styleIdentity()) && !hasPaint()) {
            return false;
        }
        
        MakeupItemDictionary dictMakeupItems = parseStyle(styleIdt);
        if (dictMakeupItems == null) {
            return false;
        }

        APLMakeupHairItem hairNew = (APLMakeupHairItem)dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
        if (hairNew != null && hairNew.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLWigControlPointsInfo oldwigCtrPtsInfo = getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(hairNew.getTemplateIdentity());
            if (oldwigCtrPtsInfo != null) {
                APLWigControlPointsInfo wigCtrPtsInfo = oldwigCtrPtsInfo;
                dictMakeupItems = new MakeupItemDictionary(dictMakeupItems);
                dictMakeupItems.put(APLMakeupItemType.APLMakeupItemType_Hair, hairNew.cloneWithReplaceWigControlPointsInfo(wigCtrPtsInfo));
            }
        }

        APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithStyleIdentity(styleIdt, dictMakeupItems);
        updateFaceMakeupInfo(newFaceMakeupInfo, faceMakeupInfo, false);
        
        notifyChangeStyle();
        return true;
    }
    
    /**
     * A null identity counts as made up. Otherwise the result is true for any style except the
     * original one.
     */
    @Override
    public boolean isMakeuped() {
        APLMakeupAppProvide.APLStyleIdentity styleIdentity = getCurrentFaceMakeupInfo().styleIdentity();
        return styleIdentity == null || !styleIdentity.isOriginalStyleIdentity();
    }

    @Override
    public boolean isLiveOrPhoto() {
        return false;
    }

    /**
     * The cast assumes APLFaceMakeupActionInfo; the assert only reports a wrong type in debug, and
     * the cast then throws. A forced step sends null in place of the current action's context.
     */
    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo targetActionInfo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, boolean decreasedForce) {
        DebugAssert.debug_NSParameterAssert(curActionInfo instanceof APLFaceMakeupActionInfo);
        APLFaceMakeupActionInfo curMakeupActionInfo = (APLFaceMakeupActionInfo)curActionInfo;
        notifyChangeMakeupParam(decreasedForce ? null : curMakeupActionInfo.midResultChangeContext());
    }

    /**
     * Unlike undo, redo sends the target action's change context, because the target is the state
     * being restored.
     */
    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo targetActionInfo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, boolean increasedForce) {
        DebugAssert.debug_NSParameterAssert(targetActionInfo instanceof APLFaceMakeupActionInfo);
        APLFaceMakeupActionInfo targetMakeupActionInfo = (APLFaceMakeupActionInfo)targetActionInfo;
        notifyChangeMakeupParam(increasedForce ? null : targetMakeupActionInfo.midResultChangeContext());
    }

    /**
     * A reset always notifies with a null context.
     */
    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr undoRedoMgr, APLUndoRedoMgr.APLUndoActionInfo curActionInfo) {
        notifyChangeMakeupParam(null);
    }
    
    /**
     * Key points always come from the current outline, which keyPointsAdjustSession can replace.
     */
    @Override
    public float[] getAllKeyPoints() {
        APLFaceOutline faceOutline = getCurrentFaceMakeupInfo().faceOutline();
        return faceOutline.getAllKeyPoints();
    }

    @Override
    public int[] getAllIntKeyPoints() {
        APLFaceOutline faceOutline = getCurrentFaceMakeupInfo().faceOutline();
        return faceOutline.getAllIntKeyPoints();
    }
    
    /**
     * An update needs a non-null item that is not the stored reference. If forceRemarkup is true,
     * the item must also differ by equals. Example: an equal but distinct item with forceRemarkup
     * false updates with a full remakeup, because !false is passed as forceRemakeup. With
     * forceRemarkup true, it is skipped. Returns whether an update happened.
     */
    @Override
    public boolean setMakeupItem(APLMakeupItem makeupItem, APLMakeupItemType itemType, boolean forceRemarkup) {
        DebugAssert.debug_MainThreadCall_Assert();
        
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = null;
        
        boolean bNeedUpdate = false;
        APLMakeupItem curMakeupItem = faceMakeupInfo.getMakeupItemByItemType(itemType);
        if (makeupItem != null && makeupItem != curMakeupItem && (!forceRemarkup || !makeupItem.equals(curMakeupItem))) {
             bNeedUpdate = true;
            newFaceMakeupInfo = faceMakeupInfo.cloneWithUpdateMakeupItem(makeupItem, itemType);
        }
        
        if (bNeedUpdate) {
            updateFaceMakeupInfo(newFaceMakeupInfo, faceMakeupInfo, !forceRemarkup);
        }
        
        return bNeedUpdate;
    }

    /**
     * Reads the two lists in parallel, so itemType needs at least as many entries as makeupItem.
     * Each qualifying item is applied on top of the previous ones and compared against that
     * accumulated state. One push and one notification then compare the final state with the
     * starting one. Example: items [A, null, B] under types [lip, eye, lip] apply A, skip null,
     * then compare B against A.
     */
    @Override
    public boolean setMakeupItems(ArrayList<APLMakeupItem> makeupItem, ArrayList<APLMakeupItemType> itemType, boolean forceRemarkup) {
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = null;
        APLFaceMakeupInfo oldFaceMakeupInfo = faceMakeupInfo;

        boolean bNeedUpdate = false;
        int index = -1;
        for (APLMakeupItem curMakeupItem : makeupItem) {
            ++index;
            APLMakeupItemType curItemType = itemType.get(index);
            APLMakeupItem oldmakeupItem = oldFaceMakeupInfo.getMakeupItemByItemType(curItemType);
            if (curMakeupItem != null && curMakeupItem != oldmakeupItem && (!forceRemarkup || !curMakeupItem.equals(oldmakeupItem))) {
                bNeedUpdate = true;
                oldFaceMakeupInfo = oldFaceMakeupInfo.cloneWithUpdateMakeupItem(curMakeupItem, curItemType);
                newFaceMakeupInfo = oldFaceMakeupInfo;
            }
        }

        if (bNeedUpdate) {
            updateFaceMakeupInfo(newFaceMakeupInfo, faceMakeupInfo, !forceRemarkup);
        }

        return bNeedUpdate;
    }

    /**
     * True after mergeMBA has left the style identity null, or when the delegate reports paint.
     */
    @Override
    public boolean hasFeatured() {
        APLMakeupAppProvide.APLStyleIdentity styleIdentity = getCurStyleIdentity();

        boolean hasFeauturedStyle = false;
        if (styleIdentity == null) {
            hasFeauturedStyle = true;
        }
        boolean bHasPaint = hasPaint();
        return hasFeauturedStyle || bHasPaint;
    }
    
    /**
     * With no delegate, this reports no paint, so setStyle then returns false when asked for the
     * current identity again.
     */
    private boolean hasPaint() {
        APLMakeupFaceSessionDelegate delegate = delegate();
        return delegate != null ? delegate.hasPaint() : false;
    }

    @Override
    public Rect getFaceRect() {
        return m_faceModel.getFaceRect();
    }

    @Override
    public int getRollDegree() {
        return m_faceModel.getRollDegree();
    }

    /**
     * Loads and parses the paint data from the resource provider on every call; nothing is cached
     * here.
     */
    private APLManuPaintParameter getManuPaintParameter() {
        return APLManuPaintParameter.createWith(APLMakeupConfig.sharedInstance().resContentProvider.loadManuPaintData());
    }

    /**
     * Fits the template features to the current outline and maps either the left or the right
     * template polygon into image coordinates. Returns null when no parameter can be built, and an
     * empty list when the chosen side array is null.
     */
    @Override
    public ArrayList<Point> getValidAreaPoints(boolean leftPaint) {
        APLManuPaintParameter parameter = getManuPaintParameter();
        if (parameter != null) {
            ArrayList<Float> affineParam = caculateAffineMatrix(parameter.m_features, getCurrentFaceMakeupInfo().faceOutline().getAllKeyPoints());
            ArrayList<Point> returnPoint = caculateValidAreaPoint(affineParam,
                                 leftPaint ? parameter.m_leftPoints : parameter.m_rightPoints);
            return returnPoint;
        }
        return null;
    }


    private APLManuContourParameter getManuContourParameter(APLMakeupAppProvide.APLManuContourType contouType) {
        APLManuContourParameter manuContourParameter = APLManuContourParameter.createWith(
                APLMakeupConfig.sharedInstance().resContentProvider.loadManuContourData(contouType));
        return manuContourParameter;
    }

    /**
     * Uses one affine fit per call. For each template area, the positive and negative point sets
     * are mapped separately into one result entry, in the same order as the areas. A null set
     * becomes an empty list. Returns null when the contour data cannot be parsed.
     */
    @Override
    public ArrayList<APLManuContourValidAreaPoints> getManuContourValidAreaPoints(APLMakeupAppProvide.APLManuContourType contourType) {

        APLManuContourParameter parameter = getManuContourParameter(contourType);
        if (parameter != null) {
            ArrayList<Float> affineParam = caculateAffineMatrix(parameter.getFeatures(), getCurrentFaceMakeupInfo().faceOutline().getAllKeyPoints());
            ArrayList<APLManuContourValidAreaPoints> returnPoints = new ArrayList<APLManuContourValidAreaPoints>();
            ArrayList<APLManuContourParameter.APLManuContourArea> validAreas = parameter.getAreaPts();
            for (int i = 0; i < validAreas.size(); ++i) {
                APLManuContourParameter.APLManuContourArea point = validAreas.get(i);
                ArrayList<Point> needPoints = caculateValidAreaPoint(affineParam, point.getPositivePoints());
                ArrayList<Point> negPoints = caculateValidAreaPoint(affineParam, point.getNegtivetPoints());
                APLManuContourValidAreaPoints final_points = APLManuContourValidAreaPoints.createWith(needPoints, negPoints);
                returnPoints.add(final_points);
            }

            return returnPoints;
        }

        return null;
    }
    
    /**
     * The owner of this face session implements this. The session calls back to get the processing
     * engine, parameters, wig sample points, mid results and paint state, and reports changes
     * through it. recycleImage is inherited from MakeupImgRecyclerDelegate and is used when an
     * adjustment changes nothing.
     */
    public interface APLMakeupFaceSessionDelegate extends MakeupImgRecyclerDelegate {
        APLProcessStep.APLMakeupProcessEngineProvider getProcessEngineProviderOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        APLProcessParamInfo getProcessParamInfoOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        APLSamplePhotoWigControlPointsInfoMgr getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        APLMidResultInfo.APLMidResultInfoProvider getMidResultInfoProvider(APLMakeupFaceSessionImpl faceSession);
        boolean hasPaint();
        void styleChanged();
        void threadSaveStyle(MakeupItemDictionary dictMakeupItems, APLMakeupPublic.SaveStyleCallback callBack);
        void makeupFaceSession(APLMakeupFaceSessionImpl faceSession, APLMidResultChangeContext changeContext);
        void makeupAfterAdjust(APLMidResultChangeContext changeContext, APLMakeupPublic.APLMakeupFaceEditSession editSession);
        int[] getCurWigEngineControlPts();
    }

    /**
     * The item list is turned into a single mole removal item, which replaces any previous one as
     * a whole.
     */
    @Override
    public void doMoleRemove(APLMakeupMoleRemoveSessionImpl adjustSession, ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> moleRemoveItemInfoArrayList) {
        APLMakeupMoleRemoveItem item = APLMakeupParamFactory.sharedInstance().createMoleRemoveItemWithItemInfos(moleRemoveItemInfoArrayList);
        doAdjustMakeupItem(adjustSession, item);
    }

    @Override
    public void doAdjustEarring(APLMakeupEarringAdjustSessionImpl adjustSession, APLMakeupTwiceAccessoryItem earringItem) {
        doAdjustMakeupItem(adjustSession, earringItem);
    }

    @Override
    public void doAdjustHairDecoration(APLMakeupHairDecorationAdjustSessionImpl adjustSession, APLMakeupSingleAccessoryItem decorationItem) {
        doAdjustMakeupItem(adjustSession, decorationItem);
    }

    /**
     * Same flow as doAdjustMakeupItem, but it replaces the face outline. Unlike the wig and real
     * hair receivers, it leaves the key point flag in the change context as the comparison set it.
     */
    @Override
    public void keyPointsAdjustSession(APLMakeupKeyPointsAdjustSessionImpl keyPointsSession, APLFaceOutline nFaceOutline) {
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();

        APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithReplaceFaceOutline(nFaceOutline);

        APLMidResultChangeContext changeContext = pushMakeupAction(newFaceMakeupInfo, faceMakeupInfo);

        APLMakeupFaceSessionDelegate delegate = delegate();

        if (changeContext != null && delegate != null) {
            delegate.makeupAfterAdjust(changeContext, keyPointsSession);
        } else if (keyPointsSession != null && delegate != null){
            delegate.recycleImage(keyPointsSession.getDisplayImageResultNoWait());
        }
    }

    /**
     * Stores the new wig control points, flags the change as a key point change, and notifies.
     * Whether or not anything changed, if the current hair is a wig, the operation record entry
     * for that wig template gets the same points. The cast assumes the hair record is an
     * APLMakeupOperationRecordHair.
     */
    @Override
    public void wigAdjustSession(APLMakeupWigSessionImpl.APLMakeupWigAdjustSession wigSession, APLWigControlPointsInfo wigCtrlPtsInfo) {
        APLFaceMakeupInfo faceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = faceMakeupInfo.cloneWithReplaceWigControlPointsInfo(wigCtrlPtsInfo);
        APLMidResultChangeContext changeContext = pushMakeupAction(newFaceMakeupInfo, faceMakeupInfo);
        if (changeContext != null) {
            changeContext.m_bKeyPtsOrRhMaskModified = true;
            notifyChangeMakeupParam(changeContext);
        }

        APLMakeupItemType hairItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigItem = (APLMakeupHairItem)newFaceMakeupInfo.getMakeupItemByItemType(hairItemType);
        if (wigItem != null && wigItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLMakeupOperationRecordHair hairOperationRecord = (APLMakeupOperationRecordHair)this.getMakeupOperationRecordSet().getOperationRecordByItemType(hairItemType);
            if(hairOperationRecord != null) {
                APLMakeupOperationRecordItemHairParam hairItemRecord = hairOperationRecord.getWigRecordItemByTemplateIdentity(wigItem.getTemplateIdentity());
                if(hairItemRecord != null) {
                    hairItemRecord.setWigControlPointsInfo(wigCtrlPtsInfo);
                }
            }
        }
    }

    @Override
    public int[] getWigControlPoints() {
        return getCurWigEngineControlPts();
    }

    /**
     * Builds a throwaway pan session with a null origin point only to read the engine control
     * points, then destroys it. Returns null when there is no delegate or the session cannot be
     * built.
     */
    @Override
    public int[] getCurWigEngineControlPts() {
        APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl wigAdjustPointSession = (APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl)createWigPanHairSession(null);
        int[] ret = null;
        if (wigAdjustPointSession != null) {
            ret = wigAdjustPointSession.getCurWigEngineCtrlPts();
            wigAdjustPointSession.destroy();
        }
        return ret;
    }

    /**
     * Returns false without changes when canResetWigCtrlPts says no. Otherwise it resets both the
     * control points and the color in one edit, without a forced remakeup. The matching wig record
     * then gets both the reset points and the color item, so the record and the current state
     * agree.
     */
    @Override
    public boolean resetWigCtrlPts() {
        if (!canResetWigCtrlPts()) {
            return false;
        }
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithResetWigCtrlPtsColor();
        updateFaceMakeupInfo(newFaceMakeupInfo, curFaceMakeupInfo, false);

        APLMakeupItemType hairItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigItem = (APLMakeupHairItem)newFaceMakeupInfo.getMakeupItemByItemType(hairItemType);
        if (wigItem != null && wigItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLMakeupOperationRecordHair hairOperationRecord = (APLMakeupOperationRecordHair)this.getMakeupOperationRecordSet().getOperationRecordByItemType(hairItemType);
            if(hairOperationRecord != null) {
                APLMakeupOperationRecordItemHairParam hairItemRecord = hairOperationRecord.getWigRecordItemByTemplateIdentity(wigItem.getTemplateIdentity());
                if(hairItemRecord != null) {
                    hairItemRecord.setWigControlPointsInfo(wigItem.wigControlPointsInfo());
                    hairItemRecord.setColorParamItem(wigItem.colorParamItem());
                }
            }
        }
        return true;
    }

    /**
     * Applies only to a wig hair item. Reset is refused only when the color is absent or not
     * normal AND the points are absent, flagged as reset, or lacking a point array. Example: a
     * normal color with reset points returns true, and a null color with moved points also returns
     * true.
     */
    @Override
    public boolean canResetWigCtrlPts() {
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem wigItem = (APLMakeupHairItem)getCurrentFaceMakeupInfo().getMakeupItemByItemType(itemType);
        if (wigItem != null && wigItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            APLMakeupColorParamHairItemImpl colorItem = wigItem.colorParamItem();
            APLWigControlPointsInfo wigCtrlPtsInfo = wigItem.wigControlPointsInfo();
            if ((colorItem == null || !colorItem.isNormalColor())
                    && (wigCtrlPtsInfo == null || wigCtrlPtsInfo.isResetCtrlPts() || wigCtrlPtsInfo.controlPoints() == null)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no delegate or it has no sample photo manager; otherwise the
     * manager's lookup result is returned unchanged.
     */
    @Override
    public APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String templateIdentity){
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null) {
            APLSamplePhotoWigControlPointsInfoMgr mgr = delegate.getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(this);
            if(mgr != null) {
                return mgr.getWigControlPointsInfoByTemplateIdentity(templateIdentity);
            }
        }
        return null;
    }

    /**
     * Reads the texture stick item from the delegate's process parameters, not from this session's
     * own state. It opens the session on the last template in the item's list. Returns null when
     * there is no delegate, no such item, or an empty template list.
     */
    @Override
    public APLMakeupPublic.APLMakeupTextureStickAdjustSession createTextureStickSession() {
        APLMakeupTextureStickAdjustSessionImpl stickAdjustSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            APLMakeupMultiTemplateItem templateItem = (APLMakeupMultiTemplateItem)(delegate.getProcessParamInfoOfMakeupFaceSession(this).getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick));
            if (templateItem == null || templateItem.getMakeupTemplateInfo().size() == 0) {
                return null;
            }
            APLMakeupTemplateInfo templateInfo = templateItem.getMakeupTemplateInfo().get(templateItem.getMakeupTemplateInfo().size() - 1);
            stickAdjustSession = APLMakeupTextureStickAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                                            null,delegate.getProcessParamInfoOfMakeupFaceSession(this),delegate,templateInfo.getTemplateIdentity());
            if(stickAdjustSession != null) {
                stickAdjustSession.setParamReceiver(this);
            }
        }
        return stickAdjustSession;
    }

    /**
     * Unlike the overload above, it does not check that the template is part of the current item.
     */
    @Override
    public APLMakeupPublic.APLMakeupTextureStickAdjustSession  createTextureStickSession(String templateIdentity) {
        APLMakeupTextureStickAdjustSessionImpl stickAdjustSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            stickAdjustSession = APLMakeupTextureStickAdjustSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null,delegate.getProcessParamInfoOfMakeupFaceSession(this),
                    delegate, templateIdentity);
            if(stickAdjustSession != null) {
                stickAdjustSession.setParamReceiver(this);
            }
        }
        return stickAdjustSession;
    }

    @Override
    public void doAdjustTextureStick(APLMakeupTextureStickAdjustSessionImpl faceEditSession, APLMakeupMultiTemplateItem faceStickItem) {
        doAdjustMakeupItem(faceEditSession, faceStickItem);
    }

    /**
     * Returns one RectF per template of the current texture stick item, in list order. Key points
     * come from the delegate's process parameters. Returns null when there is no delegate, no
     * item, or a null template list.
     */
    @Override
    public ArrayList<RectF> getStickTemplateIdentityRects() {
        APLMakeupFaceSessionDelegate delegate = delegate();
        APLMakeupMultiTemplateItem stickItem =  (APLMakeupMultiTemplateItem)this.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
        if(delegate == null || stickItem == null || stickItem.getMakeupTemplateInfo() == null) {
            return null;
        }
        float[] afterPoints = delegate.getProcessParamInfoOfMakeupFaceSession(this).getCurFaceMakeupInfo().faceOutline().getAllKeyPoints();

        ArrayList<RectF> nRectList = new ArrayList<>();

        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template textureStickTemplate;
        for(int i = 0; i < stickItem.getMakeupTemplateInfo().size(); ++i) {
            APLMakeupTemplateInfo templateInfo = stickItem.getMakeupTemplateInfo().get(i);
            // Each template is loaded from the shared data cache by its identity. The result is
            // used without a null check, so a template missing from the cache would throw here.
            textureStickTemplate = APLProcessParamDataCache.sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(stickItem
                    .getMakeupTemplateInfo().get(i).getTemplateIdentity(), null);
            APLTextureStickParameter textureStickParameter = APLTextureStickParameter.
                    createWith(textureStickTemplate.configData(), textureStickTemplate.templateImageModel(), textureStickTemplate.maskImageModel());
            // This fit maps the template's own feature points onto the face and is separate from
            // the 22-point fit used for paint and contour areas.
            ArrayList<Float> onlyAffineParams = APLCaculateTextureStickRectHelper.
                    getTextureStickAffineMatrix(afterPoints, textureStickParameter.getTextureStickFeatures());
            Rect nRect = textureStickParameter.getMaskRect();
            // An all-zero mask rect from the config falls back to the rect computed from the mask
            // image itself.
            if(nRect.equals(new Rect(0, 0, 0, 0))) {
                nRect = textureStickParameter.getMaskImage().getRawImageOriginalMaskRect();

            }

            nRectList.add(APLCaculateTextureStickRectHelper.getTextureStickRect(templateInfo.getMakeupParamInfo(), nRect, onlyAffineParams));
        }

        return nRectList;
    }

    /**
     * A null callback makes this a no-op. With no delegate, or when the session cannot be built,
     * the callback receives null at once. Otherwise the callback waits until the source image
     * without earrings has been built. It then receives the session, or null if the session was
     * collected in the meantime.
     */
    @Override
    public void createEarringAdjustSession(APLMakeupPublic.AdjustSessionCallback callback) {
        if (callback == null) {
            return;
        }
        APLMakeupEarringAdjustSessionImpl sessionData = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            sessionData = APLMakeupEarringAdjustSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null, delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate);
            if (sessionData != null) {
                sessionData.setParamReceiver(this);

                //为了防止异步回调之前被销毁,弱引用传递正常
                WeakReference<APLMakeupEarringAdjustSessionImpl> weakSession = new WeakReference<APLMakeupEarringAdjustSessionImpl>(sessionData);
                // The completion ignores the result type and the image, so the callback fires
                // whether that build succeeded or not.
                sessionData.constructSrcImageWithoutEarring(new APLMakeupPublic.ImageResultCallback() {
                    @Override
                    public void completion(APLMakeupPublic.APLProcessResultType type, RawImage srcImage) {
                        callback.completion(weakSession.get());
                    }
                });
            } else {
                callback.completion(null);
            }
        } else {
            callback.completion(null);
        }
    }

    /**
     * A null callback makes this a no-op. Without a delegate, or when the session cannot be
     * created, the callback receives null. Otherwise it is called once the source image without
     * the hair decoration is ready, with null if the session was collected meanwhile.
     */
    @Override
    public void createDecorationAdjustSession(APLMakeupPublic.AdjustSessionCallback callback) {
        if (callback == null) {
            return;
        }
        APLMakeupHairDecorationAdjustSessionImpl sessionData = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if (delegate != null) {
            sessionData = APLMakeupHairDecorationAdjustSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null, delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate);
            if (sessionData != null) {
                sessionData.setParamReceiver(this);

                //为了防止异步回调之前被销毁,弱引用传递正常
                WeakReference<APLMakeupHairDecorationAdjustSessionImpl> weakSession = new WeakReference<APLMakeupHairDecorationAdjustSessionImpl>(sessionData);
                // The result type and image are ignored here too, so a failed build still hands
                // the session to the callback.
                sessionData.constructSrcImageWithoutHairDecoration(new APLMakeupPublic.ImageResultCallback() {
                    @Override
                    public void completion(APLMakeupPublic.APLProcessResultType type, RawImage srcImage) {
                        callback.completion(weakSession.get());
                    }
                });
            } else {
                callback.completion(null);
            }
        } else {
            callback.completion(null);
        }
    }

    /**
     * Must run on the main thread. Returns null without a delegate. No source image is prepared
     * first, so the session is ready as soon as this returns.
     */
    @Override
    public APLMakeupPublic.APLMakeupKeyPointsAdjustSession createKeyPointsAdjustSession() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupKeyPointsAdjustSessionImpl keyPointsSession = null;
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        if (delegate != null) {
            keyPointsSession = APLMakeupKeyPointsAdjustSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate);
            if(keyPointsSession != null) {
                keyPointsSession.setParamReceiver(this);
            }
        }
        return keyPointsSession;
    }

    /**
     * Must run on the main thread. Returns null without a delegate, and the new session reports
     * its edits back through doMoleRemove.
     */
    @Override
    public APLMakeupPublic.APLMakeupMoleRemoveSession createMoleRemoveSession() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupMoleRemoveSessionImpl moleRemoveSession = null;
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        if (delegate != null) {
            moleRemoveSession = APLMakeupMoleRemoveSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null, delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate);
            if(moleRemoveSession != null) {
                moleRemoveSession.setParamReceiver(this);
            }
        }
        return moleRemoveSession;
    }

    /**
     * A null callback triggers an assert and returns. Without a delegate, the builder still runs,
     * with a null engine, null parameters and null face info. The real hair face info must be
     * created from the full parameters before they are reduced to the current face's real hair
     * item.
     */
    @Override
    public void createRealHairAdjustSession(APLMakeupPublic.RealHairAdjustSessionCallback callback) {
        DebugAssert.debug_MainThreadCall_Assert();
        if (callback == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        APLProcessStep.APLMakeupProcessEngineProvider engineProvider = null;
        APLProcessParamInfo paramInfo = null;
        APLRealHairFaceInfo realHairFaceInfo = null;
        if (delegate != null) {
            engineProvider = delegate.getProcessEngineProviderOfMakeupFaceSession(this);
            paramInfo = delegate.getProcessParamInfoOfMakeupFaceSession(this);
            if(paramInfo != null){
                realHairFaceInfo = paramInfo.createRealHairFaceInfo();
                APLProcessParamInfo tmpProcessParamInfo  = paramInfo.cloneWithOnlyReserveCurFaceRealHairParamItem();
                paramInfo = tmpProcessParamInfo;
            }
        }

        // The builder may answer later, so only a weak reference to this session is captured. The
        // receiver is then set only if this session is still alive and the result is an
        // APLMakeupRealHairAdjustSessionImpl.
        WeakReference<APLMakeupFaceSessionImpl> weakSession = new WeakReference<APLMakeupFaceSessionImpl>(this);

        APLMakeupRealHairAdjustSessionImpl.buildRealHairSession(engineProvider, delegate, paramInfo, realHairFaceInfo, new APLMakeupPublic.RealHairAdjustSessionCallback() {
            @Override
            public void completion(APLMakeupPublic.APLMakeupRealHairAdjustSession realHairAdjustSession) {
                if(realHairAdjustSession != null && realHairAdjustSession instanceof APLMakeupRealHairAdjustSessionImpl) {
                    APLMakeupFaceSessionImpl faceSession = weakSession.get();
                    if(faceSession != null) {
                        ((APLMakeupRealHairAdjustSessionImpl) realHairAdjustSession).setParamReceiver(faceSession);
                    }
                }
                // The caller's callback runs whether or not a receiver was set.
                callback.completion(realHairAdjustSession);
            }
        });
    }

    /**
     * A null origin point is accepted, as getCurWigEngineControlPts relies on. Like the other wig
     * sessions, it also takes the delegate's mid-result provider.
     */
    @Override
    public APLMakeupPublic.APLMakeupWigPanHairSession createWigPanHairSession(Point originPoint) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl wigPanHairSession = null;
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        if (delegate != null) {
            wigPanHairSession = APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    delegate.getMidResultInfoProvider(this),
                    delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate, originPoint);
            if(wigPanHairSession != null) {
                wigPanHairSession.setParamReceiver(this);
            }

        }
        return wigPanHairSession;
    }

    /**
     * The start and end touch points are passed through as they are. The session reports back
     * through wigAdjustSession, and it is null without a delegate.
     */
    @Override
    public APLMakeupPublic.APLMakeupWigZoomHairSession createWigZoomHairSessionWithTouchPoint(Point startPoint, Point endPoint) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigZoomHairSessionImpl zoomHairSession = null;
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        if (delegate != null) {
            zoomHairSession = APLMakeupWigSessionImpl.APLMakeupWigZoomHairSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    delegate.getMidResultInfoProvider(this),
                    delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate, startPoint, endPoint);
            if(zoomHairSession != null) {
                zoomHairSession.setParamReceiver(this);
            }
        }
        return zoomHairSession;
    }

    /**
     * Returns null without a delegate. A built session reports its moved control points through
     * wigAdjustSession.
     */
    @Override
    public APLMakeupPublic.APLMakeupWigAdjustPointSession createWigAdjustPointSessionWithTouchPoint(Point touchPoint) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigAdjustPointSessionImpl wigSession = null;
        APLMakeupFaceSessionDelegate delegate = this.delegate();
        if (delegate != null) {
            wigSession = APLMakeupWigSessionImpl.APLMakeupWigAdjustPointSessionImpl.createWith(
                    delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    delegate.getMidResultInfoProvider(this),
                    delegate.getProcessParamInfoOfMakeupFaceSession(this), delegate, touchPoint);
            if(wigSession != null) {
                wigSession.setParamReceiver(this);
            }

        }
        return wigSession;
    }

    @Override
    public void paintDone() {
    }

    /**
     * Weak, so this session never keeps its owner alive; setDelegate replaces it and recycle
     * clears it.
     */
    private WeakReference<APLMakeupFaceSessionDelegate> m_delegate;

    private int m_faceSessionId;
    /**
     * Shared by all instances and thread safe, so ids stay unique even if sessions are created on
     * different threads.
     */
    private static final AtomicInteger g_faceSessionId = new AtomicInteger(0);
    private APLUndoRedoMgr m_undoRedoMgr;

    /**
     * Set once in createWith; it supplies the face rect, roll, pitch and yaw.
     */
    private APLFaceModel m_faceModel;

    /**
     * Holds the current item state and the change context of the last edit. pushMakeupAction
     * replaces it, and every state read goes through it.
     */
    private APLFaceMakeupActionInfo m_curFaceMakeupActionInfo;

    /**
     * Records per item type. The wig receivers and resetWigCtrlPts write control points and color
     * into the hair entry, and recycle clears it.
     */
    private APLMakeupOperationRecordSet m_operationRecordSet;

}
