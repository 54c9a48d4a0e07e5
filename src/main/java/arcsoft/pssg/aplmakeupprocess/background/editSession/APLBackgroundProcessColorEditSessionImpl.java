/*
 * Edits a colour-type background item for one edit item type. Each setter reads the current item
 * through the session delegate, builds a replacement carrying the new colour, and passes it back
 * through the delegate's setter, returning the delegate's boolean result. If an item already
 * exists it is cloned with the colour; otherwise a new one is created with the flag argument true.
 * clearColor follows the same path with Color.TRANSPARENT. setDelegate must be called before any
 * method here, because every read and write goes through the delegate.
 */
package arcsoft.pssg.aplmakeupprocess.background.editSession;

import android.graphics.Color;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessColorItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessEditSessionType;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGColorItem;
import arcsoft.pssg.aplmakeupprocess.background.makeupItem.APLBGMakeupItem;

public class APLBackgroundProcessColorEditSessionImpl extends APLBackgroundProcessEditSessionImpl implements APLBackgroundProcessColorItemEditSession {
    APLBackgroundProcessColorEditSessionImpl() {
    }

    /**
     * Builds an uninitialised session, then uses the one-argument initWithType, which fixes the
     * session type to the colour type.
     */
    public static APLBackgroundProcessColorEditSessionImpl createWithType(APLBackgroundProcessEditItemType itemType) {
        APLBackgroundProcessColorEditSessionImpl session = new APLBackgroundProcessColorEditSessionImpl();
        session.initWithType(itemType);
        return session;
    }

    /**
     * The delegate must hold an APLBGColorItem for this item type, or the cast throws
     * ClassCastException; a missing item gives null.
     */
    private APLBGColorItem getMakeupColorItem() {
        APLBGMakeupItem item = getMakeupItem();
        return item != null ? (APLBGColorItem) item : null;
    }

    /**
     * Color.TRANSPARENT is 0, so after a successful clear getBackgroundColor returns 0. A missing
     * item is created with the flag argument true, not left empty.
     */
    public boolean clearColor() {
        APLBGColorItem newItem;
        APLBGColorItem colorItem = getMakeupColorItem();
        if (colorItem != null) {
            newItem = colorItem.cloneWithColor(Color.TRANSPARENT);
        } else {
            newItem = APLBGColorItem.createWithType(getEditItemType(), true, Color.TRANSPARENT);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }

    public int getBackgroundColor() {
        APLBGColorItem colorItem = getMakeupColorItem();
        if (colorItem != null) {
            return colorItem.getMakeupColor();
        }
        // This fallback equals Color.TRANSPARENT, so a caller cannot tell a missing item from a
        // cleared colour by this value alone.
        return 0;
    }

    void initWithType(APLBackgroundProcessEditItemType itemType) {
        super.initWithType(itemType, APLBackgroundProcessEditSessionType.APLBackgroundProcessEditSessionTypeColor);
    }

    /**
     * Returns the item's own validity check; with no item it returns false rather than treating
     * the default colour as valid.
     */
    public boolean isNormalColor() {
        APLBGColorItem item = getMakeupColorItem();
        if (item != null) {
            return item.isValid();
        }
        return false;
    }

    /**
     * Replaces the stored colour absolutely. For example, an item holding red that is given blue
     * becomes a clone holding blue. A false result means either no replacement was built or the
     * delegate rejected it.
     */
    public boolean setBackgroundColor(int color) {
        APLBGColorItem newItem;
        APLBGColorItem colorItem = getMakeupColorItem();
        if (colorItem != null) {
            newItem = colorItem.cloneWithColor(color);
        } else {
            newItem = APLBGColorItem.createWithType(getEditItemType(), true, color);
        }
        return newItem != null ? getEditSessonDelegate().setBackgroundProcessMakeupItemWithType(getEditItemType(), newItem) : false;
    }
}
