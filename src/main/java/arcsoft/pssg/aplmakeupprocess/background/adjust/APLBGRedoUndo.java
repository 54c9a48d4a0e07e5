/*
 * Keeps a linear history of adjust params, with a cursor curIndex and a confirm point
 * confirmIndex. Pushing drops every entry after the cursor, releasing its mask, and then appends.
 * Undo and redo move the cursor, but undo stops at confirmIndex; reset jumps back to it, and
 * cancel jumps back and also drops the later entries. Each cursor move tells the weakly held
 * delegate the entry now current. The history owns its entries and recycles their masks when it
 * removes them.
 */
package arcsoft.pssg.aplmakeupprocess.background.adjust;

import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLBGRedoUndo implements APLBackgroundProcessPublic.APLBackgroundUndoRedo{
    public interface APLBGRedoUndoDelegate{
        void updataAdjustParamInfo(APLBGTextureAdjustParam param);
    }
    private ArrayList<APLBGTextureAdjustParam> params;
    /**
     * Both start at -1, meaning no entry. Undo, reset and cancel never move curIndex below
     * confirmIndex.
     */
    private int curIndex, confirmIndex;
    private WeakReference<APLBGRedoUndoDelegate> delegate;

    APLBGRedoUndo(){

    }

    public  static APLBGRedoUndo  createRedoUndo(){
        APLBGRedoUndo rd = new APLBGRedoUndo();
        rd.initRedoUndo();

        return rd;
    }

    /**
     * Walks backwards so that removing index i never shifts an index still to be removed, and
     * recycles each mask before dropping it. For example, location 2 and len 3 remove indices 4,
     * 3, 2.
     */
    private void removeObjectsInRange(int location, int len){
        for (int i = location + len - 1; i >= location; i--){
            params.get(i).releaseParam();
            params.remove(i);
        }
    }

    private void updateAdjustParam(){
        // The delegate is null before setDelegate, and the weak reference may already be cleared.
        APLBGRedoUndoDelegate d = delegate != null ? delegate.get() : null;
        if (d != null){
            d.updataAdjustParamInfo(getCurrentAdjustParam());
        }
    }

    @Override
    public boolean canRedo() {
        return curIndex + 1 < params.size();
    }

    @Override
    public boolean canReset() {
        return canUndo();
    }

    @Override
    public boolean canUndo() {
        // Committed steps cannot be undone. For example, confirmIndex 1 and curIndex 3 allow
        // exactly two undos.
        return curIndex > confirmIndex;
    }

    public void cancelAdjustParamInfos(){
        curIndex = confirmIndex;
        int cnt = params.size();
        // With five entries and confirmIndex 1, entries 2 to 4 are released.
        if (curIndex + 1 < cnt)  {
            removeObjectsInRange(curIndex + 1, cnt - curIndex - 1);
        }

        updateAdjustParam();
    }

    public void confirmAdjustParamInfos() {
        confirmIndex = curIndex;
    }

    public APLBGTextureAdjustParam getCurrentAdjustParam(){
        APLBGTextureAdjustParam param = null;
        // Returns null while curIndex is -1, or after releaseRedoUndo empties the list.
        if (curIndex >= 0 && curIndex < params.size()){
            param = params.get(curIndex);
        }

        return param;
    }

    void initRedoUndo(){
        params = new ArrayList<>();
        curIndex = -1;
        confirmIndex = -1;
    }

    public void pushAdjustParamInfo(APLBGTextureAdjustParam param) {
        if (param == null) {
            return;
        }

        int count = params.size();
        // With count 4 and curIndex 1, entries 2 and 3 are released before the append, so their
        // redo is lost.
        if (curIndex + 1 < count) {
            removeObjectsInRange(curIndex + 1, count - curIndex - 1);
        }
        params.add(param);
        curIndex++;

        updateAdjustParam();
    }

    @Override
    public void redo(){
        if (canRedo()){
            curIndex ++;
            updateAdjustParam();
        }
    }

    /**
     * Recycles every mask and empties the list. getCurrentAdjustParam then returns null through
     * its bounds check.
     */
    public void releaseRedoUndo() {
        for (int i = 0; i < params.size(); i++) {
            APLBGTextureAdjustParam param =  params.get(i);
            param.releaseParam();
        }

        params.clear();
    }

    @Override
    public void reset(){
        if (canReset()){
            // Unlike cancelAdjustParamInfos, this keeps the later entries, so redo can step
            // forward again.
            curIndex = confirmIndex;
            updateAdjustParam();
        }
    }

    public void setDelegate(APLBGRedoUndoDelegate delegate) {
        this.delegate = new WeakReference<APLBGRedoUndoDelegate>(delegate);
    }

    @Override
    public void undo(){
        if (canUndo()){
            curIndex--;
            updateAdjustParam();
        }
    }
}
