package tasks;

/** Told when every file of a download group is complete. */
public interface TaskListener {
    void onFinished();
}
