package app.errors;

/**
 * Errors that no handler can recover from.
 */
public final class FatalErrors {
    private FatalErrors() {
    }

    /** Throws t on unchanged when it is a VirtualMachineError, ThreadDeath or LinkageError. */
    public static void rethrowIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
