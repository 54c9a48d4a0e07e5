/*
 * Edits a matting-type background item, which carries an enable flag (read through
 * getEditItemEnable) and a temporary-background flag. Three setters change one or both flags. Each
 * reads the current item through the delegate, clones it if it exists or creates one otherwise,
 * and stores the result through the delegate's setter. The defaults used at creation differ per
 * setter, so the item produced from an empty slot depends on which setter runs first. The
 * temporary result is not computed here but requested from the delegate.
 */
package arcsoft.pssg.aplmakeupprocess.background.editSession;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditSessionType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessNormalItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.BackgroundProcessResultCallback;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMattingItem;

public class APLBackgroundProcessNormalEditSessionImpl extends APLBackgroundProcessEditSessionImpl implements APLBackgroundProcessNormalItemEditSession {
    APLBackgroundProcessNormalEditSessionImpl() {
    }

    public static APLBackgroundProcessNormalEditSessionImpl createWithType(APLBackgroundProcessEditItemType itemType) {
        APLBackgroundProcessNormalEditSessionImpl session = new APLBackgroundProcessNormalEditSessionImpl();
        session.initWithType(itemType);
        return session;
    }

    /**
     * The delegate must hold an APLBGMattingItem for this type, or the cast throws
     * ClassCastException.
     */
    private APLBGMattingItem getMakeupMattingItem() {
        APLBGMakeupItem item = getMakeupItem();
        return item != null ? (APLBGMattingItem) item : null;
    }

    /**
     * Pure pass-through: the delegate receives the callback unchanged, and the session adds no
     * state or checks.
     */
    public void getTemporaryBackgroundResult(BackgroundProcessResultCallback handle) {
        getEditSessonDelegate().getTemporaryBackgroundResult(handle);
    }

    /**
     * Reports the item's enable flag; with no item it returns false.
     */
    public boolean hasDoProcess() {
        APLBGMakeupItem item = getMakeupMattingItem();
        if (item != null) {
            return item.getEditItemEnable();
        }
        return false;
    }

    void initWithType(APLBackgroundProcessEditItemType itemType) {
        super.initWithType(itemType, APLBackgroundProcessEditSessionType.APLBackgroundProcessEditSessionTypeNormal);
    }

    /**
     * Changes only the enable flag. The existing temporary texture is read back and passed into
     * the clone so it is preserved. From an empty slot the new item starts with the temporary flag
     * false.
     */
    public boolean setBackgroundProcess(boolean enableProcess) {
        APLBGMattingItem newItem;
        APLBGMattingItem mattingItem = getMakeupMattingItem();
        if (mattingItem != null) {
            newItem = mattingItem.cloneWithTemporary(enableProcess, mattingItem.getMattingTemporaryTexture());
        } else {
            newItem = APLBGMattingItem.createWithType(getEditItemType(), enableProcess, false);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Changes only the temporary flag through the one-argument clone. From an empty slot the new
     * item is created enabled, so for example setTemporaryBackground(true) on an empty slot gives
     * enable true and temporary true.
     */
    public boolean setTemporaryBackground(boolean temporary) {
        APLBGMattingItem newItem;
        APLBGMattingItem mattingItem = getMakeupMattingItem();
        if (mattingItem != null) {
            newItem = mattingItem.cloneWithTemporary(temporary);
        } else {
            newItem = APLBGMattingItem.createWithType(getEditItemType(), true, temporary);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    /**
     * Sets both flags at once, in the same argument order for both clone and creation. For
     * example, (true, false) on an empty slot builds the same item as setBackgroundProcess(true).
     */
    public boolean setBackgroundProcess(boolean orgProcess, boolean newBgProcess) {
        APLBGMattingItem newItem;
        APLBGMattingItem mattingItem = getMakeupMattingItem();
        if (mattingItem != null) {
            newItem = mattingItem.cloneWithTemporary(orgProcess, newBgProcess);
        } else {
            newItem = APLBGMattingItem.createWithType(getEditItemType(), orgProcess, newBgProcess);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }
}
