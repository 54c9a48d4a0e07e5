package app.errors.util;

/**
 * Turns any throwable into something a Runnable may throw.
 */
public final class ExceptionWrapper {
    private ExceptionWrapper() {
    }

    /**
     * An Error is thrown as it is; a RuntimeException comes back unchanged, any other throwable
     * wrapped in one.
     */
    public static RuntimeException wrap(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t);
    }
}
