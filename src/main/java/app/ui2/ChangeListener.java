/*
 * Callback receiving the index whose value changed and that index's new value.
 */
package app.ui2;

public interface ChangeListener {
    void onChanged(int changedIndex, int newValue);
}
