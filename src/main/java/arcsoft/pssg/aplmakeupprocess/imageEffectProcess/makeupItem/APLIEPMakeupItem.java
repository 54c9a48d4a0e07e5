/*
 * Base makeup item that carries only an edit item type. Two items are equal when their types are
 * the same reference, and isValid always holds at this level. Each subclass first checks its own
 * class with instanceof, then calls super.equals and super.hashCode, so the type is always part of
 * equality and hashing.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

import java.util.Objects;

public class APLIEPMakeupItem {
    private APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type;
    APLIEPMakeupItem(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type){
        this.type = type;
    }
    public static APLIEPMakeupItem createItemWithType(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType type){
        return new APLIEPMakeupItem(type);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance pass this check. Each subclass narrows equality with
        // its own instanceof test before calling this method.
        if (!(o instanceof APLIEPMakeupItem)) return false;
        APLIEPMakeupItem item = (APLIEPMakeupItem) o;
        return type == item.type;
    }
    public APLImageEffectProcessPublic.APLImageEffectProcessEditItemType getEditItemType(){
        return type;
    }
    @Override
    public int hashCode() {
        return Objects.hash(type);
    }
    public boolean isValid(){
        return true;
    }
}
