package tasks;

/** A step of a download mission, run again each time one of its files completes. */
public abstract class BaseTask implements Runnable {
    @Override
    public void run() {
    }
}
