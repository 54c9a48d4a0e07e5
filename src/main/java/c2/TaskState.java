package c2;

/** Status of a download task: 1 new, 4 working, 6 threads waiting, 7 stopped, 8 downloading, 9 done, 11 error. */
public class TaskState {
    private volatile int status;

    public TaskState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
