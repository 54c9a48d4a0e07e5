package transfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of one file fetched by several threads, each over its own byte range. The first update
 * of a thread gives its range, the later ones how far it got.
 */
public class ProgressTracker {
    private final long total;
    private final Map<Integer, long[]> ranges = new HashMap<>();

    public ProgressTracker(long total, int threadCount) {
        this.total = total;
    }

    /** First call per thread: its range start..end; later calls: position reached, and end. */
    public synchronized void update(int index, long position, long end) {
        long[] range = ranges.get(index);
        if (range == null) {
            ranges.put(index, new long[]{position, position, end});
        } else {
            range[1] = position;
            range[2] = end;
        }
    }

    /** 0..100; 100 only once every thread has reached the end of its range. */
    public synchronized int getPercent() {
        if (total <= 0 || ranges.isEmpty()) return 0;
        long done = 0;
        boolean allDone = true;
        for (long[] range : ranges.values()) {
            done += range[1] - range[0];
            allDone &= range[1] >= range[2];
        }
        return allDone ? 100 : (int) Math.min(99, done * 100 / total);
    }
}
