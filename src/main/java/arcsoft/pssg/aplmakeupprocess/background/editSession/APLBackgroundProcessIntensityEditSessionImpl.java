/*
 * Edits an intensity-type background item. Following the base session's pattern, it reads the
 * current item through the delegate, then either clones it with the new intensity or creates a
 * fresh one with the flag argument true, and hands the result to the delegate's setter. Reads fall
 * back to 0 when the delegate holds no item for this type.
 */
package arcsoft.pssg.aplmakeupprocess.background.editSession;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessIntensityItemEditSession;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGIntensityItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;

public class APLBackgroundProcessIntensityEditSessionImpl extends APLBackgroundProcessEditSessionImpl implements APLBackgroundProcessIntensityItemEditSession {
    APLBackgroundProcessIntensityEditSessionImpl() {
    }

    public static APLBackgroundProcessIntensityEditSessionImpl createWithType(APLBackgroundProcessEditItemType itemType) {
        APLBackgroundProcessIntensityEditSessionImpl session = new APLBackgroundProcessIntensityEditSessionImpl();
        session.initWithType(itemType);
        return session;
    }

    /**
     * The delegate must hold an APLBGIntensityItem for this type, or the cast throws
     * ClassCastException.
     */
    private APLBGIntensityItem getMakeuIntensityItem() {
        APLBGMakeupItem item = getMakeupItem();
        return item != null ? (APLBGIntensityItem) item : null;
    }

    /**
     * A missing item reads as 0, the same as an item whose intensity is 0.
     */
    public int getIntensityValue() {
        APLBGIntensityItem item = getMakeuIntensityItem();
        return item != null ? item.getMakeupIntensity() : 0;
    }

    void initWithType(APLBackgroundProcessEditItemType itemType) {
        super.initWithType(itemType, APLBackgroundProcessEditSessionType.APLBackgroundProcessEditSessionTypeIntensity);
    }

    /**
     * Sets the value absolutely rather than adding to it. For example, with an item at 40,
     * setIntensityValue(70) produces a clone at 70, not 110. Returns false if no replacement was
     * built or the delegate rejects it.
     */
    public boolean setIntensityValue(int intensity) {
        APLBGIntensityItem newItem;
        APLBGIntensityItem item = getMakeuIntensityItem();
        if (item != null) {
            newItem = item.cloneWithIntensity(intensity);
        } else {
            newItem = APLBGIntensityItem.createWithType(getEditItemType(), true, intensity);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }
}
