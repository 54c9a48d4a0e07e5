/*
 * Edit session for a color item with a single intensity. Each getter and setter looks up the
 * current item through dataOperation() by itemType(). Setters never change that item: they build a
 * replacement and pass it to setMakeupItem along with the isDecideEqualItem() flag. A per-type
 * intensity operation record remembers an intensity, so a later color change can reuse it when the
 * current item has none. The interface methods assert that they run on the main thread, while
 * getMakeupItem does not.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordIntensity;

public class APLColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLColorItemEditSession {

    /**
     * Instances come only from createWith, which runs baseInitWith with the color session type
     * before the session is used.
     */
    private APLColorItemEditSessionImpl() {

    }

    public static APLColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLColorItemEditSessionImpl session = new APLColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Color);

        return session;
    }

    /**
     * Returns null when there is no data operation. The cast assumes the record stored for this
     * item type is an intensity record; any other record type makes the cast throw
     * ClassCastException.
     */
    private APLMakeupOperationRecordIntensity getOperationRecord() {
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation!= null) {
            return (APLMakeupOperationRecordIntensity) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        return null;
    }

    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupColorItem makeupItem = getMakeupItem();
        APLMakeupColorItem newItem = null ;
        // Clearing applies only to an item that currently holds a normal color. If there is no
        // item, or it has no normal color, the method returns false and leaves the stored data
        // untouched.
        if (makeupItem != null && makeupItem.isNormalColor()) {
            newItem = makeupItem.cloneWithClearColor();
        }

        boolean ret = false;
        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null){
                boolean isDecideEqualItem = isDecideEqualItem();
                ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
            }
        }
        return ret;
    }

    @Override
    public int getColorValue() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupColorItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getColorValue();
        }
        // Returns 0 when there is no current item, so callers cannot tell a missing item from a
        // zero color.
        return 0;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupColorItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getIntensity();
        }

        return 0;
    }

    /**
     * Public and without the thread assert. Returns null when there is no data operation or no
     * item for this type, and throws ClassCastException if the stored item is not a color item.
     */
    public APLMakeupColorItem getMakeupItem() {
        APLMakeupColorItem colorItem = null;

        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) {
            colorItem = (APLMakeupColorItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        return colorItem;
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupColorItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.isNormalColor();
        }

        return false;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        DebugAssert.debug_MainThreadCall_Assert();
        boolean ret = false;
        String itemTag = getExtraTag();

        APLMakeupColorItem oldItem = getMakeupItem();
        APLMakeupOperationRecordIntensity operationRecord = getOperationRecord();
        // The intensity is chosen in this order: the current normal color's intensity, then the
        // record's intensity, then the default. isAlwaysUseDefautlIntensity overrides all of them.
        // For example, with no normal color and a record holding 40, the new item gets 40. An
        // existing intensity of 0 also falls through to the record.
        int intensity = 0;
        if (oldItem != null && oldItem.isNormalColor()) {
            intensity = oldItem.getIntensity();
        }

        if (intensity == 0 && operationRecord != null) {
            Integer recordIntensity = operationRecord.getIntensityNumber();
            if (recordIntensity == null) {
                intensity = getDefaultIntensity();
                // Writing the default back into the record means the next color change reuses it
                // instead of asking for the default again.
                operationRecord.setIntensity(intensity);
            }
            else {
                intensity = recordIntensity;
            }
        }

        if (isAlwaysUseDefautlIntensity()) {
            intensity = getDefaultIntensity();
        }

        APLMakeupColorItem newItem = getMakeupParamFactory().createMakeupColorItem(itemType(),true, itemTag, colorValue, intensity);
        if (newItem!= null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null){
                boolean isDecideEqualItem = isDecideEqualItem();
                ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
            }
        }

        return ret;
    }

    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean isIntensityChanged =  false;

        APLMakeupColorItem newItem = null;
        // isNormalColor() returns false when there is no item, so makeupItem below is non-null
        // whenever this branch runs.
        if (isNormalColor()) {
            isIntensityChanged = true;
            APLMakeupColorItem makeupItem = getMakeupItem();
            newItem = makeupItem.cloneWithIntensity(intensity);
        }

        boolean ret = false;
        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                boolean isDecideEqualItem = isDecideEqualItem();
                ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
                // The record is updated only after the store accepts the new item. A rejected
                // change therefore leaves the remembered intensity as it was.
                if (ret && isIntensityChanged) {
                    APLMakeupOperationRecordIntensity operationRecord = getOperationRecord();
                    if (operationRecord != null) {
                        operationRecord.setIntensity(intensity);
                    }
                }
            }
        }

        return ret;
    }
}
