/*
 * Base edit item that carries only an edit-item type; subclasses add their own settings and extend
 * equals, hashCode and isValid.
 */
package arcsoft.pssg.aplmakeupprocess.filter.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

import java.util.Objects;

public class APLFilterMakeupItem {

    private APLFilterPublic.APLFilterEditItemType type;

    APLFilterMakeupItem(APLFilterPublic.APLFilterEditItemType tp) {
        super();
        this.type = tp;
    }

    public static APLFilterMakeupItem createWithType(APLFilterPublic.APLFilterEditItemType editItemType) {
        return new APLFilterMakeupItem(editItemType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof APLFilterMakeupItem)) return false;
        APLFilterMakeupItem that = (APLFilterMakeupItem) o;
        // Only the edit-item type is compared, so any two base items of the same type are equal.
        return type == that.type;
    }

    public APLFilterPublic.APLFilterEditItemType getEditItemType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }

    public boolean isValid() {
        // A bare item has no settings to check, so it is always valid.
        return true;
    }
}
