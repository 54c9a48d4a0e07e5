/*
 * Undo/redo entry that pairs a face makeup info with the mid-result change context captured
 * alongside it. createWith is the only way to build one and rejects a null makeup info. recycle
 * frees only the makeup info.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;

public class APLFaceMakeupActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {

    private APLFaceMakeupActionInfo() {
    }

    public static APLFaceMakeupActionInfo createWith(APLFaceMakeupInfo faceMakeupInfo,
            APLMidResultChangeContext midResultChangeContext) {
        // A null makeup info triggers a debug assertion and yields null, so callers must check the
        // result.
        if (faceMakeupInfo == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }

        // The context may be null and is stored as given.
        APLFaceMakeupActionInfo faceMakeupActionInfo = new APLFaceMakeupActionInfo();
        faceMakeupActionInfo.m_faceMakeupInfo = faceMakeupInfo;
        faceMakeupActionInfo.m_midResultChangeContext = midResultChangeContext;

        return faceMakeupActionInfo;
    }

    public APLFaceMakeupInfo faceMakeupInfo() {
        return m_faceMakeupInfo;
    }

    public APLMidResultChangeContext midResultChangeContext() {
        return m_midResultChangeContext;
    }

    public void recycle() {
        if (m_faceMakeupInfo != null) {
            // Only the makeup info is recycled. The change context is left untouched.
            m_faceMakeupInfo.recycle();
        }
    }

    private APLFaceMakeupInfo m_faceMakeupInfo;
    private APLMidResultChangeContext m_midResultChangeContext;
}
