/*
 * Wraps a Runnable with a level and a pool-assigned sequence for queue ordering; run skips a null
 * wrapped task.
 */
package app.priority;

public class PriorityTask implements Runnable {
    public long sequence;
    Runnable task;
    public int priority;

    public PriorityTask(Runnable task, Priority priority) {
        this.task = task;
        this.priority = priority.level;
    }

    @Override
    public void run() {
        Runnable task = this.task;
        if (task != null) {
            task.run();
        }
    }


}
