package app.scheduler.threads;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.disposable.Disposable;
import app.disposable.helpers.EmptyDisposable;
import app.scheduler.Scheduler;

/**
 * A worker that runs its tasks, in turn, on a thread of its own.
 */
public class ThreadWorker extends Scheduler.Worker {
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private volatile boolean disposed;

    public ThreadWorker() {
        // Tasks still waiting for their time are dropped when the worker stops.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    @Override
    public Disposable scheduleDelayed(Runnable runnable, long delay, TimeUnit unit) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        Future<?> future = delay <= 0 ? executor.submit(runnable) : executor.schedule(runnable, delay, unit);
        return new Disposable() {
            @Override
            public void dispose() {
                future.cancel(true);
            }

            @Override
            public boolean isDisposed() {
                return future.isDone();
            }
        };
    }

    /** Stops the thread, interrupting the task that runs. */
    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    /** Stops the thread once the task that runs ends: for a task that disposes its own worker. */
    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
