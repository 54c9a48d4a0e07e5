/*
 * Keeps an ordered stack of template layers for one makeup item type, with the last entry treated
 * as the current, or top, layer. Each public editing method copies the list, or starts an empty
 * one, makes its change on the copy and returns a new item through createWith, so the receiver is
 * never altered. Most edits force the result to be enabled, but setCurTemplateIdentity and
 * updateTopTemplateLayer keep the receiver's enabled flag. Layers can be matched by template
 * identity through APLMakeupTemplateInfo.whetherSameObject, and new layers come from the shared
 * APLMakeupParamFactory default for this item type.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

public class APLMakeupMultiTemplateItem extends APLMakeupItem {
    /**
     * May be null when createWith was given null; every editing method handles that case as an
     * empty list.
     */
    private ArrayList<APLMakeupTemplateInfo> templateInfos;

    APLMakeupMultiTemplateItem() {
        super();
    }

    /**
     * Stores the given list itself without copying it. Every editing method in this class passes a
     * freshly built list here.
     */
    public static APLMakeupMultiTemplateItem createWith(APLMakeupItemType itemType, boolean isEnabled, ArrayList<APLMakeupTemplateInfo> templateInfos) {
        APLMakeupMultiTemplateItem instance = new APLMakeupMultiTemplateItem();
        instance.initWith(itemType, isEnabled, templateInfos);
        return instance;
    }

    /**
     * Only the last layer changes: it is replaced by a clone whose identity is its own empty
     * identity. An empty or null list gives an enabled item with no layers.
     */
    public APLMakeupMultiTemplateItem clearCurTemplateIdentity() {
        ArrayList<APLMakeupTemplateInfo> curTemplateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != templateInfos) && (templateInfos.size() > 0)) {
            curTemplateInfos = new ArrayList<APLMakeupTemplateInfo>(templateInfos);
        }

        APLMakeupTemplateInfo curTemplateInfo = null;
        if (curTemplateInfos.size() > 0) {
            curTemplateInfo = curTemplateInfos.get(curTemplateInfos.size() - 1);
        }

        if (null != curTemplateInfo) {
            APLMakeupTemplateInfo newTemplateInfo = curTemplateInfo.cloneWithTemplateIdentity(curTemplateInfo.getEmptyTemplateIdenity());
            curTemplateInfos.set(curTemplateInfos.size() - 1, newTemplateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(getItemType(), true, curTemplateInfos);
    }

    /**
     * Replaces the top layer with templateInfo, or makes it the only layer when there are none.
     */
    public APLMakeupMultiTemplateItem cloneCurTemplateWithInfo(APLMakeupTemplateInfo templateInfo) {
        ArrayList<APLMakeupTemplateInfo> curTemplateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != templateInfos) && (templateInfos.size() > 0)) {
            curTemplateInfos = new ArrayList<APLMakeupTemplateInfo>(templateInfos);
        }

        if (curTemplateInfos.size() == 0) {
            curTemplateInfos.add(templateInfo);
        } else {
            curTemplateInfos.set(curTemplateInfos.size() - 1, templateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(getItemType(), true, curTemplateInfos);
    }

    /**
     * The search covers every layer except the last, and the last layer is the fallback. Example:
     * identities [A,B,C] with B replace index 1, while C or an unknown identity replaces index 2.
     */
    public APLMakeupMultiTemplateItem cloneTemplateWithInfo(APLMakeupTemplateInfo templateInfo, String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> templateInfoArray = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != templateInfos) && (templateInfos.size() > 0)) {
            templateInfoArray = new ArrayList<APLMakeupTemplateInfo>(templateInfos);
        }

        if (templateInfoArray.size() == 0) {
            templateInfoArray.add(templateInfo);
        } else {
            int index = templateInfoArray.size() - 1;
            // Only the first match counts because of the break, so duplicate identities further
            // down the list are left alone.
            for (int i = 0; i < (templateInfoArray.size() - 1); i++) {
                APLMakeupTemplateInfo templateInfo1 = templateInfoArray.get(i);

                if (APLMakeupTemplateInfo.whetherSameObject(templateInfo1.getTemplateIdentity(), templateIdentity)) {
                    index = i;
                    break;
                }
            }

            templateInfoArray.set(index, templateInfo);
        }

        return APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfoArray);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupMultiTemplateItem)) {
            return false;
        }

        APLMakeupMultiTemplateItem templateItem = (APLMakeupMultiTemplateItem) o;

        // Compares type, enabled flag and the whole layer list through whetherSameObject.
        boolean isSame = itemType() == templateItem.itemType();

        isSame = isSame && (m_enabled == templateItem.m_enabled);

        isSame = isSame && whetherSameObject(templateInfos, templateItem.templateInfos);

        return isSame;
    }

    public ArrayList<APLMakeupTemplateInfo> getMakeupTemplateInfo() {
        return templateInfos;
    }

    /**
     * Package-private so that createWith is the normal entry point. The base call passes a null
     * extra tag.
     */
    void initWith(APLMakeupItemType itemType, boolean isEnabled, ArrayList<APLMakeupTemplateInfo> templateInfos) {
        baseInitWith(itemType, isEnabled, null);

        this.templateInfos = templateInfos;
    }

    /**
     * The new default layer always goes at the end, which makes it the current layer.
     */
    public APLMakeupMultiTemplateItem insertTemplateIdentity(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();
        // Builds a default layer for this item type and then clones it with the requested
        // identity.
        APLMakeupTemplateInfo templateInfo = factory.createDefualtMakeupTemplateInfo(getItemType());
        templateInfo = templateInfo.cloneWithTemplateIdentity(templateIdentity);

        templateInfos.add(templateInfo);

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfos);

        return multiTemplateItem;
    }

    /**
     * Valid only when the base check passes and at least one layer reports isNormalTemplate(). A
     * null list or an empty list is invalid.
     */
    @Override
    public boolean isValidParam() {
        boolean isValid = super.isValidParam();
        if (!isValid) {
            return isValid;
        }

        if (null == this.templateInfos) {
            return false;
        }

        isValid = false;

        // Returns as soon as it finds a normal layer; if none is found, isValid stays false from
        // the reset above.
        for (int i = 0; i < templateInfos.size(); i++) {
            APLMakeupTemplateInfo templateInfo = templateInfos.get(i);
            isValid = templateInfo.isNormalTemplate();

            if (isValid) {
                return isValid;
            }
        }

        return isValid;
    }

    /**
     * An oldLayerIndex out of range leaves the order as it was, but the result is still a new,
     * enabled item.
     */
    public APLMakeupMultiTemplateItem moveTemplateLayer(int oldLayerIndex, int newLayerIndex) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        if ((oldLayerIndex >= 0) && (oldLayerIndex < templateInfos.size())) {
            APLMakeupTemplateInfo templateInfo = templateInfos.get(oldLayerIndex);
            templateInfos.remove(oldLayerIndex);

            // Bounds are checked against the list after the removal, and anything out of range
            // appends the layer. Example: with 3 layers, moving 0 to 5 leaves 2 layers after the
            // removal, so the layer is put back at index 2, the top.
            if ((newLayerIndex < 0) || (newLayerIndex >= templateInfos.size())) {
                newLayerIndex = templateInfos.size();
            }

            templateInfos.add(newLayerIndex, templateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfos);

        return multiTemplateItem;
    }

    /**
     * Only the first layer with a matching identity is removed; with no match the list is
     * unchanged.
     */
    public APLMakeupMultiTemplateItem removeTemplateLayer(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        APLMakeupTemplateInfo templateInfo = null;
        for (int i = 0; i < templateInfos.size(); i++) {
            APLMakeupTemplateInfo templateInfo1 = templateInfos.get(i);
            if (APLMakeupTemplateInfo.whetherSameObject(templateInfo1.getTemplateIdentity(), templateIdentity)) {
                templateInfo = templateInfo1;
                break;
            }
        }

        if (null != templateInfo) {
            // Removes by object through List.remove(Object), not by the index found in the loop.
            templateInfos.remove(templateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfos);

        return multiTemplateItem;
    }

    /**
     * An out-of-range index leaves the list unchanged, but the result is still enabled.
     */
    public APLMakeupMultiTemplateItem removeTemplateLayerOfLayerIndex(int layerIndex) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        if ((layerIndex >= 0) && (layerIndex < templateInfos.size())) {
            templateInfos.remove(layerIndex);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfos);

        return multiTemplateItem;
    }

    /**
     * On an empty or null list, seeds one factory default layer (when the factory returns one) so
     * there is a top layer to reset.
     */
    public APLMakeupMultiTemplateItem setCurTemplateIdentity(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        if (templateInfos.size() == 0) {
            APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();
            APLMakeupTemplateInfo newTemplateInfo = factory.createDefualtMakeupTemplateInfo(getItemType());

            if (null != newTemplateInfo) {
                templateInfos.add(newTemplateInfo);
            }
        }

        APLMakeupTemplateInfo curTemplateInfo = null;
        if (templateInfos.size() > 0) {
            curTemplateInfo = templateInfos.get(templateInfos.size() - 1);
        }

        if (null != curTemplateInfo) {
            // The top layer is replaced by cloneWithDefualtParamInfo, which is given the new
            // identity, rather than by a plain change of identity.
            APLMakeupTemplateInfo newTemplateInfo = curTemplateInfo.cloneWithDefualtParamInfo(templateIdentity);

            templateInfos.set(templateInfos.size() - 1, newTemplateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), isEnabled(), templateInfos);

        return multiTemplateItem;
    }

    /**
     * Moves the first layer whose identity matches to the end, making it current; the other layers
     * keep their relative order.
     */
    public APLMakeupMultiTemplateItem updateTopTemplateLayer(String templateIdentity) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        APLMakeupTemplateInfo templateInfo = null;
        for (int i = 0; i < templateInfos.size(); i++) {
            APLMakeupTemplateInfo templateInfo1 = templateInfos.get(i);
            if (APLMakeupTemplateInfo.whetherSameObject(templateInfo1.getTemplateIdentity(), templateIdentity)) {
                templateInfo = templateInfo1;
                break;
            }
        }

        if (null != templateInfo) {
            templateInfos.remove(templateInfo);
            templateInfos.add(templateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), isEnabled(), templateInfos);

        return multiTemplateItem;
    }

    /**
     * Same as updateTopTemplateLayer but picks the layer by position; an index out of range leaves
     * the order unchanged.
     */
    public APLMakeupMultiTemplateItem updateTopTemplateLayerOfLayerIndex(int layerIndex) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        APLMakeupTemplateInfo templateInfo = null;
        if ((layerIndex >= 0) && (layerIndex < templateInfos.size())) {
            templateInfo = templateInfos.get(layerIndex);
        }

        if (null != templateInfo) {
            templateInfos.remove(templateInfo);
            templateInfos.add(templateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), isEnabled(), templateInfos);

        return multiTemplateItem;
    }

    public APLMakeupMultiTemplateItem insertTemplateIdentity(String templateIdentity, int insertIndex) {
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<APLMakeupTemplateInfo>();
        if ((null != this.templateInfos) && (this.templateInfos.size() > 0)) {
            templateInfos = new ArrayList<APLMakeupTemplateInfo>(this.templateInfos);
        }

        APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();
        APLMakeupTemplateInfo templateInfo = factory.createDefualtMakeupTemplateInfo(getItemType());
        templateInfo = templateInfo.cloneWithTemplateIdentity(templateIdentity);

        // An index inside [0,size) inserts before the existing layer at that position; anything
        // else, including size itself or a negative value, appends the layer.
        if ((insertIndex >= 0) && (insertIndex < templateInfos.size())) {
            templateInfos.add(insertIndex, templateInfo);
        } else {
            templateInfos.add(templateInfo);
        }

        APLMakeupMultiTemplateItem multiTemplateItem = APLMakeupMultiTemplateItem.createWith(getItemType(), true, templateInfos);

        return multiTemplateItem;
    }
}
