package c2;

/** Scheduling settings of a download task or thread: priority and the two window sizes. */
public class SpeedMonitor {
    private int downWindow;
    private int upWindow;

    public SpeedMonitor(int downWindow, int upWindow) {
        this.downWindow = downWindow;
        this.upWindow = upWindow;
    }

    /** Tasks with more threads run first. */
    public int getPriority() {
        return downWindow;
    }

    public void setDownWindow(int downWindow) {
        this.downWindow = downWindow;
    }

    public void setUpWindow(int upWindow) {
        this.upWindow = upWindow;
    }
}
