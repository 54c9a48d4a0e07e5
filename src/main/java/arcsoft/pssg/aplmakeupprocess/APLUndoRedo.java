package arcsoft.pssg.aplmakeupprocess;

/**
 * 撤销, 重做的美妆用户操作回退功能
 */
public interface
APLUndoRedo {
    
    boolean canUndo ();
    boolean canRedo ();
    boolean canReset(); // 是否可以重置
    
    void undo ();   // 撤销
    void redo ();   // 重做
    /**
     * The implementation keeps the later steps, so redo still works after reset.
     */
    void reset();   // 重置到第一步
}
