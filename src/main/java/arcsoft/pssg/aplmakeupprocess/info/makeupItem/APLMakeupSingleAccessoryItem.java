/*
 * Models a single accessory item: a template identity, the empty identity it is checked against,
 * placement parameters in an APLMakeupParamInfo, and an intensity. Instances are built only
 * through createWith, and each clone method builds a new item through createWith with one field
 * replaced. isNormalTemplate compares the identity with the empty identity, and isValidParam
 * combines that check with a positive intensity.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;

public class APLMakeupSingleAccessoryItem extends APLMakeupItem {
    private String templateIdentity;
    private String emptyTemplateIdentity;
    /**
     * Dereferenced without a null check by cloneWithScaleX, getAngle and getScale, so those
     * methods need a non-null param info.
     */
    private APLMakeupParamInfo paramInfo;
    private int intensity;

    APLMakeupSingleAccessoryItem() {
        super();
    }

    public static APLMakeupSingleAccessoryItem createWith(APLMakeupItemType itemType, boolean isEnable, String templateIdentity,
                                                          String emptyTemplateIdentity, APLMakeupParamInfo paramInfo, int intensity) {
        APLMakeupSingleAccessoryItem instance = new APLMakeupSingleAccessoryItem();
        instance.initWith(itemType, isEnable, templateIdentity, emptyTemplateIdentity, paramInfo, intensity);
        return instance;
    }

    /**
     * Keeps the enabled flag, both identities and the param info; only the intensity changes.
     */
    public APLMakeupSingleAccessoryItem cloneWithIntensity(int intensity) {
        APLMakeupSingleAccessoryItem item = APLMakeupSingleAccessoryItem.createWith(this.getItemType(),
                this.isEnabled(),
                this.getTemplateIdentity(),
                this.getEmptyTemplateIdentity(),
                this.getParamInfo(),
                intensity);

        return item;
    }

    public APLMakeupSingleAccessoryItem cloneWithParamInfo(APLMakeupParamInfo paramInfo) {
        APLMakeupSingleAccessoryItem item = APLMakeupSingleAccessoryItem.createWith(this.getItemType(),
                this.isEnabled(),
                this.getTemplateIdentity(),
                this.getEmptyTemplateIdentity(),
                paramInfo,
                this.getIntensity());

        return item;
    }

    /**
     * Only the offsets are scaled, each on its own axis, before being passed to cloneWithOffset.
     * Unlike the other clone methods this one forces the result to be enabled. Example: offset
     * (10,-4) with scales 2 and 0.5 gives (20,-2).
     */
    public APLMakeupSingleAccessoryItem cloneWithScaleX(float scaleX, float scaleY) {
        APLMakeupParamInfo paramInfo = this.paramInfo.cloneWithOffset(this.paramInfo.getOffsetX() * scaleX, this.paramInfo.getOffsetY() * scaleY);

        APLMakeupSingleAccessoryItem item = APLMakeupSingleAccessoryItem.createWith(getItemType(), true, templateIdentity,
                emptyTemplateIdentity, paramInfo, intensity);

        return item;
    }

    public APLMakeupSingleAccessoryItem cloneWithTemplateIdentity(String templateIdentity) {
        APLMakeupSingleAccessoryItem item = APLMakeupSingleAccessoryItem.createWith(this.getItemType(),
                this.isEnabled(),
                templateIdentity,
                this.getEmptyTemplateIdentity(),
                this.getParamInfo(),
                this.getIntensity());

        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        // The identity shortcut runs before the base-class comparison and the field comparisons.
        if (this == o) {
            return true;
        }

        if (!(o instanceof APLMakeupSingleAccessoryItem)) {
            return false;
        }

        // The base class compares its own state first; after that, intensity, both identities and
        // the param info must also match.
        if (!super.equals(o)) {
            return false;
        }

        APLMakeupSingleAccessoryItem singleAccessoryItem = (APLMakeupSingleAccessoryItem) o;

        boolean isSame = (intensity == singleAccessoryItem.intensity);
        isSame = isSame && whetherSameObject(templateIdentity, singleAccessoryItem.getTemplateIdentity());
        isSame = isSame && whetherSameObject(emptyTemplateIdentity, singleAccessoryItem.emptyTemplateIdentity);
        isSame = isSame && whetherSameObject(paramInfo, singleAccessoryItem.paramInfo);

        return isSame;
    }

    public float getAngle() {
        return paramInfo.getAngel();
    }

    public String getEmptyTemplateIdentity() {
        return emptyTemplateIdentity;
    }

    public int getIntensity() {
        return intensity;
    }

    public APLMakeupParamInfo getParamInfo() {
        return paramInfo;
    }

    public float getScale() {
        return paramInfo.getScale();
    }

    public String getTemplateIdentity() {
        return templateIdentity;
    }

    /**
     * The base call passes a null extra tag, so accessory items never carry one.
     */
    void initWith(APLMakeupItemType itemType, boolean isEnable, String templateIdentity,
                  String emptyTemplateIdentity, APLMakeupParamInfo paramInfo, int intensity) {
        baseInitWith(itemType, isEnable, null);
        this.templateIdentity = templateIdentity;
        this.emptyTemplateIdentity = emptyTemplateIdentity;
        this.paramInfo = paramInfo;
        this.intensity = intensity;
    }

    /**
     * An item whose identity matches its empty identity stands for "no template selected".
     */
    public boolean isNormalTemplate() {
        return !whetherSameObject(templateIdentity, emptyTemplateIdentity);
    }

    @Override
    public boolean isValidParam() {
        // Does not call the base-class check. An item with intensity 0 or below, or with the empty
        // template, is invalid whatever its enabled flag.
        return isNormalTemplate() && (intensity > 0);
    }
}
