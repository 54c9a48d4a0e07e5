/*
 * Abstract base for makeup items that holds the item type, the enabled flag, an optional extra tag
 * and a runtime special flag. Subclass factories set the first three through the package-private
 * baseInitWith. The special flag starts false and changes only through setRTSpecialFlag. equals
 * compares all four, and whetherSameObject is the null-tolerant comparison that subclasses reuse
 * for optional fields.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public abstract class APLMakeupItem {
    /**
     * Package-private so that subclasses in this package can read it directly when cloning and
     * comparing.
     */
    boolean m_enabled;
    private APLMakeupItemType m_itemType;
    private String m_strExtraTag;
    private boolean m_rtSpecialFlag = false;

    APLMakeupItem() {
    }

    /**
     * Two nulls or the same reference give true, and exactly one null gives false. Otherwise the
     * result comes from lObj.equals.
     */
    public static boolean whetherSameObject(Object lObj, Object rObj) {
        if (lObj == rObj) {
            return true;
        }
        if (lObj == null || rObj == null || !lObj.equals(rObj)) {
            return false;
        }
        return true;
    }

    void baseInitWith(APLMakeupItemType itemType, boolean enabled, String extraTag) {
        this.m_itemType = itemType;
        this.m_enabled = enabled;
        this.m_strExtraTag = extraTag;
    }

    @Override
    public boolean equals(Object anObject) {
        // Any APLMakeupItem subclass passes this check, so telling subclasses apart is left to the
        // subclasses' own instanceof tests.
        if (anObject == null || !(anObject instanceof APLMakeupItem)) {
            return false;
        }
        APLMakeupItem compObj = (APLMakeupItem) anObject;
        if (this.m_itemType == compObj.m_itemType && this.m_enabled == compObj.m_enabled && this.m_rtSpecialFlag == compObj.m_rtSpecialFlag && whetherSameObject(this.m_strExtraTag, compObj.m_strExtraTag)) {
            return true;
        }
        return false;
    }

    public final String extraTag() {
        return this.m_strExtraTag;
    }

    public final APLMakeupItemType getItemType() {
        return this.m_itemType;
    }

    public final boolean getRTSpecialFlag() {
        return this.m_rtSpecialFlag;
    }

    public boolean isEnabled() {
        return this.m_enabled;
    }

    /**
     * The base rule is only the enabled flag. Subclasses extend it or replace it entirely.
     */
    public boolean isValidParam() {
        return isEnabled();
    }

    public final APLMakeupItemType itemType() {
        return this.m_itemType;
    }

    public final void setRTSpecialFlag(boolean flag) {
        this.m_rtSpecialFlag = flag;
    }

    /**
     * Each constant carries an integer code in nativeInt, running from 0 to 19 in declaration
     * order.
     */
    public enum APLMakeupItemFormatType {
        APLMakeupItemFormatType_Unknown(0),
        APLMakeupItemFormatType_Intensity(1),
        APLMakeupItemFormatType_Color(2),
        APLMakeupItemFormatType_TemplateColor(3),
        APLMakeupItemFormatType_TemplateMultiColor(4),
        APLMakeupItemFormatType_TemplateIntensity(5),
        APLMakeupItemFormatType_TwiceTemplateColor(6),
        APLMakeupItemFormatType_TemplateColorTwoIntensity(7),
        APLMakeupItemFormatType_Hair(8),
        APLMakeupItemFormatType_TwiceMultiTemplateColor(9),
        APLMakeupItemFormatType_ColorTwoIntensity(10),
        APLMakeupItemFormatType_FaceShape(11),
        APLMakeupItemFormatType_TwiceTemplateMultiColor(12),
        APLMakeupItemFormatType_Paint(13),
        APLMakeupItemFormatType_MultiFacePaint(14),
        APLMakeupItemFormatType_TwiceAccessory(15),
        APLMakeupItemFormatType_EyebrowShape(16),
        APLMakeupItemFormatType_SingleAccessory(17),
        APLMakeupItemFormatType_Lip(18),
        APLMakeupItemFormatType_EyeColor(19);
        
        final int nativeInt;

        private APLMakeupItemFormatType(int value) {
            this.nativeInt = value;
        }
    }
}
