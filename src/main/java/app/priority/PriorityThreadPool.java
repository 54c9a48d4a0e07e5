/*
 * Fixed-size executor whose queue orders PriorityTask entries by level, then by sequence. execute
 * stamps each PriorityTask with the next sequence before queuing, and executeWithPriority wraps
 * plain runnables first. afterExecute logs failures, including ones captured inside Future tasks,
 * and rejected tasks are only logged.
 */
package app.priority;

import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor {


    /**
     * PriorityBlockingQueue takes the smallest element first, so HIGH (0) precedes LOW (2). Equal
     * levels compare sequences: MIN_VALUE against MIN_VALUE+1 gives -1, so the earlier task leads.
     * Any other Runnable type compares as equal.
     */
    private static final Comparator<Runnable> comparator = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            if (r1 instanceof PriorityTask && r2 instanceof PriorityTask) {
                PriorityTask priorityTask1 = (PriorityTask) r1;
                PriorityTask priorityTask2 = (PriorityTask) r2;
                int res = priorityTask1.priority - priorityTask2.priority;
                if (res == 0) {
                    res = (int) (priorityTask1.sequence - priorityTask2.sequence);
                }
                return res;
            } else {
                return 0;
            }
        }
    };
    /**
     * Shared by all submitting threads; getAndIncrement gives each PriorityTask a distinct,
     * increasing number, starting at Long.MIN_VALUE.
     */
    private AtomicLong nextSequence = new AtomicLong(Long.MIN_VALUE);


    /**
     * Core and maximum sizes both equal threadCount, so the pool stays that size; AppSettings
     * fills the thread factory slot.
     */
    public PriorityThreadPool(int threadCount) {
        // 被拒绝的任务只记录日志，不使用默认的thread-factory
        super(threadCount, threadCount, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<>(threadCount,
                comparator), new AppSettings(), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                TaskLog.error("thread " + r.getClass().getName() + " was rejected cause too may thread loaded");
            }
        });
    }

    public void executeWithPriority(Priority priority, Runnable runnable) {
        // A PriorityTask keeps its own level, and the priority argument then goes unused.
        if (runnable instanceof PriorityTask) {
            execute(runnable);
        } else {
            execute(new PriorityTask(runnable, priority));
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // A Future stores its task's exception instead of throwing it; get() rethrows it wrapped,
        // so the cause can be logged.
        if (t == null && r instanceof Future<?>) {
            try {
                ((Future<?>) r).get();
            } catch (CancellationException ce) {
                t = ce;
            } catch (ExecutionException ee) {
                t = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }
        if (t != null) {
            TaskLog.error("Running task appeared exception! Thread [" + Thread.currentThread().getName() + "]," +
                    " because [" + t.getMessage() + "]\n");
        }
    }


    @Override
    public void execute(Runnable command) {
        // Set before super.execute, because the queue orders the task as soon as it is offered.
        if (command instanceof PriorityTask) {
            ((PriorityTask) command).sequence = nextSequence.getAndIncrement();
        }
        super.execute(command);
        TaskLog.debug(String.format(Locale.getDefault(), "ActiveCount:%d,TaskCount:%d", getActiveCount(), getTaskCount()));
    }
}
