/*
 * Edits one template-plus-color makeup item, found by the session's item type, through the data
 * operation the base session supplies. Each setter reads the current item with getMakeupItem and
 * builds a replacement with clone methods or the param factory, leaving the old item unchanged. It
 * then commits the replacement with dataOperation.setMakeupItem. The per-type color operation
 * record keeps the last color params: the color setters write to it only after a successful
 * commit, and setTemplateIdentity reads it back when no normal template is present. Getters return
 * 0, false or the factory's empty template identity when there is no data operation or item, and
 * every interface method asserts main-thread use.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordColor;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLTemplateColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
                                                 implements  APLItemsEditSessionInterface.APLTemplateColorItemEditSession{

    /**
     * Private so that instances come only from createWith, which runs baseInitWith before the
     * session is handed out.
     */
    private APLTemplateColorItemEditSessionImpl() {}

    /**
     * Binds the session to the given item type and the TemplateColor session type; getMakeupItem
     * and getOperationRecord look up data by that item type.
     */
    public static APLTemplateColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateColorItemEditSessionImpl instance = new APLTemplateColorItemEditSessionImpl();
        instance.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateColor);
        return instance;
    }


    /**
     * Resets only the color params to a clear color and keeps the template. It acts only when the
     * current item has a normal color, so a missing item, a color that is not normal or a missing
     * data operation all give false.
     */
    @Override
    public boolean clearColor() {
        DebugAssert.debug_MainThreadCall_Assert();

        boolean setMakeupItemResult = false;
        APLMakeupTemplateColorItem newItem = null;
        APLMakeupColorParamItemImpl newParamItem = null;
        APLMakeupOperationRecordColor colorOperationRecord = null;

        do {
            APLMakeupTemplateColorItem oldItem = getMakeupItem();
            if (oldItem != null && oldItem.isNormalColor()) {
                newParamItem = oldItem.colorParamItem().cloneWithClearColor();
                // The record is fetched here but written only after setMakeupItem succeeds, so a
                // rejected commit leaves the saved color as it was.
                colorOperationRecord = getOperationRecord();

                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            }
        } while(false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();

        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());

            // Saving the cleared params here means a later setTemplateIdentity on an item without
            // a normal template takes the clear color from the record.
            if (setMakeupItemResult && colorOperationRecord != null) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }

        return setMakeupItemResult;
    }

    /**
     * Drops the template through cloneWithEmptyTemplate and keeps the color. It needs a normal
     * template and, unlike the color setters, leaves the operation record unchanged.
     */
    @Override
    public boolean clearTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorItem newItem = null;
        APLMakeupTemplateColorItem oldItem = getMakeupItem();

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
     * Reads the color from the stored item; with no data operation or no item for this type the
     * result is 0.
     */
    @Override
    public int getColorValue() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupColorItem item = getMakeupItem();
        if (item != null) {
            return item.getColorValue();
        }
        return 0;
    }

    @Override
    public int getIntensity() {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupColorItem item = getMakeupItem();
        if (item != null) {
            return item.getIntensity();
        }
        return 0;
    }

    /**
     * Fetches the item stored for this session's item type and casts it. The cast throws
     * ClassCastException if that slot holds another item class, and the method returns null when
     * there is no data operation.
     */
    public APLMakeupTemplateColorItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        return (dataOperation != null) ? (APLMakeupTemplateColorItem)dataOperation.getMakeupItemByItemType(this.itemType()) : null;
    }

    /**
     * Looks up the record kept for this item type in the data operation's record set and casts it
     * to the color record type; returns null when the data operation is absent.
     */
    public APLMakeupOperationRecordColor getOperationRecord() {
        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        return (dataOperation != null) ? (APLMakeupOperationRecordColor)dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(this.itemType()) : null;
    }

    /**
     * Without an item, the identity comes from the factory's empty-template identity for the item
     * type.
     */
    @Override
    public String getTemplateIdentity() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorItem item = getMakeupItem();
        if (item != null) {
            return item.getTemplateIdentity();
        }
        return APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(this.getItemType());
    }

    @Override
    public boolean isNormalColor() {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorItem item = getMakeupItem();
        return (item != null) ? item.isNormalColor() : false;
    }

    @Override
    public boolean isNormalTemplate() {
        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupTemplateColorItem item = getMakeupItem();
        return (item != null) ? item.isNormalTemplate() : false;
    }

    /**
     * Replaces the color value and needs a normal template; otherwise the debug assertion fires
     * and false is returned. When the session always uses the default intensity, the intensity is
     * reset to getDefaultIntensity and the record is left alone. Otherwise the old intensity is
     * kept and the record receives the new params after a successful commit.
     */
    @Override
    public boolean setColorValue(int color) {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorItem newItem = null;
        APLMakeupColorParamItemImpl newParamItem = null;
        APLMakeupOperationRecordColor colorOperationRecord = null;
        boolean setMakeupItemResult = false;
        do {
            APLMakeupTemplateColorItem oldItem = getMakeupItem();
            if (oldItem != null && oldItem.isNormalTemplate()) {
                newParamItem = oldItem.colorParamItem().cloneWithColorValue(color);
                if (this.isAlwaysUseDefautlIntensity()) {
                    int intensity = this.getDefaultIntensity();
                    newParamItem = newParamItem.cloneWithIntensity(intensity);
                } else {
                    colorOperationRecord = getOperationRecord();
                }
                newItem = oldItem.cloneWithColorParamItem(newParamItem);
            } else {
                DebugAssert.debug_NSParameterAssert(false);
            }
        } while(false);

        if (newItem == null) {
            return false;
        }

        APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            setMakeupItemResult = dataOperation.setMakeupItem(newItem, this.itemType(), this.isDecideEqualItem());

            if (setMakeupItemResult && (colorOperationRecord != null)) {
                colorOperationRecord.setColorParamItem(newParamItem);
            }
        }

        return setMakeupItemResult;
    }

    /**
     * Changes only the intensity. The guard is a normal color, not the normal template that
     * setColorValue requires, so the two setters accept different items.
     */
    @Override
    public boolean setIntensity(int intensity) {
        DebugAssert.debug_MainThreadCall_Assert();


        APLMakeupTemplateColorItem newItem = null;
        APLMakeupColorParamItemImpl newParamItem = null;
        APLMakeupOperationRecordColor colorOperationRecord = null;
        boolean setMakeupItemResult = false;

        do {
            APLMakeupTemplateColorItem oldItem = getMakeupItem();

            if (oldItem != null && oldItem.isNormalColor()) {
                colorOperationRecord = getOperationRecord();
                newParamItem = oldItem.colorParamItem().cloneWithIntensity(intensity);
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
     * Builds a new item for fileName with the session's extra tag. With a normal template, the
     * current color params are carried over and reset to the default intensity when that is
     * forced. Otherwise the params come from the operation record. If the record has none, they
     * are seeded from the original-style item's params at the default intensity, or from a clear
     * color at the default intensity, and then stored in the record.
     */
    @Override
    public boolean setTemplateIdentity(String fileName) {
        DebugAssert.debug_MainThreadCall_Assert();


        final String extraTag = this.getExtraTag();

        APLMakeupTemplateColorItem newItem = null;
        APLMakeupColorParamItemImpl newParamItem = null;

        do {
            APLMakeupTemplateColorItem oldItem = this.getMakeupItem();

            if (oldItem != null && oldItem.isNormalTemplate()) {
                newParamItem = oldItem.colorParamItem();

                if (this.isAlwaysUseDefautlIntensity()) {
                    int intensity = this.getDefaultIntensity();
                    newParamItem = newParamItem.cloneWithIntensity(intensity);
                }
            } else {
                APLMakeupOperationRecordColor oldOperation = getOperationRecord();
                // Without a record no params can be chosen, so the method gives up before any item
                // is built.
                if (oldOperation == null) {
                    return false;
                }
                newParamItem = oldOperation.getColorParamItem();

                if (newParamItem == null) {
                    APLMakeupColorItem styleItem = (APLMakeupTemplateColorItem)this.getMakeupItemOfOriginalStyle();
                    int intensity = this.getDefaultIntensity();

                    if (styleItem != null && styleItem.colorParamItem() != null) {
                        newParamItem = styleItem.colorParamItem().cloneWithIntensity(intensity);
                    } else {
                        // Fallback when the original style has no color params: a clear color
                        // paired with the default intensity.
                        newParamItem = new APLMakeupColorParamItemImpl();
                        newParamItem.initWithColorValue(APLMakeupColorParamItemImpl.APLMakeupColorParamItem_ClearColor, intensity);
                    }
                    // The seed is stored before the commit below, so the record keeps it even if
                    // setMakeupItem returns false.
                    oldOperation.setColorParamItem(newParamItem);
                }
            }

            APLMakeupParamFactory paramFactory = this.getMakeupParamFactory();

            // A factory-built item is used here instead of a clone because oldItem may be null on
            // the record path.
            newItem = paramFactory.createMakeupTemplateColorItem(this.itemType(),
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

}
