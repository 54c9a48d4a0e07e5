/*
 * Orders tasks for scheduling: a higher priority from their SpeedMonitor comes first, and among
 * equal priorities a larger sequence comes first.
 */
package download;

import c2.SpeedMonitor;

public class PriorityTask implements Comparable<PriorityTask> {
    private SpeedMonitor speedStats;
    private long sequence;

    /**
     * Sequence defaults to -1 until setSequence assigns one.
     */
    protected PriorityTask(SpeedMonitor speedStats) {
        this(speedStats, -1L);
    }

    @Override
    public int compareTo(PriorityTask another) {
        int myPriority = getStats().getPriority();
        int thatPriority = another.getStats().getPriority();

        long mySequence = getSequence();
        long thatSequence = another.getSequence();
        if (myPriority == thatPriority) {
            // Never returns 0; equal sequences give 1.
            return mySequence > thatSequence ? -1 : 1;
        } else {
            // High-priority value task have high-priority
            return thatPriority - myPriority;
        }
    }

    /**
     * Falls back to a SpeedMonitor(1, 256) when none was given.
     */
    public SpeedMonitor getStats() {
        if (this.speedStats == null) {
            this.speedStats = new SpeedMonitor(1, 256);
        }
        return this.speedStats;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    protected PriorityTask(SpeedMonitor speedStats, long sequence) {
        this.speedStats = speedStats;
        this.sequence = sequence;
    }

    public void initStats(int downWindow, int upWindow) {
        if (speedStats == null) {
            speedStats = new SpeedMonitor(downWindow, upWindow);
        } else {
            speedStats.setDownWindow(downWindow);
            speedStats.setUpWindow(upWindow);
        }
    }
}
