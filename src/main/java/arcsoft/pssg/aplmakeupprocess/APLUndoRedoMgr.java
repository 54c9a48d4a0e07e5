/*
 * Keeps a linear history of makeup states with a cursor; index 0 is the first state, and trimming
 * never removes it. pushActionInfo drops any states after the cursor, appends the new one, and
 * trims the oldest entries after the first once the cap is exceeded. undo, redo and reset move the
 * cursor and pass the destination and source states to a weakly held delegate, which does the
 * actual restoring. m_actionHeaderRemoved records that trimming happened, and it is reported to
 * the delegate on moves between index 0 and 1.
 */
package arcsoft.pssg.aplmakeupprocess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 美妆多步撤销, 前进
 */
public class 
APLUndoRedoMgr implements APLUndoRedo {
    
    /**
     * Cap on stored states including the first; Integer.MAX_VALUE means unlimited.
     */
    private int                          m_maxActionCount;
    private int                          m_curActionIndex;
    private ArrayList<APLUndoActionInfo> m_actionInfos;
    
    /**
     * Held weakly, so the manager does not keep the delegate alive; once it is collected, undo,
     * redo and reset still move the cursor but notify nobody.
     */
    private WeakReference<APLUndoRedoDelegate> m_delegate;
    private boolean m_actionHeaderRemoved; // 首个有效Action已经移除

    /** 默认撤销操作次数无限制 */
    public static APLUndoRedoMgr createWith(APLUndoActionInfo headActionInfo)
    {
        return APLUndoRedoMgr.createWith(headActionInfo, Integer.MAX_VALUE);
    }
    /**
     * 
     * @param headActionInfo    初始Action, 第一步
     * @param undoCount         最大支持多少步撤销
     * @return
     */
    public static APLUndoRedoMgr createWith(APLUndoActionInfo headActionInfo, int undoCount) 
    {
        APLUndoRedoMgr mgr = new APLUndoRedoMgr();
        mgr.m_actionInfos = new ArrayList<>();
        mgr.m_actionInfos.add(headActionInfo);
        mgr.m_curActionIndex = 0;
        
        // MAX_VALUE is special-cased because adding 1 would overflow; otherwise undoCount 3 allows
        // 4 entries, the head plus three undoable steps.
        if(Integer.MAX_VALUE == undoCount)
            mgr.m_maxActionCount = Integer.MAX_VALUE;
        else
            mgr.m_maxActionCount = undoCount + 1; // 最大操作次数 + 第一步美妆
        
        return mgr;
    }
    
    private void removeObjectsInRange(int index, int count) {
        // Walks the range from its end backward so each index still names the intended element as
        // later ones are removed.
        for(int i=index+count-1; i>=index; --i) {
            m_actionInfos.remove(i);
        }
    }


    public interface APLUndoActionInfo {
    }

    
    public interface APLUndoRedoDelegate {
        abstract void undoWithCurActionInfo(APLUndoRedoMgr mgr, 
                APLUndoActionInfo dstActionInfo, 
                APLUndoActionInfo fromActionInfo, 
                boolean actionHeaderRemoved);
        
        abstract void redoWithCurActionInfo(APLUndoRedoMgr mgr, 
                APLUndoActionInfo dstActionInfo, 
                APLUndoActionInfo fromActionInfo, 
                boolean actionHeaderRemoved);
        
        abstract void resetWithCurActionInfo(APLUndoRedoMgr mgr, 
                APLUndoActionInfo dstActionInfo);
    }

    
    public APLUndoRedoDelegate delegate() {
        if(null != m_delegate)
            return m_delegate.get();
        
        return null;
    }
    
    public void setDelegate(APLUndoRedoDelegate delegate) {
        m_delegate = new WeakReference<APLUndoRedoMgr.APLUndoRedoDelegate>(delegate);
    }
    

    // @Override func -- 协议接口
    
    // 注意: 下面的所有接口都放在UI主线程上调用
    
    @Override
    public boolean canUndo() {
        DebugAssert.debug_MainThreadCall_Assert();
        return m_curActionIndex > 0;
    }

    @Override
    public boolean canRedo() {
        DebugAssert.debug_MainThreadCall_Assert();
        return (m_curActionIndex + 1 < m_actionInfos.size());
    }
    
    @Override
    public boolean canReset() {
        DebugAssert.debug_MainThreadCall_Assert();
        // Same test as canUndo: both need the cursor past the first state.
        return m_curActionIndex > 0; 
    }
    
    
    /** 上一步, 回退到上一步状态 */
    @Override
    public void undo() {
        DebugAssert.debug_MainThreadCall_Assert();
        
        if(! this.canUndo())
            return;
        
        // Source is read before the cursor moves, destination after.
        APLUndoActionInfo fromActionInfo = m_actionInfos.get(m_curActionIndex);
        
        --m_curActionIndex;
        APLUndoActionInfo dstActionInfo = m_actionInfos.get(m_curActionIndex);
        
        // The trimmed flag is reported only when landing on index 0.
        boolean isHeadRemoved = (0 == m_curActionIndex && m_actionHeaderRemoved);
        
        APLUndoRedoDelegate delegate = delegate();
        if(null != delegate) {
            delegate.undoWithCurActionInfo(this, dstActionInfo, fromActionInfo, isHeadRemoved);
        }
    }

    /** 下一步 */
    @Override
    public void redo() {
        DebugAssert.debug_MainThreadCall_Assert();
        
        if(! this.canRedo())
            return;
        
        // Computed before the increment, so the flag is reported only when leaving index 0.
        boolean isHeadRemoved = (0 == m_curActionIndex && m_actionHeaderRemoved);
        APLUndoActionInfo fromActionInfo = m_actionInfos.get(m_curActionIndex);
        
        ++m_curActionIndex;
        APLUndoActionInfo dstActionInfo = m_actionInfos.get(m_curActionIndex);
        
        APLUndoRedoDelegate delegate = delegate();
        if(null != delegate) {
            delegate.redoWithCurActionInfo(this, dstActionInfo, fromActionInfo, isHeadRemoved);
        }
    }
    
    @Override
    public void reset() {
        DebugAssert.debug_MainThreadCall_Assert();
        
        if(! this.canReset())
            return;
        
        // Later entries are kept, so redo can still step forward after a reset.
        m_curActionIndex = 0;
        
        APLUndoActionInfo dstActionInfo = m_actionInfos.get(m_curActionIndex);
        APLUndoRedoDelegate delegate = delegate();
        if(null != delegate) {
            delegate.resetWithCurActionInfo(this, dstActionInfo);
        }
    }   
    
    
    /**
     * 压入新的美妆状态; 若当前不在最后一步, 先移除其后的状态
     */
    public void pushActionInfo(APLUndoActionInfo waitPushInfo) {
        DebugAssert.debug_MainThreadCall_Assert();

        // A null push is reported through the debug assert and otherwise ignored.
        if(null == waitPushInfo) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        
        // Pushing from the first state discards everything after it, so an earlier trim no longer
        // applies.
        if(0 == m_curActionIndex)
            m_actionHeaderRemoved = false;

        int curUndoCount = m_actionInfos.size();
        // 如果Undo到某一步的时候, 再次加入新的美妆状态, 需将后面的状态移除
        if(m_curActionIndex + 1 < curUndoCount) {
            // For example, size 5 and cursor 1 give removeCount 3, dropping indices 2 to 4 before
            // the append.
            int removeCount = curUndoCount - m_curActionIndex - 1;
            this.removeObjectsInRange(m_curActionIndex+1, removeCount);
        }
        
        m_actionInfos.add(waitPushInfo);
        curUndoCount = m_actionInfos.size();
        
        ++m_curActionIndex; // 步骤++
        
        // 检测步骤数量是否超过允许的最大步数
        if(curUndoCount > m_maxActionCount) {
            // For example, with cap 4 the size reaches 5 and the cursor 4; removeCount 1 drops
            // index 1 and the cursor becomes 3, leaving the head plus three steps.
            int removeCount = curUndoCount - m_maxActionCount;
            // 将第二撤销步骤(第一步不能动)...移除
            this.removeObjectsInRange(1, removeCount);
            
            m_curActionIndex -= removeCount; // 步骤减少
            
            m_actionHeaderRemoved = true;
        }
    }
    
    
    public ArrayList<APLUndoActionInfo> getActions() {
        ArrayList<APLUndoActionInfo> rtn = null;
        if(null != m_actionInfos && m_actionInfos.size() > 0) {
            // A new list, so callers can change it without touching the history; null when the
            // history is empty.
            rtn = new ArrayList<APLUndoActionInfo>(m_actionInfos);
        }
        return rtn;
    }
    
    /** 下标从1开始 */
    public ArrayList<APLUndoActionInfo> getActionsExceptFirst() {
        ArrayList<APLUndoActionInfo> rtn = null;
        if(null != m_actionInfos && m_actionInfos.size() > 0) {
            rtn = new ArrayList<APLUndoActionInfo>(m_actionInfos);
            if(rtn.size() > 0)
                rtn.remove(0); // 移除第一步的初始化未美妆Action
        }
        return rtn;
    }
    
    public ArrayList<APLUndoActionInfo> getToCurrentActions() {
        ArrayList<APLUndoActionInfo> rtn = null;
        if(null != m_actionInfos && m_actionInfos.size() > 0) {
            // At cursor 0 this gives null rather than a one-element list; otherwise it gives
            // indices 0 through the cursor inclusive.
            if(m_curActionIndex > 0) {
                rtn = new ArrayList<APLUndoActionInfo>();
                int maxIndex = m_curActionIndex;
                if( maxIndex >= m_actionInfos.size()) // 当前步骤和最大可选择不能数组下标越界
                    maxIndex = m_actionInfos.size()-1;
                
                for(int i = 0; i <= maxIndex; ++i) {
                    rtn.add(m_actionInfos.get(i));
                }
            }
        }
        return rtn;
    }
    
    /** 获取当前步骤之后, 到最后一步美妆的操作信息集合 */
    public ArrayList<APLUndoActionInfo> getToCurrentExceptActions() {
        ArrayList<APLUndoActionInfo> rtn = null;
        if(null != m_actionInfos && m_actionInfos.size() > 0) {
            if(m_curActionIndex >= 0) {
                rtn = new ArrayList<APLUndoActionInfo>();
                
                // States after the cursor: an empty list at the last step, null when the history
                // is empty.
                for(int i=m_curActionIndex+1; i<m_actionInfos.size(); ++i) {
                    rtn.add(m_actionInfos.get(i));
                }
            }
         }
        return rtn;
    }
    
    
    public APLUndoActionInfo getCurrentActionInfo() {
        DebugAssert.debug_MainThreadCall_Assert();
        
        // Returns null when the list has been emptied by clearAllRef or resetState.
        if(m_curActionIndex >= m_actionInfos.size())
            return null;
        return m_actionInfos.get(m_curActionIndex);
    }
    
    // 回收重置
    public void resetState() {
        m_curActionIndex = 0;
        m_actionHeaderRemoved = false;
        // Empties the history, including the first state.
        this.clearAllRef();
    }
    
    public void clearAllRef() {
        m_actionInfos.clear();
    }
}
