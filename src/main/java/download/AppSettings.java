package download;

import java.util.concurrent.atomic.AtomicLong;

/** Hands out the sequence numbers that order download work of equal priority. */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();
    private final AtomicLong sequence = new AtomicLong();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public long nextSequence() {
        return sequence.incrementAndGet();
    }
}
