/*
 * Keeps a linear history of paint entries with a cursor (curIndex) and a committed point
 * (confirmIndex), both -1 when empty. Pushing drops any redo tail, appends the entry and advances
 * the cursor; undo, redo and reset only move the cursor, and cancel also trims. After each change,
 * updatePaintProParam rebuilds the list of visible render images and passes it to the delegate,
 * which both composes images from runs of entries and receives the result. To keep rebuilds short,
 * each createRenderStep-th stroke stores a snapshot render, so composition can restart there
 * instead of at the first entry.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLPaintProRenderHelper;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class APLPaintProRedoUndo implements APLUndoRedo {
    /**
     * Undo never moves the cursor below this point; confirmPaintProInfos sets it to the cursor.
     */
    private int confirmIndex;
    /**
     * Sets the snapshot interval: with 10, entries whose mask index is 10, 20 and so on get a
     * previousRenderImage.
     */
    private int createRenderStep;
    private int curIndex;
    private WeakReference<APLPaintProRedoUndoDelegate> delegate;
    private ArrayList<APLPaintProActionInfo> params;

    /**
     * constructRenderImage composes one mask from a run of entries, and
     * updatePaintProWithRenderImage receives the visible list built by getAllPaintProActionInfo.
     */
    public interface APLPaintProRedoUndoDelegate {
        APLPaintMask constructRenderImage(ArrayList<APLPaintProActionInfo> aplPaintProActionInfos);

        void updatePaintProWithRenderImage(ArrayList<APLPaintProActionInfo> aplPaintProActionInfos);
    }

    APLPaintProRedoUndo() {
    }

    /**
     * Walks back from the cursor to find where composition can start. An entry with a
     * previousRenderImage is included as the start, since its snapshot covers earlier strokes. An
     * entry with a curRenderImage is excluded, and the run starts after it. Example: entry 3 has a
     * curRenderImage and the cursor is 5, so entries 4 and 5 are composed.
     */
    private APLPaintMask constructCurrentRenderImage() {
        int startIndex = curIndex;
        while (startIndex >= 0) {
            APLPaintProActionInfo curInfo = params.get(startIndex);
            if (curInfo.getPreviousRenderImage() != null) {
                break;
            } else if (curInfo.getCurRenderImage() != null) {
                startIndex++;
                break;
            } else {
                startIndex--;
            }
        }
        // Reached when no entry back to index 0 holds either image, or when the history is empty,
        // in which case the list below stays empty.
        if (startIndex < 0) {
            startIndex = 0;
        }

        ArrayList<APLPaintProActionInfo> infos = new ArrayList();
        while (startIndex <= curIndex) {
            infos.add(params.get(startIndex));
            startIndex++;
        }

        WeakReference<APLPaintProRedoUndoDelegate> weakReference = this.delegate;

        return weakReference != null ? weakReference.get().constructRenderImage(infos) : null;
    }

    public static APLPaintProRedoUndo createRedoUndo() {
        APLPaintProRedoUndo redoUndo = new APLPaintProRedoUndo();
        redoUndo.initRedoUndo();
        return redoUndo;
    }

    /**
     * Applies each eraser stroke after index, up to the cursor, onto that entry's stored render
     * image, so an older render reflects later erasing. With no such strokes, the stored image
     * itself is returned. Example: index 2, cursor 5, erasers at 3 and 5, so the masks of entries
     * 3 and 5 are erased from entry 2's image.
     */
    private APLPaintMask getPaintProRenderImage(APLPaintProActionInfo curInfo, int index) {
        ArrayList<APLPaintMask> masks = new ArrayList();
        int loopIndex = index + 1;
        while (loopIndex <= curIndex) {
            APLPaintProActionInfo nextInfo = params.get(loopIndex);
            if (nextInfo.getOpParam().getPenType() == APLAdjustPenType.APLAdjustPenType_Eraser) {
                masks.add(nextInfo.getMaskImage());
            }
            loopIndex++;
        }
        if (masks.size() > 0) {
            return APLPaintProRenderHelper.eraseRenderImage(curInfo.getCurRenderImage(), masks);
        }
        return curInfo.getCurRenderImage();
    }

    /**
     * Removes from the end backwards so that lower indices stay valid, and frees each entry's
     * bitmaps before dropping it.
     */
    private void removeObjectsInRange(int locationIndex, int length) {
        for (int index = (locationIndex + length) - 1; index >= locationIndex; index--) {
            this.params.get(index).recycleData();
            this.params.remove(index);
        }
    }

    public boolean canRedo() {
        return this.curIndex + 1 < this.params.size();
    }

    /**
     * Reset uses the same condition as undo: there must be entries after confirmIndex up to the
     * cursor.
     */
    public boolean canReset() {
        return canUndo();
    }

    public boolean canUndo() {
        return this.curIndex > this.confirmIndex;
    }

    /**
     * Returns to the committed point and discards everything after it, whereas reset keeps those
     * entries for redo. Example: confirmIndex 1 and size 5 give curIndex 1 and remove entries 2 to
     * 4 (start 2, length 3).
     */
    public void cancelPaintProInfos() {
        this.curIndex = this.confirmIndex;
        int paintInfoSize = this.params.size();
        if (((this.curIndex + 1) < paintInfoSize)) {
            removeObjectsInRange((this.curIndex + 1), ((paintInfoSize - this.curIndex) - 1));
        }

        updatePaintProParam();
    }

    public void confirmPaintProInfos() {
        this.confirmIndex = this.curIndex;
    }

    /**
     * Builds the list for the delegate. It holds one fresh entry for each entry up to the cursor
     * that has a render image, with later erasing applied. It then adds one more entry for the
     * strokes after the last such render, composed by constructCurrentRenderImage and numbered
     * with the current entry's mask index plus one. The returned entries share opParam and mask
     * objects with the history.
     */
    public ArrayList<APLPaintProActionInfo> getAllPaintProActionInfo() {
        ArrayList<APLPaintProActionInfo> paintInfo = new ArrayList();
        for (int i = 0; i <= this.curIndex; i++) {
            APLPaintProActionInfo curInfo = this.params.get(i);
            if (curInfo.getCurRenderImage() != null) {
                APLPaintProActionInfo actionInfo = APLPaintProActionInfo.createWith(curInfo.getOpParam(), curInfo.getMaskImage(), curInfo.getMaskIndex());
                actionInfo.setCurRenderImage(getPaintProRenderImage(curInfo, i));
                paintInfo.add(actionInfo);
            }
        }
        APLPaintMask currentRenderImage = constructCurrentRenderImage();
        if (currentRenderImage != null) {
            APLPaintProActionInfo lastPaintInfo = getCurrentPaintProInfo();
            if (!(lastPaintInfo == null || lastPaintInfo.getMaskImage() == null)) {
                Integer index = lastPaintInfo.getMaskIndex();
                APLPaintProActionInfo actionInfo = APLPaintProActionInfo.createWith(lastPaintInfo.getOpParam(), lastPaintInfo.getMaskImage(), index.intValue() + 1);
                actionInfo.setCurRenderImage(currentRenderImage);
                paintInfo.add(actionInfo);
            }
        }
        return paintInfo;
    }

    public APLPaintProActionInfo getCurrentPaintProInfo() {
        return (this.curIndex < 0 || this.curIndex >= this.params.size()) ? null : this.params.get(this.curIndex);
    }

    /**
     * An empty history has cursor and committed point both at -1, so canUndo and canRedo are
     * false.
     */
    void initRedoUndo() {
        this.params = new ArrayList();
        this.curIndex = -1;
        this.confirmIndex = -1;
        this.createRenderStep = 10;
    }

    /**
     * A null entry is ignored.
     */
    public void pushPaintProParamInfo(APLPaintProActionInfo paintProInfo) {
        if (paintProInfo != null) {
            APLPaintProActionInfo lastPaintProInfo = getCurrentPaintProInfo();
            // When the render type changes, the strokes since the last render are composed into
            // the previous entry's curRenderImage, which closes that run, and the new entry's mask
            // index restarts at 1.
            if (!(lastPaintProInfo == null || lastPaintProInfo.getOpParam().getRenderType() == paintProInfo.getOpParam().getRenderType())) {
                paintProInfo.resetMaskIndex();
                APLPaintMask currentRenderImage = constructCurrentRenderImage();
                if (currentRenderImage != null) {
                    lastPaintProInfo.setCurRenderImage(currentRenderImage);
                }
            }
            // The snapshot is built before the new entry is appended, so it covers the history
            // only up to the current cursor. Example with step 10: mask index 20 gets a snapshot,
            // 21 does not.
            if (paintProInfo.getMaskIndex().intValue() % this.createRenderStep == 0) {
                paintProInfo.setPreviousRenderImage(constructCurrentRenderImage());
            }
            // Pushing after an undo discards the redo tail: with size 6 and cursor 3, entries 4
            // and 5 are removed.
            int deletedCount = this.params.size();
            if (this.curIndex + 1 < deletedCount) {
                removeObjectsInRange(this.curIndex + 1, ((deletedCount - this.curIndex) - 1));
            }
            this.params.add(paintProInfo);
            this.curIndex++;
            updatePaintProParam();
        }
    }

    public void redo() {
        if (canRedo()) {
            this.curIndex++;
            updatePaintProParam();
        }
    }

    /**
     * Recycles the render images in the delegate list that no history entry owns, that is, the
     * freshly composed or erased ones; images stored in the history are kept. Ownership is tested
     * with List.contains.
     */
    public void releaseActionInfos(ArrayList<APLPaintProActionInfo> paintProActionInfos) {
        ArrayList<APLPaintMask> notReleaseActionInfos = new ArrayList();
        for (APLPaintProActionInfo paintInfo : this.params) {
            if (paintInfo.getCurRenderImage() != null) {
                notReleaseActionInfos.add(paintInfo.getCurRenderImage());
            }
        }
        for (APLPaintProActionInfo shouldRelease : paintProActionInfos) {
            if (!(shouldRelease.getCurRenderImage() == null || notReleaseActionInfos.contains(shouldRelease.getCurRenderImage()))) {
                shouldRelease.getCurRenderImage().recycleData();
            }
        }
    }

    /**
     * Frees every entry, including the redo tail; curIndex and confirmIndex are not reset here.
     */
    public void releaseRedoUndo() {
        for (int i = 0; i < this.params.size(); i++) {
            this.params.get(i).recycleData();
        }
        this.params.clear();
    }

    public void reset() {
        if (canReset()) {
            this.curIndex = this.confirmIndex;
            updatePaintProParam();
        }
    }

    public void setDelegate(APLPaintProRedoUndoDelegate paintProDelegate) {
        this.delegate = new WeakReference(paintProDelegate);
    }

    public void undo() {
        if (canUndo()) {
            this.curIndex--;
            updatePaintProParam();
        }
    }

    /**
     * The delegate must consume the list before releaseActionInfos recycles the temporary images
     * in it.
     */
    public void updatePaintProParam() {
        ArrayList<APLPaintProActionInfo> paintProActionInfos = getAllPaintProActionInfo();
        WeakReference<APLPaintProRedoUndoDelegate> weakReference = this.delegate;
        if (weakReference != null) {
            weakReference.get().updatePaintProWithRenderImage(paintProActionInfos);
        }
        if (paintProActionInfos.size() > 0) {
            releaseActionInfos(paintProActionInfos);
        }
    }
}
