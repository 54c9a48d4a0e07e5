package z1;

/** Holds the one LimitPolicy of the downloads. */
public class LimitHolder {
    private static final LimitHolder INSTANCE = new LimitHolder();

    public static LimitHolder get() {
        return INSTANCE;
    }
}
