/*
 * Wraps one earring accessory parameter object as an undo/redo action record. The static factory
 * stores the given reference as is, without copying it. cloneWithParamInfo builds a fresh record
 * around a different parameter object.
 */
package arcsoft.pssg.aplmakeupprocess.session.Earring;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;

public class APLEarringActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {
    private APLMakeupTwiceAccessoryParamInfo pInfo;

    APLEarringActionInfo() {

    }


    public static APLEarringActionInfo createWith(APLMakeupTwiceAccessoryParamInfo pinfo) {
        APLEarringActionInfo actionInfo = new APLEarringActionInfo();
        actionInfo.pInfo = pinfo;
        return actionInfo;
    }


    /**
     * Ignores this record's own parameter. A null pinfo returns null, not a record holding null.
     */
    public APLEarringActionInfo cloneWithParamInfo(APLMakeupTwiceAccessoryParamInfo pinfo) {

        if (pinfo != null) {
            return createWith(pinfo);
        }

        return null;
    }

    public APLMakeupTwiceAccessoryParamInfo getParamInfo() {
        return pInfo;
    }

}
