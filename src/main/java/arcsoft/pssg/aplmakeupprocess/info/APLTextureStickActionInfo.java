/*
 * Undo/redo record that wraps one makeup template info. Instances come only from createWith, which
 * returns null for a null info.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;

public class APLTextureStickActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {

    public static APLTextureStickActionInfo createWith(APLMakeupTemplateInfo info_) {
        if (info_ == null) {
            return null;
        }

        APLTextureStickActionInfo  pInfo = new APLTextureStickActionInfo();
        pInfo.info = info_;

        return pInfo;
    }

    /**
     * Fires the debug assertion and returns null for a null info; otherwise it builds a new
     * record, so the receiver's own info plays no part in the result.
     */
    public APLTextureStickActionInfo cloneWithItemInfo(APLMakeupTemplateInfo info_) {
        DebugAssert.debug_NSParameterAssert((info_ != null));
        if (info_ == null) {
            return null;
        }
        return createWith(info_);
    }

    private APLMakeupTemplateInfo info;

    public APLMakeupTemplateInfo itemInfo() {
        return info;
    }

    private APLTextureStickActionInfo() {

    }

}
