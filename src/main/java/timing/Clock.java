package timing;

/** Time source of the request metrics, in microseconds. */
public class Clock {
    public long now() {
        return System.nanoTime() / 1000;
    }
}
