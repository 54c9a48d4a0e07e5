package history;

/**
 * One step of the eraser's undo list: a brush mask file, and for an applied erase also the
 * result image file.
 */
public class HistoryItem {
    private final String maskPath;
    private final String resultPath;
    private final boolean result;

    public HistoryItem(String maskPath, String resultPath, boolean result) {
        this.maskPath = maskPath;
        this.resultPath = resultPath;
        this.result = result;
    }

    public HistoryItem(String maskPath, boolean result) {
        this(maskPath, null, result);
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getResultPath() {
        return resultPath;
    }

    public boolean isResult() {
        return result;
    }
}
