/*
 * Holds at most one makeup item per item type and keeps conflicting items consistent as items are
 * added. pushAndAdjustExclusiveItem stores an item and then either deletes conflicting eye entries
 * or, for a flagged lip item, disables the other lip entries. initialAdjust applies the same lip
 * rule, by priority, to a map that is already filled. Every lip rewrite goes through the replace
 * helpers, which act only on keys already present and store a fresh item object instead of
 * changing the stored one.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;

import java.util.HashMap;

public class MakeupItemDictionary extends HashMap<APLMakeupItemType,APLMakeupItem> {
    public MakeupItemDictionary() {
    }

    /**
     * Copies the mappings only, so both maps share the item objects; the helpers below replace
     * entries rather than mutate them, so adjusting one map does not change the other's entries.
     */
    public MakeupItemDictionary(MakeupItemDictionary dictionary) {
        super(dictionary);
    }

    /**
     * Runs after the notified item is put, and never rewrites that item's own entry. Pushing
     * Lipstick disables LipGlitter, but pushing LipGlitter leaves Lipstick enabled and copies the
     * glitter's intensity into Lipstick's colour.
     */
    private void adjustLipstickUnionAfterPut(APLMakeupItemType notifyMakeupItemType) {

        switch (notifyMakeupItemType) {
            case APLMakeupItemType_Lipstick:
            case APLMakeupItemType_LipGlitter:
            {

                if (notifyMakeupItemType == APLMakeupItemType.APLMakeupItemType_Lipstick) {
                    replaceExistedLipColor(false,APLMakeupItemType.APLMakeupItemType_LipGlitter);
                }
                else {
                    replaceExistedLipstickWithLipColor(APLMakeupItemType.APLMakeupItemType_LipGlitter);
                }

                // Either lip colour item disables all three finishes, keeping each one's tag and
                // intensity.
                replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
                replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
                replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);

                break;
            }
            case APLMakeupItemType_Gloss:
            case APLMakeupItemType_LipMatte:
            case APLMakeupItemType_SuperGloss:
            {

                // Any finish disables LipGlitter, leaves Lipstick alone, and disables the other
                // two finishes.
                replaceExistedLipColor(false,APLMakeupItemType.APLMakeupItemType_LipGlitter);
                if (notifyMakeupItemType == APLMakeupItemType.APLMakeupItemType_Gloss) {

                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);
                }
                else if (notifyMakeupItemType == APLMakeupItemType.APLMakeupItemType_LipMatte) {
                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);
                }
                else {
                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
                    replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Intensity -1 keeps the old value: a stored Gloss at intensity 60, called with (-1, false),
     * becomes a disabled Gloss at 60 with the same extra tag. An absent key stays absent, and a
     * stored entry that is not an APLMakeupIntensityItem makes the cast throw ClassCastException.
     */
    private void replaceExistedIntensityMakeupItem(int intensity, boolean bEnable,APLMakeupItemType itemType)
    {
        APLMakeupIntensityItem oldItem = (APLMakeupIntensityItem) this.get(itemType);
        if (oldItem != null) {
            APLMakeupIntensityItem newItem = new APLMakeupIntensityItem();
            if (intensity == -1)
                intensity = oldItem.intensity();
            newItem.initWithItemType(itemType, bEnable,oldItem.extraTag(),intensity);
            this.put(itemType, newItem);
        }
    }

    /**
     * Keeps the lip type and colour parameters and changes only the enabled state; does nothing if
     * the key is absent.
     */
    private void replaceExistedLipColor(boolean bEnable,APLMakeupItemType itemType)
    {
        APLMakeupLipItem lipItemOld = (APLMakeupLipItem) this.get(itemType);
        if (lipItemOld != null) {
            APLMakeupLipItem newItem = APLMakeupLipItem.createWith(itemType,
                    bEnable, lipItemOld.getLipType(),lipItemOld.colorParamItem());
            this.put(itemType, newItem);
        }
    }

    /**
     * The itemType entry must be present, because its intensity is read whenever a Lipstick entry
     * exists; the only caller runs right after that entry was put.
     */
    private void replaceExistedLipstickWithLipColor(APLMakeupItemType itemType)
    {
        APLMakeupLipItem lipColorItem = (APLMakeupLipItem) this.get(itemType);

        APLMakeupItemType lipstickType = APLMakeupItemType.APLMakeupItemType_Lipstick;
        APLMakeupColorItem lipstickItem = (APLMakeupColorItem) this.get(lipstickType);
        if (lipstickItem != null) {

            APLMakeupColorItem newItem = APLMakeupColorItem.createWith(lipstickType,lipstickItem.isEnabled(),lipstickItem.extraTag(),
                    lipstickItem.colorParamItem().cloneWithIntensity(lipColorItem.getIntensity()));
            this.put(lipstickType, newItem);
        }
    }

    /**
     * Checks LipGlitter, Gloss, LipMatte and SuperGloss in that order, and the first with valid
     * parameters wins. Every finish other than the winner is disabled, and a winning finish is
     * enabled. If none is valid, LipGlitter ends up disabled and the finishes are left untouched.
     */
    public void initialAdjust() {

        APLMakeupLipItem lipGlitterItem = (APLMakeupLipItem)get(APLMakeupItemType.APLMakeupItemType_LipGlitter);
        if (lipGlitterItem != null && lipGlitterItem.isValidParam())
        {
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);
            return;
        }

        // Reached only when LipGlitter is missing or invalid.
        replaceExistedLipColor(false,APLMakeupItemType.APLMakeupItemType_LipGlitter);

        APLMakeupIntensityItem glossItem = (APLMakeupIntensityItem)get(APLMakeupItemType.APLMakeupItemType_Gloss);
        if (glossItem != null && glossItem.isValidParam()) {
            replaceExistedIntensityMakeupItem(-1,true,APLMakeupItemType.APLMakeupItemType_Gloss);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);
            return;
        }

        APLMakeupIntensityItem lipMatteItem = (APLMakeupIntensityItem)get(APLMakeupItemType.APLMakeupItemType_LipMatte);
        if (lipMatteItem != null && lipMatteItem.isValidParam()) {
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
            replaceExistedIntensityMakeupItem(-1,true,APLMakeupItemType.APLMakeupItemType_LipMatte);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_SuperGloss);
            return;
        }

        APLMakeupIntensityItem superGlossItem = (APLMakeupIntensityItem)get(APLMakeupItemType.APLMakeupItemType_SuperGloss);
        if (superGlossItem != null && superGlossItem.isValidParam()) {
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_Gloss);
            replaceExistedIntensityMakeupItem(-1,false,APLMakeupItemType.APLMakeupItemType_LipMatte);
            replaceExistedIntensityMakeupItem(-1,true,APLMakeupItemType.APLMakeupItemType_SuperGloss);
        }
    }

    /**
     * A null item leaves the map untouched. The item is put first, and each case removes only
     * other types, so the new entry survives the adjustments.
     */
    public void pushAndAdjustExclusiveItem(APLMakeupItem item, APLMakeupItemType itemType) {
        if (item == null)
            return;
        put(itemType, item);

        APLMakeupItemType currentItemType = itemType;
        switch (currentItemType) {
            // Conflicting eye entries are deleted outright rather than disabled:
            // Eyeshadow/EyeshadowUpper, the three upper glitters, and the two lower glitters.
            case APLMakeupItemType_EyeshadowUpper:
                remove(APLMakeupItemType.APLMakeupItemType_Eyeshadow);
                break;
            case APLMakeupItemType_Eyeshadow:
                remove(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper);
                break;
            case APLMakeupItemType_Glitter:
                remove(APLMakeupItemType.APLMakeupItemType_GlitterUpper);
                remove(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper);
                break;
            case APLMakeupItemType_GlitterUpper:
                remove(APLMakeupItemType.APLMakeupItemType_Glitter);
                remove(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper);
                break;
            case APLMakeupItemType_ColorGlitter_Upper:
                remove(APLMakeupItemType.APLMakeupItemType_Glitter);
                remove(APLMakeupItemType.APLMakeupItemType_GlitterUpper);
                break;
            case APLMakeupItemType_GlitterLower:
                remove(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Lower);
                break;
            case APLMakeupItemType_ColorGlitter_Lower:
                remove(APLMakeupItemType.APLMakeupItemType_GlitterLower);
                break;

            case APLMakeupItemType_Lipstick:
            case APLMakeupItemType_Gloss:
            case APLMakeupItemType_LipMatte:
            case APLMakeupItemType_SuperGloss:
            case APLMakeupItemType_LipGlitter:
                // Without the special flag, the other lip entries keep their enabled state.
                if (item.getRTSpecialFlag())
                    adjustLipstickUnionAfterPut(itemType);
                break;

            default:

                break;
        }

    }

}
