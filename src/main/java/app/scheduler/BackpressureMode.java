/*
 * Names the strategies for handling values produced faster than they are consumed.
 */
package app.scheduler;

public enum BackpressureMode {
    MISSING,
    ERROR,
    BUFFER,
    DROP,
    LATEST
}
