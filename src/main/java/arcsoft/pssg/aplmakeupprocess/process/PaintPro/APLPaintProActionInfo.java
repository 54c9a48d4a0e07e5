/*
 * Represents one undo/redo entry for paint strokes: the operation parameters, the stroke mask and
 * its running index, plus optional render snapshots that APLPaintProRedoUndo attaches later.
 * createWith fills only the first three fields, and curRenderImage and previousRenderImage stay
 * null until their setters run. recycleData frees the bitmap of each of the three masks that is
 * set, so it must not be called while another holder still uses one of them.
 */
package arcsoft.pssg.aplmakeupprocess.process.PaintPro;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;

public class APLPaintProActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {
    private APLPaintMask curRenderImage;
    private APLPaintMask maskImage;
    /**
     * Counts strokes since the last render type change; resetMaskIndex sets it back to 1, and the
     * redo-undo manager stores a snapshot when it is a multiple of its step.
     */
    private Integer maskIndex;
    private APLPaintProOperationParam opParam;
    private APLPaintMask previousRenderImage;

    APLPaintProActionInfo() {
    }

    public static APLPaintProActionInfo createWith(APLPaintProOperationParam operationParam, APLPaintMask paintMask, Integer index) {
        APLPaintProActionInfo actionInfo = new APLPaintProActionInfo();
        actionInfo.opParam = operationParam;
        actionInfo.maskImage = paintMask;
        actionInfo.maskIndex = index;
        return actionInfo;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public APLPaintMask getCurRenderImage() {
        return curRenderImage;
    }

    public APLPaintMask getMaskImage() {
        return maskImage;
    }

    public Integer getMaskIndex() {
        return maskIndex;
    }

    public APLPaintProOperationParam getOpParam() {
        return opParam;
    }

    public APLPaintMask getPreviousRenderImage() {
        return previousRenderImage;
    }

    public void recycleData() {
        if (maskImage != null) {
            maskImage.recycleData();
        }

        if (previousRenderImage != null) {
            previousRenderImage.recycleData();
        }

        if (curRenderImage != null) {
            curRenderImage.recycleData();
        }
    }

    /**
     * Called when a new entry's render type differs from the previous one, which restarts the
     * count that decides snapshot timing.
     */
    public void resetMaskIndex() {
        maskIndex = 1;
    }

    public void setCurRenderImage(APLPaintMask paintRenderImage) {
        curRenderImage = paintRenderImage;
    }

    public void setPreviousRenderImage(APLPaintMask paintRenderImage) {
        previousRenderImage = paintRenderImage;
    }
}
