/*
 * Forwards an error source and a throwable to ErrorDispatcher.report with no extra handling.
 */
package app.error;

public final class ErrorReporter {
    public static final void report(ErrorSource<?> errorSource, Throwable th) {
        ErrorDispatcher.report(errorSource, th);
    }
}
