/*
 * Describes one makeup item on its own: its item type, its template name, a tag string and an
 * optional list of colour parameters. The first three are fixed when the object is built, and the
 * colour list is set afterwards through copyColorParams.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;

import java.util.ArrayList;

public class APLSeparationOfMakeupItem {
    /**
     * Stays null until copyColorParams receives a non-null list.
     */
    private ArrayList<APLMakeupColorParamItemImpl> m_colorParams;
    private APLMakeupItemType m_itemType;
    private String m_itemTemplate;
    private String m_strTag;

    public APLSeparationOfMakeupItem(APLMakeupItemType itemType, String itemTemplate, String strTag) {
        this.m_itemType = itemType;
        this.m_itemTemplate = itemTemplate;
        this.m_colorParams = null;
        this.m_strTag = strTag;
    }

    /**
     * Makes a new list holding the same element objects, so adding or removing entries in the
     * caller's list later does not change this one. A null argument resets the list to null.
     */
    public void copyColorParams(ArrayList<APLMakeupColorParamItemImpl> colorItems) {
        if (colorItems != null) {
            this.m_colorParams = new ArrayList(colorItems);
        } else {
            this.m_colorParams = null;
        }
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that changes it changes this
     * item's colour parameters.
     */
    public ArrayList<APLMakeupColorParamItemImpl> getColorParams() {
        return this.m_colorParams;
    }

    public APLMakeupItemType itemType() {
        return this.m_itemType;
    }

    public String tagString() {
        return this.m_strTag;
    }

    public String template() {
        return this.m_itemTemplate;
    }
}
