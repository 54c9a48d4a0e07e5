/*
 * Wraps one hair decoration parameter object as an undo/redo action record. The factory stores the
 * reference without copying it, and cloneWithParamInfo builds a new record around another
 * parameter.
 */
package arcsoft.pssg.aplmakeupprocess.session.HairDecoration;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;

public class APLSingleDecorationActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {
    private APLMakeupParamInfo info;

    APLSingleDecorationActionInfo() {

    }


    public static APLSingleDecorationActionInfo createWith(APLMakeupParamInfo pinfo) {
        APLSingleDecorationActionInfo actionInfo = new APLSingleDecorationActionInfo();
        actionInfo.info = pinfo;
        return actionInfo;
    }


    /**
     * There is no null check here, so a null pinfo gives a record whose getParamInfo returns null.
     * This record's own parameter is not used.
     */
    public APLSingleDecorationActionInfo cloneWithParamInfo(APLMakeupParamInfo pinfo) {

            return createWith(pinfo);
    }

    public APLMakeupParamInfo getParamInfo() {
        return info;
    }

}
