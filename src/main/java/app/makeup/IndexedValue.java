/*
 * Immutable pair of an int index and a text string.
 */
package app.makeup;

public class IndexedValue {
    private final String text;
    private final int index;

    public IndexedValue(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }
}
