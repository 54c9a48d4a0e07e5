/*
 * Logging hooks used by the pool; both methods discard their message.
 */
package app.priority;

public class TaskLog {
    public static void error(String  msg) {
    }

    public static void debug(String  msg) {
    }
}
