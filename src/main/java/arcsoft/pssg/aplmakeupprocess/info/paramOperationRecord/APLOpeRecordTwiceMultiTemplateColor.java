/*
 * Records a twice-multi-template color operation: color parameter items stored under caller-given
 * string keys, plus the contour area being accessed and whether the first or second part is the
 * current target. The three pieces are independent. setCurColorParamItem and getColorParamItem use
 * only the key and ignore the area type and the first/second flag, so callers must build the key
 * from that context themselves.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

import java.util.HashMap;

public class APLOpeRecordTwiceMultiTemplateColor extends APLMakeupOperationRecord {

    /**
     * 按字符串标识保存的颜色参数。
     */
    private HashMap<String, APLMakeupColorParamItemImpl> colorParamList = null;

    /**
     * Stays Unknown until setCurOpeAreaType is called.
     */
    private APLItemsEditSessionInterface.APLMakeupContourAreaType m_curAccessingAreaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Unknown;
    /**
     * True by default, so the first part is the target until selectSecondAsOpeContext is called.
     */
    private boolean m_bCurSelFirst = true;

    public APLItemsEditSessionInterface.APLMakeupContourAreaType curOpeAreaType() {
        return this.m_curAccessingAreaType;
    }

    /**
     * Returns null both before anything has been stored and when the key is absent.
     */
    public APLMakeupColorParamItemImpl getColorParamItem(String str) {
        APLMakeupColorParamItemImpl colorParamItem = null;
        if (this.colorParamList != null) {
            colorParamItem = this.colorParamList.get(str);
        }
        return colorParamItem;
    }

    public boolean isSelectFirst() {
        return this.m_bCurSelFirst;
    }

    /**
     * 当前目标是第一个部位。
     */
    public void selectFirstAsOpeContext() {
        this.m_bCurSelFirst = true;
    }

    /**
     * 当前目标是第二个部位。
     */
    public void selectSecondAsOpeContext() {
        this.m_bCurSelFirst = false;
    }

    public void setCurColorParamItem(APLMakeupColorParamItemImpl colorParamItem, String str) {
        // A null item or a null key leaves the record unchanged.
        if (colorParamItem == null || str == null)
            return;

        // The map is created on the first successful store, so it is null before then.
        if (this.colorParamList == null)
            this.colorParamList = new HashMap<>();

        // Storing under an existing key replaces the earlier item, so each key holds at most one
        // item.
        this.colorParamList.put(str, colorParamItem);
    }

    public void setCurOpeAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType eAreaType) {
        this.m_curAccessingAreaType = eAreaType;
    }

    private APLOpeRecordTwiceMultiTemplateColor() {
    }

    public static APLOpeRecordTwiceMultiTemplateColor createWith(APLMakeupItemType makeupItemType) {
        APLOpeRecordTwiceMultiTemplateColor record = new APLOpeRecordTwiceMultiTemplateColor();
        record.baseInitWith(makeupItemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceMultiTemplateColor);
        return record;
    }
}
