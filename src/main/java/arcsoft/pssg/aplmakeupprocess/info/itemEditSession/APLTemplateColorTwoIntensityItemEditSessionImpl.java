/*
 * Edits one makeup item whose template carries a color with two intensities, found by the
 * session's item type, through the data operation the base session supplies. Setters read the
 * current item, build a replacement with clone methods or the param factory, and commit it with
 * dataOperation.setMakeupItem. clearColor, setColorValue, setIntensity and setThickIntensity copy
 * the committed params into the per-type two-intensity operation record, and only after a
 * successful commit. setTemplateIdentity reads that record back when the current item has no
 * normal template. Forced default intensities come from getDefaultIntensityAtIndex at indices 0
 * and 1, passed in that order to cloneWith2Intensity.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordColorTwoIntensity;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLTemplateColorTwoIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl
                                                 implements  APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession{

    /**
     * Private so that construction goes through createWith.
     */
    private APLTemplateColorTwoIntensityItemEditSessionImpl() {}

    /**
     * Sets up the base session with this item type and the TemplateColorTwoIntensity session type;
     * getMakeupItem and getOperationRecord look up data by that item type.
     */
    public static APLTemplateColorTwoIntensityItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateColorTwoIntensityItemEditSessionImpl instance = new APLTemplateColorTwoIntensityItemEditSessionImpl();
        instance.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateColorTwoIntensity);
        return instance;
    }


    /**
     * Clears only the color params through cloneWithClearColor and keeps the template. It returns
     * false when there is no item, the color is not normal or there is no data operation.
     */
    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean setMakeupItemResult = false;
        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;
        APLMakeupOperationRecordColorTwoIntensity colorOperationRecord = null;

        do {
            APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();
            if (oldItem != null && oldItem.isNormalColor()) {
                // The record is fetched before the commit but written only if the commit succeeds.
                colorOperationRecord = getOperationRecord();

                newParamItem = oldItem.colorParamItem().cloneWithClearColor();
                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            }
        } while(false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());

            if (setMakeupItemResult && colorOperationRecord != null) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }

        return setMakeupItemResult;
    }

    /**
     * Empties the template but keeps the color params. It requires a normal template and does not
     * touch the operation record.
     */
    @Override
    public boolean clearTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();

        do {
            if (oldItem != null && oldItem.isNormalTemplate()) {
                newItem = oldItem.cloneWithEmptyTemplate();
            }
        } while(false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        return (dataOperation != null) ? dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem()) : false;
    }

    /**
     * Returns 0 when no item is stored for this type or the data operation is missing.
     */
    @Override
    public int getColorValue() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getColorValue();
        }
        return 0;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getIntensity();
        }
        return 0;
    }

    /**
     * Casts the item stored for this type; a different class in that slot throws
     * ClassCastException, and there is no item without a data operation.
     */
    public APLMakeupTemplateColorTwoIntensityItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        return (dataOperation != null) ? (APLMakeupTemplateColorTwoIntensityItem)dataOperation.getMakeupItemByItemType(this.itemType()) : null;
    }

    /**
     * Gets the two-intensity record for this item type from the record set, or null when the data
     * operation is absent.
     */
    public APLMakeupOperationRecordColorTwoIntensity getOperationRecord() {
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        return (dataOperation != null) ? (APLMakeupOperationRecordColorTwoIntensity)dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(this.itemType()) : null;
    }

    /**
     * Falls back to the factory's empty-template identity for the item type when there is no item.
     */
    @Override
    public String getTemplateIdentity() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getTemplateIdentity();
        }
        return APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.getItemType());
    }

    /**
     * Reads the thick intensity from the item's color params and, like getIntensity, returns 0
     * when there is no item.
     */
    @Override
    public int getThickIntensity() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.getThickIntensity();
        }

        return 0;
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        if (makeupItem != null) {
            return makeupItem.isNormalColor();
        }
        return false;
    }

    @Override
    public boolean isNormalTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorTwoIntensityItem makeupItem = getMakeupItem();
        return (makeupItem != null) ? makeupItem.isNormalTemplate() : false;
    }

    /**
     * Needs a normal template; otherwise it asserts and returns false. When default intensities
     * are forced, both intensities are replaced with the values at index 0 and 1 and the record is
     * skipped. Otherwise both intensities stay and the record receives the new params after a
     * successful commit.
     */
    @Override
    public boolean setColorValue(int color) {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;

        APLMakeupOperationRecordColorTwoIntensity colorOperationRecord = null;
        boolean setMakeupItemResult = false;

        do {
            APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();
            if (oldItem != null && oldItem.isNormalTemplate()) {
                newParamItem = oldItem.colorParamItem().cloneWithColorValue(color);

                if (this.isAlwaysUseDefautlIntensity()) {
                    int intensity1 = this.getDefaultIntensityAtIndex(0);
                    int intensity2 = this.getDefaultIntensityAtIndex(1);

                    newParamItem = newParamItem.cloneWith2Intensity(intensity1, intensity2);
                } else {
                    colorOperationRecord = getOperationRecord();
                }
                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
            }
        } while (false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());
            if (setMakeupItemResult && colorOperationRecord != null) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }

        return setMakeupItemResult;
    }

    /**
     * Updates the intensity through cloneWithIntensity, while setThickIntensity handles the thick
     * value. It is guarded by a normal color, not a normal template.
     */
    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;
        APLMakeupOperationRecordColorTwoIntensity colorOperationRecord = null;
        boolean setMakeupItemResult = false;

        APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();
        do {
            if (oldItem != null && oldItem.isNormalColor()) {
                colorOperationRecord = getOperationRecord();
                newParamItem = oldItem.colorParamItem().cloneWithIntensity(intensity);
                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            }
        } while (false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());
            if (setMakeupItemResult && colorOperationRecord != null) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }


        return setMakeupItemResult;
    }

    /**
     * Creates the item for fileName with the extra tag. A normal current template supplies its
     * color params, reset to the two default intensities when those are forced. Otherwise the
     * params are restored from the operation record. An empty record is seeded from the
     * original-style item's params with both defaults, or from a clear color with both defaults.
     * The seed is saved in the record before the commit, so it stays there even if the commit
     * fails.
     */
    @Override
    public boolean setTemplateIdentity(String fileName) {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();
        final String extraTag = this.getExtraTag();
        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;

        do {
            if (oldItem != null && oldItem.isNormalTemplate()) {
                newParamItem = oldItem.colorParamItem();

                if (this.isAlwaysUseDefautlIntensity()) {
                    int intensity0 = this.getDefaultIntensityAtIndex(0);
                    int intensity1 = this.getDefaultIntensityAtIndex(1);

                    newParamItem = newParamItem.cloneWith2Intensity(intensity0, intensity1);
                }
            } else {
                APLMakeupOperationRecordColorTwoIntensity recordItem = this.getOperationRecord();
                if (recordItem == null) {
                    // Breaking out leaves newItem null, so the code after the loop returns false,
                    // with the same effect as the early return in the single-intensity session.
                    break;
                }

                newParamItem = recordItem.getColorParamItem();
                if (newParamItem == null) {
                    APLMakeupTemplateColorTwoIntensityItem styleItem = (APLMakeupTemplateColorTwoIntensityItem)this.getMakeupItemOfOriginalStyle();
                    int intensity0 = this.getDefaultIntensityAtIndex(0);
                    int intensity1 = this.getDefaultIntensityAtIndex(1);

                    if (styleItem != null && styleItem.colorParamItem() != null) {
                        newParamItem = styleItem.colorParamItem().cloneWith2Intensity(intensity0, intensity1);
                    } else {
                        // The color that initWithClearColor sets is read back with getColorValue
                        // and initialised again together with the two default intensities.
                        newParamItem = new APLMakeupColorParamTwoIntensityItemImpl();

                        newParamItem.initWithClearColor();
                        newParamItem.initWithColorValue(newParamItem.getColorValue(), intensity0, intensity1);
                    }
                    recordItem.setColorParamItem(newParamItem);
                }
            }

            // The factory builds a new item because oldItem can be null on the record path.
            APLMakeupParamFactory paramFactory = this.getMakeupParamFactory();
            newItem = paramFactory.createMakeupTemplateColorTwoIntensityItem(this.itemType(),
                    true, extraTag, fileName, newParamItem);
        } while(false);

        if (newItem != null) {
            APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());
            }
        }

        return false;
    }

    /**
     * Changes the thick intensity through cloneWithThickIntensity. Like setIntensity, it needs a
     * normal color, and the record is updated only after a successful commit.
     */
    @Override
    public boolean setThickIntensity(int thickIntensity) {
        DebugAssert.debug_MainThreadCall_Assert();


        boolean setMakeupItemResult = false;
        APLMakeupTemplateColorTwoIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;
        APLMakeupOperationRecordColorTwoIntensity colorOperationRecord = null;

        do {
            APLMakeupTemplateColorTwoIntensityItem oldItem = getMakeupItem();
            if (oldItem != null && oldItem.isNormalColor()) {
                colorOperationRecord = getOperationRecord();
                newParamItem = oldItem.colorParamItem().cloneWithThickIntensity(thickIntensity);
                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            }
        } while(false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());

            if (setMakeupItemResult && colorOperationRecord != null) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }

        return setMakeupItemResult;
    }
}
