/*
 * Pairs a value of any type with an int index.
 */
package app.edit;

public class TaggedValue<T> {

    public int index;
    public T value;

    public TaggedValue(T value, int index) {
        this.index = index;
        this.value = value;
    }
}
