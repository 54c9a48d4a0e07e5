/*
 * Edits a single lip makeup item through the data operation supplied by the base session. Every
 * getter looks the item up by the session's item type and returns a neutral value (0, false or
 * Unknown) when the data operation or the item is missing. Setters build a replacement lip item,
 * either fresh from the param factory or a copy with one field changed, and pass it to
 * setMakeupItem, returning its boolean result. The intensity operation record kept under the same
 * item type holds a saved intensity, so a color set after a clear can reuse it.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession.APLMakeupItemEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordIntensity;

public class APLLipEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLMakeupLipEditSession {
    /**
     * createWith pairs construction with baseInitWith and the Lip session type; a session built
     * directly with this constructor skips that initialisation.
     */
    APLLipEditSessionImpl() {
    }

    public static APLLipEditSessionImpl createWith( APLMakeupItemType itemType ) {
        APLLipEditSessionImpl editSession = new APLLipEditSessionImpl();
        editSession.baseInitWith(itemType, APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Lip);
        return editSession;
    }

    /**
     * Casts whatever the data operation stores under this session's item type: a null lookup
     * passes through as null, while a stored item of another class would raise ClassCastException.
     */
    private APLMakeupLipItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            APLMakeupItem makeupItem = dataOperation.getMakeupItemByItemType(this.itemType());
            return (APLMakeupLipItem)makeupItem;
        }
        return null;
    }

    /**
     * The record is found under the same item type as the lip item and cast to the intensity
     * record; null when there is no data operation.
     */
    private APLMakeupOperationRecordIntensity getOperationRecord() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if ( dataOperation != null ) {
            return (APLMakeupOperationRecordIntensity)dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        return null;
    }

    // APLMakeupLipEditSession

    @Override
    public int getColorValue() {
        APLMakeupLipItem makeupItem = getMakeupItem();
        if ( makeupItem != null )
            return makeupItem.getColorValue();
        return 0;
    }

    /**
     * The current lip type and intensity are kept only when the existing item holds a normal
     * color; otherwise the new item starts as Stain with intensity 0.
     */
    @Override
    public boolean setColorValue(int color) {
        APLMakeupLipItem makeupItem = getMakeupItem();
        APLMakeupOperationRecordIntensity operationRecord = getOperationRecord();
        int intensity = 0;
        APLMakeupLipType lipType = APLMakeupLipType.APLMakeupLipTypeStain;

        if ( makeupItem != null ) {
            if ( makeupItem.isNormalColor() ) {
                intensity = makeupItem.getIntensity();
                lipType = makeupItem.getLipType();
            }
        }
        // Zero intensity (no item, a cleared color, or a stored 0) falls back to the record: its
        // saved value is reused, or when none is saved yet the default intensity is used and
        // written into the record. E.g. after clearColor with an empty record, intensity becomes
        // getDefaultIntensity() and the record now holds it; with no record at all it stays 0.
        if ( 0 == intensity ) {
            if (null != operationRecord) {
                Integer intensityNumber = operationRecord.getIntensityNumber();
                if (null == intensityNumber) {
                    intensity = getDefaultIntensity();
                    operationRecord.setIntensity(intensity);
                } else {
                    intensity = intensityNumber;
                }
            }
        }

        // Checked last, so it overrides both the item's and the record's intensity.
        if ( this.isAlwaysUseDefautlIntensity() )
            intensity = getDefaultIntensity();

        APLMakeupLipItem makeupLipItem;
        makeupLipItem = getMakeupParamFactory().createMakeupLipItem( this.itemType(), true, lipType, color, intensity );

        // Stays false when the factory returns null or there is no data operation.
        boolean resultFlag = false;
        if ( makeupLipItem != null ) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if ( null != dataOperation ) {
                resultFlag = dataOperation.setMakeupItem( makeupLipItem, this.itemType(), this.isDecideEqualItem() );
            }
        }
        return resultFlag;
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupLipItem makeupItem = getMakeupItem();
        if ( makeupItem != null )
            return makeupItem.isNormalColor();
        return false;
    }

    /**
     * Only a normal-colored item is replaced by its clear-color variant; a missing or already
     * cleared item returns false without any write.
     */
    @Override
    public boolean clearColor() {
        APLMakeupLipItem makeupItem = getMakeupItem();
        APLMakeupLipItem clearMakeupItem = null;
        if ( makeupItem != null ) {
            if ( makeupItem.isNormalColor() )
                clearMakeupItem = makeupItem.itemWithClearColor();
        }
        if ( clearMakeupItem != null ) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if ( null != dataOperation ) {
                return dataOperation.setMakeupItem( clearMakeupItem, this.itemType(), this.isDecideEqualItem() );
            }
        }
        return false;
    }

    @Override
    public int getIntensity() {
        APLMakeupLipItem makeupItem = getMakeupItem();
        if ( makeupItem != null )
            return makeupItem.getIntensity();
        return 0;
    }

    /**
     * Intensity changes apply only to an item holding a normal color, and the record is updated
     * only after setMakeupItem reports success, so a rejected write leaves the saved intensity as
     * it was.
     */
    @Override
    public boolean setIntensity( int intensity   ) {
        APLMakeupLipItem intensityItem = null;
        APLMakeupLipItem makeupItem = getMakeupItem();
        boolean isRecordValue = false;
        if ( makeupItem != null ) {
            if ( makeupItem.isNormalColor() ) {
                intensityItem = makeupItem.itemWithIntensity( intensity );
                isRecordValue = true;
            }
        }
        if ( intensityItem != null ) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if ( null != dataOperation ) {
                boolean resultFlag = dataOperation.setMakeupItem( intensityItem, this.itemType(), this.isDecideEqualItem() );
                if ( resultFlag ) {
                    if ( isRecordValue ) {
                        APLMakeupOperationRecordIntensity operationRecord = getOperationRecord();
                        if ( null != operationRecord )
                            operationRecord.setIntensity( intensity );
                    }
                }
                return resultFlag;
            }
        }
        return false;
    }

    @Override
    public APLMakeupLipType getLipType() {
        APLMakeupLipItem makeupItem = getMakeupItem();
        if ( makeupItem != null )
            return makeupItem.getLipType();
        return APLMakeupLipType.APLMakeupLipTypeUnknown;
    }

    /**
     * With no existing item, a new one is created with the literal color value 16777216 and
     * intensity 0 instead of returning false, so a lip type can be chosen before any color is set.
     */
    @Override
    public boolean setLipType( APLMakeupLipType lipType ) {
        APLMakeupLipItem makeupItem = getMakeupItem();
        APLMakeupLipItem newMakeupItem;
        if ( makeupItem != null ) {
            newMakeupItem = makeupItem.itemWithLipType(lipType);
        } else {
            newMakeupItem = getMakeupParamFactory().createMakeupLipItem(itemType(), true, lipType, 16777216, 0);
        }
        if ( newMakeupItem != null ) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if ( dataOperation != null ) {
                return dataOperation.setMakeupItem(newMakeupItem, this.itemType(), this.isDecideEqualItem());
            }
        }
        return false;
    }

}
