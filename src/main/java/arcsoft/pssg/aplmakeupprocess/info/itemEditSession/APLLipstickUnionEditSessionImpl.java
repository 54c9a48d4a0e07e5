/*
 * Presents five stored items as one lipstick control keyed by lip type: the lipstick color item,
 * the glitter lip item, and the gloss, super-gloss and matte intensity items. selectWhichLipItem
 * decides the current lip type, first from the selected mode in the lipstick-union operation
 * record and otherwise from which item is enabled; color, clear and intensity calls route to the
 * matching item through it. Writes build a replacement item and pass it to setMakeupItem with the
 * target item type. On success they update the shared record's intensity and selected mode. The
 * color, clear and getIntensity calls begin with DebugAssert.debug_MainThreadCall_Assert.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLLipstickUnionEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession.APLMakeupItemEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordLipstickUnion;

public class APLLipstickUnionEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLLipstickUnionEditSession {
    /**
     * Private, so createWith is the only way to build one; it fixes the item type to Lipstick and
     * the session type to LipstickUnion.
     */
    private APLLipstickUnionEditSessionImpl() {};

    public static APLLipstickUnionEditSessionImpl createWith() {
        APLLipstickUnionEditSessionImpl editSession = new APLLipstickUnionEditSessionImpl();
        editSession.baseInitWith(APLMakeupItemType.APLMakeupItemType_Lipstick, APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_LipstickUnion);
        return editSession;
    }

    /**
     * Read under the session's own item type, which createWith sets to Lipstick; this item also
     * supplies the intensity used for Stain.
     */
    private APLMakeupColorItem getLipstickItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(this.itemType());
            return (APLMakeupColorItem)makeupItem;
        }
        return null;
    }

    /**
     * The glitter item backs both Shimmer and Metallic; this and the following lookups cast the
     * stored item to the expected class.
     */
    private APLMakeupLipItem getLipGlitterItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_LipGlitter);
            return (APLMakeupLipItem)makeupItem;
        }
        return null;
    }

    private APLMakeupIntensityItem getGlossItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Gloss);
            return (APLMakeupIntensityItem)makeupItem;
        }
        return null;
    }

    private APLMakeupIntensityItem getSuperGlossItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_SuperGloss);
            return (APLMakeupIntensityItem)makeupItem;
        }
        return null;
    }

    private APLMakeupIntensityItem getMatteItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_LipMatte);
            return (APLMakeupIntensityItem)makeupItem;
        }
        return null;
    }

    /**
     * The union record is kept under the LipstickUnion item type rather than the session's
     * Lipstick type, and holds the selected mode and the shared intensity.
     */
    private APLMakeupOperationRecordLipstickUnion getOperationRecord() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItemType lipstickUnionType = APLMakeupItemType.APLMakeupItemType_LipstickUnion;
            return (APLMakeupOperationRecordLipstickUnion)dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(lipstickUnionType);
        }
        return null;
    }

    /**
     * Shimmer and Metallic share the glitter item; any type not listed, including Unknown, maps to
     * the lipstick item.
     */
    private APLMakeupItemType makeupItemTypeWith(APLMakeupLipType lipType) {
        // Used by setIntensity to choose the item type passed to setMakeupItem for glitter and
        // intensity-only lip types.
        switch (lipType) {
            case APLMakeupLipTypeShimmer: return APLMakeupItemType.APLMakeupItemType_LipGlitter;
            case APLMakeupLipTypeMetallic: return APLMakeupItemType.APLMakeupItemType_LipGlitter;
            case APLMakeupLipTypeStain: return APLMakeupItemType.APLMakeupItemType_Lipstick;
            case APLMakeupLipTypeMatte: return APLMakeupItemType.APLMakeupItemType_LipMatte;
            case APLMakeupLipTypeGloss: return APLMakeupItemType.APLMakeupItemType_Gloss;
            case APLMakeupLipTypeSupperGloss: return APLMakeupItemType.APLMakeupItemType_SuperGloss;
            default:
                return APLMakeupItemType.APLMakeupItemType_Lipstick;
        }
    }

    // APLLipstickUnionEditSession

    @Override
    public APLMakeupLipType selectWhichLipItem( boolean useRecord ) {
        // Stain is the starting answer. With useRecord and a record present, a recorded mode among
        // the six listed types is returned at once; any other recorded value, such as Unknown,
        // replaces the starting answer and falls through to the item checks.
        APLMakeupLipType tmpLipType = APLMakeupLipType.APLMakeupLipTypeStain;
        APLMakeupOperationRecordLipstickUnion operationRecord = getOperationRecord();
        if ( useRecord ) {
            if (operationRecord != null) {
                tmpLipType = operationRecord.getSelectedMode();
                switch (tmpLipType) {
                    case APLMakeupLipTypeShimmer:
                    case APLMakeupLipTypeMetallic:
                    case APLMakeupLipTypeStain:
                    case APLMakeupLipTypeMatte:
                    case APLMakeupLipTypeGloss:
                    case APLMakeupLipTypeSupperGloss:
                        return tmpLipType;
                }
                // when use record, if lip item is others, then needs to select the enabled one
            }
        }
        // Enabled items are checked in fixed priority: glitter, then gloss, matte and super gloss.
        // An enabled glitter reports Shimmer only when its own lip type is Shimmer, and Metallic
        // for any other type.
        APLMakeupLipItem lipGlitter = getLipGlitterItem();
        if ( lipGlitter != null && lipGlitter.isEnabled() ) {
            tmpLipType = lipGlitter.getLipType();
            if (tmpLipType != APLMakeupLipType.APLMakeupLipTypeShimmer)
                return APLMakeupLipType.APLMakeupLipTypeMetallic;
            else
                return APLMakeupLipType.APLMakeupLipTypeShimmer;
        } else {
            APLMakeupItem glossItem = getGlossItem();
            if ( glossItem != null && glossItem.isEnabled() ) {
                tmpLipType = APLMakeupLipType.APLMakeupLipTypeGloss;
            } else {
                APLMakeupItem matteItem = getMatteItem();
                if ( matteItem != null && matteItem.isEnabled() ) {
                    tmpLipType = APLMakeupLipType.APLMakeupLipTypeMatte;
                } else {
                    APLMakeupItem superGlossItem = getSuperGlossItem();
                    if ( superGlossItem != null && superGlossItem.isEnabled() ) {
                        tmpLipType = APLMakeupLipType.APLMakeupLipTypeSupperGloss;
                    }
                }
            }
        }
        // If no item was enabled, the answer is still the starting Stain or the recorded value.
        // Unknown becomes Stain here, while any other recorded value is returned unchanged. E.g.
        // with record Unknown and only matte enabled, the result is Matte.
        if ( tmpLipType != APLMakeupLipType.APLMakeupLipTypeUnknown )
            return tmpLipType;
        return APLMakeupLipType.APLMakeupLipTypeStain;
    }

    @Override
    public void loadSessionData() {
        // Recomputes the mode from enabled items alone (useRecord false) and overwrites the mode
        // held in the record; nothing happens without a record.
        APLMakeupOperationRecordLipstickUnion operationRecord = getOperationRecord();
        if ( operationRecord != null ) {
            operationRecord.setSelectedMode( selectWhichLipItem(false) );
        }
    }

    @Override
    public int getColorValue() {
        DebugAssert.debug_MainThreadCall_Assert();
        int colorValue = 0;
        // Stain, Matte and Gloss read the color from the lipstick item; Shimmer, Metallic, Super
        // Gloss and any other result read it from the glitter item. A missing item gives 0.
        APLMakeupLipType whichLipstick = selectWhichLipItem(true);
        if (whichLipstick == APLMakeupLipType.APLMakeupLipTypeStain
                || whichLipstick == APLMakeupLipType.APLMakeupLipTypeMatte
                || whichLipstick == APLMakeupLipType.APLMakeupLipTypeGloss) {
            APLMakeupColorItem makeupItem = getLipstickItem();
            if (makeupItem != null)
                colorValue = makeupItem.getColorValue();
        } else {
            APLMakeupLipItem makeupItem = getLipGlitterItem();
            if (makeupItem != null)
                colorValue = makeupItem.getColorValue();
        }
        return colorValue;
    }

    @Override
    public boolean setColorValue( APLMakeupLipType lipType, int colorValue ) {
        DebugAssert.debug_MainThreadCall_Assert();
        int intensity;
        String tag = getExtraTag();
        APLMakeupColorItem makeupColorItem;
        // The lipstick item is the intensity source whatever lipType is passed; lipType only
        // matters for the setIntensity call after the write.
        APLMakeupColorItem lipstick = getLipstickItem();            // use lipstick item as intensity proxy
        APLMakeupOperationRecordLipstickUnion operationRecord = getOperationRecord();
        if ( lipstick != null ) {
            if ( lipstick.isNormalColor() ) {    // if color is ACS_Erase_Color_Value, then reset intensity as default value
                intensity = lipstick.getIntensity();
            } else {
                intensity = 0;      // set intensity as 0/Erase
            }
        } else {
            intensity = 0;      // can't get intensity
        }
        // Intensity 0 (no lipstick, a cleared lipstick, or a stored 0) falls back to the record's
        // saved intensity, seeding the record with the default intensity when nothing is saved
        // yet.
        if ( 0 == intensity ) {
            if ( null != operationRecord ) {
                Integer intensityNumber = operationRecord.getIntensityNumber();
                if (null == intensityNumber) {
                    intensity = getDefaultIntensity();
                    operationRecord.setIntensity(intensity);
                } else {
                    intensity = intensityNumber;
                }
            }
        }
        if ( this.isAlwaysUseDefautlIntensity() )
            intensity = getDefaultIntensity();

        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        // The new color item is always written under the session's Lipstick type, even when
        // lipType names a glitter or intensity-only type.
        makeupColorItem = getMakeupParamFactory().createMakeupColorItem( this.itemType(), true, tag, colorValue, intensity );
        if ( (null != dataOperation) && (null != makeupColorItem) ) {
            boolean resultFlag = dataOperation.setMakeupItem( makeupColorItem, this.itemType(), this.isDecideEqualItem() );
            // Re-applies the current intensity of lipType after the color write; for Shimmer or
            // Metallic this rebuilds the glitter item from the freshly written lipstick color. Its
            // result is ignored. Because the mode update below runs afterwards, a successful color
            // write leaves the record's mode at Stain even if setIntensity recorded lipType.
            setIntensity( lipType, getIntensity(lipType) );
            if ( resultFlag ) {
                if (operationRecord!=null)
                    operationRecord.setSelectedMode( APLMakeupLipType.APLMakeupLipTypeStain );
            }
            return resultFlag;
        }
        return false;
    }

    @Override
    public boolean setIntensity( APLMakeupLipType lipType, int intensityValue ) {
        boolean isRecordIntensitty = false;
        APLMakeupLipItem makeupItem             = null;
        APLMakeupColorItem makeupColorItem      = null;
        APLMakeupIntensityItem makeupIntensityItem  = null;
        APLMakeupOperationRecordLipstickUnion operationRecord = getOperationRecord();
        // itemType stays Lipstick for Stain and Unknown, so those writes target the lipstick item;
        // isRTSpecialFlag starts true and becomes false for Unknown and for unlisted types.
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Lipstick;
        boolean isDecideEqual = isDecideEqualItem();
        boolean isRTSpecialFlag = true;
        switch (lipType) {
            // Glitter types copy the lipstick's color parameters, with the new intensity, into a
            // glitter item, so the glitter takes the lipstick color; with no lipstick item nothing
            // is written and false is returned. The equality decision applies only when this type
            // is already the selected one, and forced makeup turns it off.
            case APLMakeupLipTypeShimmer:
            case APLMakeupLipTypeMetallic:
                itemType = makeupItemTypeWith(lipType);
                APLMakeupColorItem lipstickForGlitter = getLipstickItem();
                if ( lipstickForGlitter != null )
                    makeupItem = APLMakeupLipItem.createWith( itemType, true, lipType, lipstickForGlitter.colorParamItem().cloneWithIntensity(intensityValue) );
                isRecordIntensitty = true;
                isDecideEqual = selectWhichLipItem(true) == lipType;
                if ( isForceMakeup() )
                    isDecideEqual = false;
                break;
            // A normal-colored lipstick is cloned with the new intensity. For Stain without one, a
            // clear-color lipstick item is built instead; for Unknown without one nothing is
            // written and false is returned.
            case APLMakeupLipTypeStain:
            case APLMakeupLipTypeUnknown:
            {
                // use lipstick as intensity Owner
                APLMakeupColorItem lipstickItem = getLipstickItem();
                if (lipstickItem != null) {
                    if (lipstickItem.isNormalColor()) {
                        makeupColorItem = lipstickItem.cloneWithIntensity(intensityValue);
                        isRecordIntensitty = true;
                    }
                }
                if (makeupColorItem == null && lipType == APLMakeupLipType.APLMakeupLipTypeStain ) {
                    APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
                    colorParamItem.initWithClearColor();
                    makeupColorItem = APLMakeupColorItem.createWith(this.itemType(), true, this.getExtraTag(), colorParamItem);
                }
                isRTSpecialFlag = (lipType == APLMakeupLipType.APLMakeupLipTypeStain);
                isDecideEqual = false;
                break;
            }
            // Intensity-only types get a fresh intensity item under their own item type, and their
            // intensity is not stored in the shared record.
            case APLMakeupLipTypeMatte:
            case APLMakeupLipTypeGloss:
            case APLMakeupLipTypeSupperGloss:
                itemType = makeupItemTypeWith( lipType );
                makeupIntensityItem = new APLMakeupIntensityItem();
                makeupIntensityItem.initWithItemType(itemType, true, this.getExtraTag(), intensityValue);
                isRecordIntensitty = false;
                isDecideEqual = selectWhichLipItem(true) == lipType;
                if ( isForceMakeup() )
                    isDecideEqual = false;
                break;
            // Lip types not listed above build no item, so the call returns false.
            default:
                isRTSpecialFlag = false;
                break;
        }
        boolean resultFlag = false;
        APLMakeupItem makeupItemTmp = null;
        // Each case builds at most one of the three items, so this order only picks whichever
        // exists.
        if ( makeupItem != null )
            makeupItemTmp = makeupItem;
        else if ( makeupColorItem != null )
            makeupItemTmp = makeupColorItem;
        else if ( makeupIntensityItem != null )
            makeupItemTmp = makeupIntensityItem;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( (null != makeupItemTmp) && (null != dataOperation) ) {
            makeupItemTmp.setRTSpecialFlag( isRTSpecialFlag );
            resultFlag = dataOperation.setMakeupItem( makeupItemTmp, itemType, isDecideEqual );
            // Record updates follow only a successful write: the intensity for glitter and
            // normal-colored lipstick edits, and the selected mode for every type written,
            // including Unknown.
            if ( resultFlag ) {
                if ( (null != operationRecord) ) {
                    if ( isRecordIntensitty )
                        operationRecord.setIntensity(intensityValue);
                    operationRecord.setSelectedMode( lipType );
                }
            }
        }
        return resultFlag;
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();
        // Uses the same routing as getColorValue: Stain, Matte and Gloss ask the lipstick item and
        // other types ask the glitter item; false when that item is missing.
        APLMakeupLipType tmpType = selectWhichLipItem(true);
        if ( (tmpType == APLMakeupLipType.APLMakeupLipTypeStain)
                || (tmpType == APLMakeupLipType.APLMakeupLipTypeMatte)
                || (tmpType == APLMakeupLipType.APLMakeupLipTypeGloss) ) {
            APLMakeupColorItem makeupItem = getLipstickItem();
            if ( makeupItem != null ) {
                return makeupItem.isNormalColor();
            }
        } else {
            APLMakeupLipItem makeupItem = getLipGlitterItem();
            if ( makeupItem != null ) {
                return makeupItem.isNormalColor();
            }
        }
        return false;
    }

    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupItem clearMakeupItem = null;
        APLMakeupItemType clearItemType = this.itemType();
        // The clear-color copy is written under the item type it came from, either the session's
        // Lipstick type or LipGlitter. Nothing is written, and false is returned, when the routed
        // item is missing or no longer holds a normal color.
        APLMakeupLipType tmpType = selectWhichLipItem(true);
        if ( (tmpType == APLMakeupLipType.APLMakeupLipTypeStain)
                || (tmpType == APLMakeupLipType.APLMakeupLipTypeMatte)
                || (tmpType == APLMakeupLipType.APLMakeupLipTypeGloss) ) {  // lipstick only
            APLMakeupColorItem makeupItem = getLipstickItem();
            if ( makeupItem != null ) {
                if ( makeupItem.isNormalColor() )
                    clearMakeupItem = makeupItem.cloneWithClearColor();
            }
        } else {
            APLMakeupLipItem makeupItem = getLipGlitterItem();
            clearItemType = APLMakeupItemType.APLMakeupItemType_LipGlitter;
            if ( makeupItem != null ) {
                if ( makeupItem.isNormalColor() )
                    clearMakeupItem = makeupItem.cloneWithClearColor();
            }
        }
        if ( clearMakeupItem != null ) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if ( null != dataOperation ) {
                return dataOperation.setMakeupItem( clearMakeupItem, clearItemType, this.isDecideEqualItem() );
            }
        }
        return false;
    }

    @Override
    public int getIntensity( APLMakeupLipType lipType ) {
        DebugAssert.debug_MainThreadCall_Assert();
        // The default intensity is returned whenever the looked-up item is missing.
        int intensity = getDefaultIntensity();
        switch (lipType) {
            case APLMakeupLipTypeShimmer:
            case APLMakeupLipTypeMetallic:
            case APLMakeupLipTypeStain:
            case APLMakeupLipTypeUnknown: {
                // Stain and Unknown read the lipstick intensity and leave the switch; without a
                // lipstick item they fall through to the glitter item, as Shimmer and Metallic do.
                // E.g. Stain with no lipstick but a glitter item at intensity 40 returns 40.
                if ( (lipType == APLMakeupLipType.APLMakeupLipTypeStain) || (lipType == APLMakeupLipType.APLMakeupLipTypeUnknown) ) {
                    APLMakeupColorItem lipstickItem = getLipstickItem();
                    if ( lipstickItem != null ) {
                        intensity = lipstickItem.getIntensity();
                        break;
                    }
                }
                APLMakeupLipItem lipItem = getLipGlitterItem();
                if ( lipItem != null ) {
                    intensity = lipItem.getIntensity();
                }
                break;
            }
            case APLMakeupLipTypeMatte: {
                APLMakeupIntensityItem matteItem = getMatteItem();
                if ( matteItem != null ) {
                    intensity = matteItem.getIntensity();
                }
                break;
            }
            case APLMakeupLipTypeGloss: {
                APLMakeupIntensityItem glossItem = getGlossItem();
                if ( glossItem != null ) {
                    intensity = glossItem.getIntensity();
                }
                break;
            }
            case APLMakeupLipTypeSupperGloss: {
                APLMakeupIntensityItem superGlossItem = getSuperGlossItem();
                if ( superGlossItem != null ) {
                    intensity = superGlossItem.getIntensity();
                }
                break;
            }
        }
        return intensity;
    }

}
