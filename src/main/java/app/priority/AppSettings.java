/*
 * The counter belongs to each factory instance, so numbering starts at 1 for every factory.
 */
package app.priority;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes PriorityThreadPool's worker threads, named "priority-pool-1", "priority-pool-2", ... */
public class AppSettings implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet keeps the numbers distinct when threads are made concurrently.
        return new Thread(r, "priority-pool-" + count.incrementAndGet());
    }
}
