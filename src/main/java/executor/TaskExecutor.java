package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import app.priority.Priority;
import app.priority.PriorityThreadPool;

/**
 * The app's background threads: one PriorityThreadPool with a thread per processor. Tasks given
 * here run at NORMAL priority, in the order they were given.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final PriorityThreadPool pool =
            new PriorityThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.executeWithPriority(Priority.NORMAL, task);
    }

    public Future<?> submit(Runnable task) {
        FutureTask<Void> future = new FutureTask<>(task, null);
        execute(future);
        return future;
    }

    public ExecutorService getExecutor() {
        return pool;
    }
}
