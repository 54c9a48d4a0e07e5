/*
 * Three task ranks; the pool's queue runs lower level numbers first.
 */
package app.priority;

public enum Priority {
    HIGH(0, "UI"),
    NORMAL(1, "background"),
    LOW(2, "run after others");
    int level;
    String label;

    Priority(int level, String labe) {
        this.level = level;
        this.label = labe;
    }
}
