/*
 * Checks that a one-thread PriorityThreadPool runs waiting tasks by priority level, then in the
 * order they were submitted. A first task holds the only worker on a latch, so all four later
 * tasks are queued before any of them runs. Releasing the latch lets the queue drain, and the
 * names each task records give the order.
 */
package app.priority;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Queued tasks run by priority level, and equal levels in the order they were given. */
public class PriorityThreadPoolTest {

    @Test
    public void higherPriorityFirstThenSubmissionOrder() throws Exception {
        PriorityThreadPool pool = new PriorityThreadPool(1);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(4);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        pool.executeWithPriority(Priority.NORMAL, () -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        for (String[] task : new String[][]{{"LOW", "low"}, {"NORMAL", "normal1"}, {"HIGH", "high"}, {"NORMAL", "normal2"}}) {
            pool.executeWithPriority(Priority.valueOf(task[0]), () -> {
                order.add(task[1]);
                done.countDown();
            });
        }
        gate.countDown();
        // Waits at most 5 s, so a stuck pool fails the order check with a partial list instead of
        // hanging.
        done.await(5, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals(Arrays.asList("high", "normal1", "normal2", "low"), order);
    }
}
