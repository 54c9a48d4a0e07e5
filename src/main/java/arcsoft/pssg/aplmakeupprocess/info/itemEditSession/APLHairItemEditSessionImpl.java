/*
 * Edits the hair makeup item: it switches between real hair and wig templates, clears the template
 * or the color, and changes hair color, intensity and light intensity. Each mutator reads the
 * current hair item through the data operation and builds a replacement, either by cloning that
 * item or from the param factory. It then commits the replacement with setMakeupItem. Only after a
 * successful commit does it write the new color parameters into the operation record for the
 * current hair type. There is one record for real hair and one for each wig template identity, so
 * switching back to a template restores its earlier color and control points. When a record has no
 * color yet, getDefaultWigColorParamItem supplies a cached fallback.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordHair;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordItemHairParam;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLHairItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLHairItemEditSession {

    /**
     * Binds the new session to the hair item type and the hair session type through baseInitWith;
     * every later lookup goes through itemType(), so this call must happen before use.
     */
    public static APLHairItemEditSessionImpl createWith() {
        APLHairItemEditSessionImpl aplHairItemEditSession = new APLHairItemEditSessionImpl();
        aplHairItemEditSession.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Hair);
        return aplHairItemEditSession;
    }

    @Override
    public boolean isNormalTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            // A missing hair item counts as not being a normal template, so callers get false
            // rather than an error.
            return curMakeupHairItem.isNormalTemplate();
        }
        return false;
    }

    @Override
    public boolean clearTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        // Stays false when there is no normal template to clear or no data operation, so the
        // caller can tell that nothing changed.
        boolean bSetMakeupItemSucceeded = false;

        APLMakeupHairItem newHairItem = null;
        do {
            APLMakeupHairItem curMakeupHairItem = getMakeupItem();
            if (curMakeupHairItem != null && curMakeupHairItem.isNormalTemplate()) {
                // The replacement comes from createMakeupHairItemNoParam with a null argument. The
                // operation records are left untouched, so each template's remembered color
                // survives the clear.
                newHairItem = getMakeupParamFactory().createMakeupHairItemNoParam(null);
            }
        } while(false);

        if (newHairItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newHairItem, itemType(), isDecideEqualItem());
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            // As with isNormalTemplate, a missing item reports false.
            return curMakeupHairItem.isNormalColor();
        }
        return false;
    }

    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean bSetMakeupItemSucceeded = false;

        APLMakeupHairItem newHairItem = null;
        APLMakeupColorParamHairItemImpl newColorParamItem = null;
        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;

        do {
            // isNormalColor is false for a missing item, so curMakeupHairItem is non-null inside
            // this branch.
            if (isNormalColor()) {
                APLMakeupHairItem curMakeupHairItem = getMakeupItem();
                // The record is fetched before the item changes because getCurRecordItem picks it
                // by the currently applied hair type and template identity.
                recordItemHairParam = getCurRecordItem();
                APLMakeupColorParamHairItemImpl oldColorParamItem = curMakeupHairItem.getColorParamItem();
                newColorParamItem = oldColorParamItem.cloneWithClearColor();
                newHairItem = curMakeupHairItem.cloneWithReplaceColorParamItem(newColorParamItem, getExtraTag());
            }
        } while(false);

        if (newHairItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newHairItem, itemType(), isDecideEqualItem());
                if (bSetMakeupItemSucceeded && recordItemHairParam != null) {
                    // The cleared color reaches the record only after the commit succeeds, so a
                    // rejected change leaves the record matching the displayed item.
                    recordItemHairParam.setColorParamItem(newColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    /**
     * Returns null without a data operation. The cast assumes the record stored under the hair
     * item type is an APLMakeupOperationRecordHair.
     */
    public APLMakeupOperationRecordHair getOperationRecord() {
        APLMakeupOperationRecordHair curMakeupOperationRecordHair = null;

        APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
        if (dataOp != null) {
            curMakeupOperationRecordHair = (APLMakeupOperationRecordHair)(dataOp.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType()));
        }

        return curMakeupOperationRecordHair;
    }

    @Override
    public boolean selectRealHairTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        String extraTag = getExtraTag();

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;

        boolean bSetMakeupItemSucceeded = false;

        APLMakeupColorParamHairItemImpl realHairColorParamItem = null;
        APLMakeupHairItem newHairItem = null;
        do {
            APLMakeupHairItem curMakeupHairItem = getMakeupItem();
            // If real hair is already shown, the method returns false without changes unless
            // isForceMakeup asks for the item to be rebuilt anyway.
            if ((curMakeupHairItem != null && curMakeupHairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair) && !isForceMakeup()) {
                break;
            }

            APLMakeupOperationRecordHair operationRecordHair = getOperationRecord();
            // The real-hair record keeps the color last used for real hair, so switching back from
            // a wig restores it.
            recordItemHairParam = operationRecordHair.realHairRecordItem();
            realHairColorParamItem = recordItemHairParam.colorParamItem();
            if (realHairColorParamItem == null) {
                //若真发色尚未设置，则为真发设置默认的hair color item。
                realHairColorParamItem = getDefaultWigColorParamItem();
                // If the template identity config names a non-empty default normal-color template,
                // that hair color is laid over the default param item built just above.
                APLMakeupAppProvide.APLMakeupTemplateIdentityConfig templateIdentityConfig = APLMakeupConfig.sharedInstance().templateIdentityConfig;
                if (templateIdentityConfig != null) {
                    String defaultColorHairTemplateIdentity = templateIdentityConfig.getDefaultTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorNormal);
                    if (defaultColorHairTemplateIdentity != null && defaultColorHairTemplateIdentity.length() > 0) {
                        APLHairColor defaultPresetHairColor = APLHairColor.normalHairColorWithTemplate(defaultColorHairTemplateIdentity);
                        realHairColorParamItem = realHairColorParamItem.cloneWithHairColor(defaultPresetHairColor);
                    }
                }
            } else {
                // A color already stored in the record is reused as it is. Dropping the reference
                // keeps the commit step from writing it back, so only a newly built default is
                // saved into the record.
                recordItemHairParam = null;
            }
            
            if (realHairColorParamItem != null) {
                newHairItem = getMakeupParamFactory().createMakeupRealHairItemWithColorParamItem(realHairColorParamItem, extraTag);
            }
        }while (false);

        if (newHairItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newHairItem, itemType(), isDecideEqualItem());
                if (bSetMakeupItemSucceeded && recordItemHairParam != null) {
                    // Saves the default color into the real-hair record only when the commit
                    // succeeded.
                    recordItemHairParam.setColorParamItem(realHairColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public String getTemplateIdentity() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            return curMakeupHairItem.getTemplateIdentity();
        }
        return APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(getItemType());
    }

    @Override
    public APLItemsEditSessionInterface.APLMakeupHairType getTemplateHairType() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            return curMakeupHairItem.getHairType();
        }
        return APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None;
    }

    @Override
    public boolean setWigTemplateIdentity(String wigTemplateIdentity) {
        DebugAssert.debug_MainThreadCall_Assert();
        String extraTag = getExtraTag();

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;
        APLMakeupColorParamHairItemImpl wigColorParamItem = null;
        APLMakeupHairItem newHairItem = null;

        boolean bSetMakeupItemSucceeded = false;

        do {
            APLMakeupHairItem curMakeupHairItem = getMakeupItem();
            // If the same wig template is already shown, the method returns false unless forced.
            // Otherwise the record for this wig identity is fetched, and that record keeps this
            // wig's own color and control points.
            if (curMakeupHairItem != null && curMakeupHairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig
                    && curMakeupHairItem.getTemplateIdentity().equals(wigTemplateIdentity) && !isForceMakeup()) {
                break;
            } else {
                APLMakeupOperationRecordHair operationRecordHair = getOperationRecord();
                recordItemHairParam = operationRecordHair.getWigRecordItemByTemplateIdentity(wigTemplateIdentity);
            }

            // Control points already stored in the record, such as those copied by
            // loadSessionData, take priority. Otherwise the sample photo's points for this
            // template are used, and they stay null when there is no data operation.
            APLWigControlPointsInfo wigControlPointsInfo = recordItemHairParam.wigControlPointsInfo();
            if (wigControlPointsInfo == null) {
                //记录中无控制点时，使用sample照片中该wig的控制点。
                APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
                if (dataOp != null) {
                    wigControlPointsInfo = dataOp.getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(wigTemplateIdentity);
                }
            }

            wigColorParamItem = recordItemHairParam.colorParamItem();
            if (wigColorParamItem == null) {
                //如果wig颜色尚未设置过，则为wig设置默认的hair color item。
                wigColorParamItem = getDefaultWigColorParamItem();
                // A default color should always be available here; the debug assertion flags the
                // case where it is not.
                DebugAssert.debug_NSParameterAssert(wigColorParamItem != null);
            } else {
                // As in selectRealHairTemplate, a stored color is reused and not rewritten; only a
                // new default is recorded after the commit.
                recordItemHairParam = null;
            }

            if (wigColorParamItem != null) {
                // The control points travel with the new item but are not written back into the
                // record by this method.
                newHairItem = getMakeupParamFactory().createMakeupWigHairItemWithTemplateIdentity(wigTemplateIdentity, extraTag, wigColorParamItem, wigControlPointsInfo);
            }
        } while(false);

        if (newHairItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newHairItem, itemType(), isDecideEqualItem());
                if (bSetMakeupItemSucceeded && recordItemHairParam != null) {
                    recordItemHairParam.setColorParamItem(wigColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public RectF getWigAdjustPanZoomDispRect() {
        // Returns null unless a normal wig template is applied and its control points carry a
        // non-empty pan-zoom rect. An empty rect is reported as null, so callers need only a null
        // check.
        if (!isNormalTemplate()) {
            return null;
        }
        APLItemsEditSessionInterface.APLMakeupHairType curHairType = getTemplateHairType();
        if (curHairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return null;
        }

        RectF rect = null;

        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            APLWigControlPointsInfo wigControlPointsInfo = curMakeupHairItem.wigControlPointsInfo();
            if (wigControlPointsInfo != null) {
                rect = wigControlPointsInfo.panZoomDispRect();
                if (rect.isEmpty()) {
                    rect = null;
                }
            }
        }
        return rect;
    }

    @Override
    public boolean retrieveWigControlPtsBound(Rect ptsBoundRect) {
        // Returns true when wig control points exist, taken from the item or else from the
        // engine's current points. ptsBoundRect is filled only when non-null, so passing null just
        // tests whether points exist.
        if (!isNormalTemplate()) {
            return false;
        }

        APLItemsEditSessionInterface.APLMakeupHairType curHairType = getTemplateHairType();
        if (curHairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return false;
        }

        boolean bRet = false;

        do {
            APLMakeupHairItem curMakeupHairItem = getMakeupItem();
            if (curMakeupHairItem == null) {
                break;
            }

            int[]wigControlPts = null;
            APLWigControlPointsInfo wigControlPointsInfo = curMakeupHairItem.wigControlPointsInfo();
            if (wigControlPointsInfo != null) {
                wigControlPts = wigControlPointsInfo.controlPoints();
            } else {
                APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
                if (dataOp != null) {
                    wigControlPts = dataOp.getCurWigEngineControlPts();
                }
            }

            if (wigControlPts == null) {
                break;
            }

            if (ptsBoundRect != null) {
                //控制点按x、y交替存放。
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                for (int i = 0; i < wigControlPts.length; ++i) {
                    if (wigControlPts[i] < minX) {
                        minX = wigControlPts[i];
                    }
                    if (wigControlPts[i] > maxX) {
                        maxX = wigControlPts[i];
                    }
                    ++i;

                    if (wigControlPts[i] < minY) {
                        minY = wigControlPts[i];
                    }
                    if (wigControlPts[i] > maxY) {
                        maxY = wigControlPts[i];
                    }
                }
                ptsBoundRect.set(minX, minY, maxX, maxY);
            }
            bRet = true;
        } while(false);

        return bRet;
    }

    @Override
    public APLHairColor getHairColor() {
        DebugAssert.debug_MainThreadCall_Assert();
        // Null when no hair item is applied.
        APLHairColor aplHairColor = null;
        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            aplHairColor = curMakeupHairItem.getHairColor();
        }
        return aplHairColor;
    }

    @Override
    public boolean setHairColor(APLHairColor aplHairColor) {
        DebugAssert.debug_MainThreadCall_Assert();
        boolean bSetMakeupItemSucceeded = false;

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;
        APLMakeupColorParamHairItemImpl newColorParamItem = null;
        APLMakeupHairItem newMakeupItem = null;

        do {
            APLMakeupHairItem curMakeupItem = getMakeupItem();
            // A color change needs a normal template. Otherwise the debug assertion fires and
            // false is returned without touching the item.
            if (curMakeupItem == null || !(curMakeupItem.isNormalTemplate())) {
                DebugAssert.debug_NSParameterAssert(false);
                break;
            }

            recordItemHairParam = getCurRecordItem();
            APLMakeupColorParamHairItemImpl oldColorParamItem = curMakeupItem.getColorParamItem();
            // The new color param item replaces the old one in a clone of the current item, which
            // carries the session's extra tag.
            newColorParamItem = oldColorParamItem.cloneWithHairColor(aplHairColor);
            newMakeupItem = curMakeupItem.cloneWithReplaceColorParamItem(newColorParamItem, getExtraTag());
        } while (false);

        if (newMakeupItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                if (bSetMakeupItemSucceeded && recordItemHairParam != null) {
                    recordItemHairParam.setColorParamItem(newColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        // Reads 0 when no hair item is applied.
        int intensity = 0;
        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            intensity = curMakeupHairItem.getIntensity();
        }
        return intensity;
    }

    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();
        boolean bSetMakeupItemSucceeded = false;

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;
        APLMakeupColorParamHairItemImpl newColorParamItem = null;
        APLMakeupHairItem newMakeupItem = null;

        do {
            APLMakeupHairItem curMakeupItem = getMakeupItem();
            // Intensity needs a normal color, not just a normal template.
            if (curMakeupItem == null || !curMakeupItem.isNormalColor()) {
                DebugAssert.debug_NSParameterAssert(false);
                break;
            }

            recordItemHairParam = getCurRecordItem();
            APLMakeupColorParamHairItemImpl oldColorParamItem = curMakeupItem.getColorParamItem();
            newColorParamItem = oldColorParamItem.cloneWithIntensity(intensity);
            newMakeupItem = curMakeupItem.cloneWithReplaceColorParamItem(newColorParamItem, getExtraTag());
        } while (false);

        if (newMakeupItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                // The record is updated only if the new color param is still a normal color. If
                // the change makes it non-normal, the record keeps its previous color.
                if (bSetMakeupItemSucceeded && recordItemHairParam != null && newColorParamItem.isNormalColor()) {
                    recordItemHairParam.setColorParamItem(newColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public int getLightIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        // Reads 0 when no hair item is applied.
        int intensity = 0;
        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem != null) {
            intensity = curMakeupHairItem.getLightIntensity();
        }
        return intensity;
    }

    @Override
    public boolean setLightIntensity(int lightIntensity) {
        DebugAssert.debug_MainThreadCall_Assert();
        boolean bSetMakeupItemSucceeded = false;

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;
        APLMakeupColorParamHairItemImpl newColorParamItem = null;
        APLMakeupHairItem newMakeupItem = null;

        do {
            APLMakeupHairItem curMakeupItem = getMakeupItem();
            // Light intensity also needs isSupportLightIntensity, which holds only for a Normal
            // color type.
            if (curMakeupItem == null || !curMakeupItem.isNormalColor() || !isSupportLightIntensity()) {
                DebugAssert.debug_NSParameterAssert(false);
                break;
            }
            recordItemHairParam = getCurRecordItem();
            APLMakeupColorParamHairItemImpl oldColorParamItem = curMakeupItem.getColorParamItem();
            newColorParamItem = oldColorParamItem.cloneWithLightIntensity(lightIntensity);
            newMakeupItem = curMakeupItem.cloneWithReplaceColorParamItem(newColorParamItem, getExtraTag());
        } while (false);

        if (newMakeupItem != null) {
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null) {
                bSetMakeupItemSucceeded = dataOp.setMakeupItem(newMakeupItem, itemType(), isDecideEqualItem());
                // Same rule as setIntensity: only a result that is still a normal color is saved
                // into the record.
                if (bSetMakeupItemSucceeded && recordItemHairParam != null && newColorParamItem.isNormalColor()) {
                    recordItemHairParam.setColorParamItem(newColorParamItem);
                }
            }
        }

        return bSetMakeupItemSucceeded;
    }

    @Override
    public boolean isSupportLightIntensity() {
        APLHairColor hairColor = getHairColor();
        // A missing item or any color type other than Normal means light intensity cannot be set.
        return (hairColor != null && hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_Normal);
    }

    public APLMakeupHairItem getMakeupItem() {
        APLMakeupHairItem curMakeupHairItem = null;
        APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
        if (dataOp != null) {
            // Returns the entry the data operation holds for the hair item type, or null. The cast
            // assumes that entry is a hair item.
            curMakeupHairItem = (APLMakeupHairItem)dataOp.getMakeupItemByItemType(itemType());
        }
        return curMakeupHairItem;
    }

   public APLMakeupOperationRecordItemHairParam getCurRecordItem() {
        APLMakeupOperationRecordHair operationRecordHair = getOperationRecord();

        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;

        // The record depends on the applied hair type: the single real-hair record, or the wig
        // record keyed by the current template identity. With no hair type the result is null, and
        // the setters then skip the record update.
        APLItemsEditSessionInterface.APLMakeupHairType curHairType = getTemplateHairType();
        switch (curHairType) {
            case APLMakeupHairType_RealHair: {
                recordItemHairParam = operationRecordHair.getRealHairRecordItem();
                break;
            }
            case APLMakeupHairType_Wig: {
                recordItemHairParam = operationRecordHair.getWigRecordItemByTemplateIdentity(getTemplateIdentity());
                break;
            }
            default:
                break;
        }

        return recordItemHairParam;
    }

    @Override
    public void loadSessionData() {
        // Copies the control points of the applied wig into that wig's record, so a later
        // setWigTemplateIdentity for the same template reuses them instead of the sample photo's
        // points. Nothing happens for real hair, a missing item or a missing record.
        APLMakeupHairItem curMakeupHairItem = getMakeupItem();
        if (curMakeupHairItem == null || curMakeupHairItem.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return;
        }
        
        APLMakeupOperationRecordHair operationRecordHair = getOperationRecord();
        if (operationRecordHair == null) {
            return;
        }

        APLMakeupOperationRecordItemHairParam wigRecordItem = operationRecordHair.getWigRecordItemByTemplateIdentity(curMakeupHairItem.getTemplateIdentity());
        if (wigRecordItem != null) {
            wigRecordItem.setWigControlPointsInfo(curMakeupHairItem.wigControlPointsInfo());
        }
    }

    //获取wig颜色默认值的接口。
    public APLMakeupColorParamHairItemImpl getDefaultWigColorParamItem() {
        // Built once and cached, so later calls return the same object even if the isLiveOrPhoto
        // result changes. It starts from a clear hair color, with intensity and light intensity
        // from default indexes 0 and 1.
        if (m_defaultWigColorParamItem == null) {
            int defaultIntensity = getDefaultIntensityAtIndex(0);
            int defaultLightIntensity = getDefaultIntensityAtIndex(1);

            //当前默认的wig颜色参数是根据当前主窗口模式获取的default值。
            APLMakeupItemEditSessionDataOperation dataOp = dataOperation();
            if (dataOp != null && dataOp.isLiveOrPhoto()) {
                // In that mode the light-intensity default taken from index 1 is replaced with 55.
                defaultLightIntensity = 55;
            }

            m_defaultWigColorParamItem = APLMakeupParamFactory.sharedInstance().createColorParamHairItem(APLHairColor.clearHairColor(), defaultIntensity, defaultLightIntensity);
        }
        return m_defaultWigColorParamItem;
    }

    /**
     * Cache for getDefaultWigColorParamItem; it stays null until the first call.
     */
    private APLMakeupColorParamHairItemImpl m_defaultWigColorParamItem;
}
