/*
 * Mutable pair of a byte type tag and an untyped value.
 */
package app.makeup;

public class TypedPayload {
    public byte type;
    public Object value;

    public TypedPayload(byte type, Object value) {
        this.type = type;
        this.value = value;
    }
}
