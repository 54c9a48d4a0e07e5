/*
 * Edit session for a color item whose color-param item carries two intensities, a regular one and
 * a thick one. Setters clone the current param item with one value changed and wrap it with
 * cloneWithColorParamItem. They store the result with setMakeupItem and, only when that succeeds,
 * copy the same param item into the per-type two-intensity operation record. Every interface
 * method asserts main-thread use. Items and records are fetched fresh through dataOperation() on
 * each call, so the session keeps no item state of its own.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordColorTwoIntensity;

public class APLColorTwiceIntensityESImpl extends APLMakeupItemEditSessionImpl  implements APLItemsEditSessionInterface.APLColorTwiceIntensityEditSession {
    /**
     * Private, so sessions are built only through createWith, which calls baseInitWith with the
     * two-intensity session type.
     */
    private APLColorTwiceIntensityESImpl() {

    }

    public static APLColorTwiceIntensityESImpl createWith(APLMakeupItemType itemType) {
        APLColorTwiceIntensityESImpl session = new APLColorTwiceIntensityESImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_ColorTwoIntensity);

        return  session;
    }

    /**
     * Returns null without a data operation or stored item. The cast throws ClassCastException if
     * another item kind is stored under this type.
     */
    private APLColorTwiceIntensityItem getMakeupItem() {
        APLColorTwiceIntensityItem lipStickItem = null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) {
            lipStickItem = (APLColorTwiceIntensityItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        return lipStickItem;
    }

    /**
     * The cast assumes the record for this item type holds color plus two intensities.
     */
    private APLMakeupOperationRecordColorTwoIntensity getOperationRecord() {
        APLMakeupOperationRecordColorTwoIntensity itemOperationRecord =  null;
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (dataOperation != null) {
            itemOperationRecord = (APLMakeupOperationRecordColorTwoIntensity) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }
        return itemOperationRecord;
    }

    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newColorParamItem = null;
        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;

        // Unlike the single-intensity session, clearing does not require a normal color first; any
        // existing item is cleared. The cleared item receives a null extra tag, whereas the other
        // setters pass getExtraTag().
        if (oldItem != null) {
            operationRecord = getOperationRecord();
            newColorParamItem = oldItem.colorParamItem().cloneWithClearColor();

            String extraTag = null;
            newItem = oldItem.cloneWithColorParamItem(newColorParamItem, extraTag);
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null){
                boolean isDecideEqualItem = isDecideEqualItem();
                boolean ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
                // The record mirrors the param item only after a successful store, so a refused
                // change cannot leave the record ahead of the item.
                if (ret) {
                    if (operationRecord != null) {
                        operationRecord.setColorParamItem(newColorParamItem);
                    }
                }
                return ret;
            }
        }
        return false;
    }

    @Override
    public int getColorValue() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLColorTwiceIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return  makeupItem.getColorValue();
        }
        return 0;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLColorTwiceIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return  makeupItem.getIntensity();
        }
        return 0;
    }

    @Override
    public int getThickIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLColorTwiceIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return  makeupItem.getThickIntensity();
        }
        // Returns 0 when no item exists, the same value as a real zero thick intensity.
        return 0;
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();
        // getMakeupItem() is looked up twice; both calls go through dataOperation() again.
        if (getMakeupItem() != null) {
            return getMakeupItem().isNormalColor();
        }

        return false;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;
        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl colorParamItem = null;

        // Three cases. With an existing item and the always-default flag, a fresh param gets both
        // defaults and the record is left alone, because operationRecord stays null. With an
        // existing item otherwise, the old param is cloned with only the color replaced, keeping
        // both intensities, and the record is updated. With no item, a fresh default param is
        // built and the record is not touched.
        if (oldItem != null) {
            if (isAlwaysUseDefautlIntensity()) {
                int intensity = getDefaultIntensity();
                // Index 1 of the default intensities supplies the thick intensity;
                // getDefaultIntensity supplies the regular one.
                int thickIntensity = getDefaultIntensityAtIndex(1);
                colorParamItem = new APLMakeupColorParamTwoIntensityItemImpl();
                colorParamItem.initWithColorValue(colorValue, intensity, thickIntensity);
            }
            else {
                operationRecord = getOperationRecord();
                colorParamItem = oldItem.colorParamItem().cloneWithColorValue(colorValue);
            }
            // An enabled item is cloned so its other fields survive. A disabled one is replaced by
            // a new item from the factory created with true, so setting a color re-creates the
            // item.
            if (oldItem.isEnabled()) {
                String extraTag = getExtraTag();
                newItem = oldItem.cloneWithColorParamItem(colorParamItem, extraTag);
            }
            else {
                String extraTag = getExtraTag();
                newItem = getMakeupParamFactory().createColor2IntensityItem(itemType(), true, extraTag, colorParamItem);
            }
        }
        else {
            colorParamItem = new APLMakeupColorParamTwoIntensityItemImpl();
            int intensity = getDefaultIntensity();
            int thickIntensity = getDefaultIntensityAtIndex(1);
            colorParamItem.initWithColorValue(colorValue, intensity, thickIntensity);

            // This branch builds the item directly rather than through the factory and gives it a
            // null tag instead of getExtraTag().
            newItem = APLColorTwiceIntensityItem.createWith(itemType(), true, null, colorParamItem);
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null) {
                boolean isDecideEqualItem = isDecideEqualItem();
                boolean ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
                if (ret) {
                    if (operationRecord != null) {
                        operationRecord.setColorParamItem(colorParamItem);
                    }
                }
                return ret;
            }
        }

        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();

        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;
        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;

        // Changing intensity requires an item with a normal color; otherwise the method returns
        // false and changes nothing.
        if (oldItem != null && oldItem.isNormalColor()) {
            operationRecord = getOperationRecord();
            newParamItem = oldItem.colorParamItem().cloneWithIntensity(intensity);

            String extraTag = getExtraTag();
            newItem = oldItem.cloneWithColorParamItem(newParamItem, extraTag);
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null){
                boolean isDecideEqualItem = isDecideEqualItem();
                boolean ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
                if (ret) {
                    if (operationRecord != null) {
                        operationRecord.setColorParamItem(newParamItem);
                    }
                }
                return ret;
            }
        }
        return false;
    }

    @Override
    public boolean setThickIntensity(int thickIntensity){
        DebugAssert.debug_MainThreadCall_Assert();
        APLColorTwiceIntensityItem oldItem = getMakeupItem();

        APLColorTwiceIntensityItem newItem = null;
        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;
        if (oldItem != null && oldItem.isNormalColor()) {
            operationRecord = getOperationRecord();
            // Only the thick intensity changes; the color and the regular intensity are carried
            // over by the clone.
            newParamItem = oldItem.colorParamItem().cloneWithThickIntensity(thickIntensity);

            String extraTag = getExtraTag();
            newItem = oldItem.cloneWithColorParamItem(newParamItem, extraTag);
        }

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (dataOperation != null){
                boolean isDecideEqualItem = isDecideEqualItem();
                boolean ret = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem);
                if (ret) {
                    if (operationRecord != null) {
                        operationRecord.setColorParamItem(newParamItem);
                    }
                }
                return ret;
            }
        }

        return false;
    }
}
