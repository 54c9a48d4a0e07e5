/*
 * Appends a fixed value of a set bit width to a ZXing BitArray each time it is written.
 */
package app.bitstream;

import com.google.zxing.common.BitArray;

final class FixedBitsWriter extends TempFiles {
    private final short value;
    private final short bitCount;

    FixedBitsWriter(TempFiles previous, int value, int bitCount) {
        super(previous);
        this.value = (short) value;
        this.bitCount = (short) bitCount;
    }

    @Override
    void write(BitArray bitArray, byte[] array) {
        bitArray.appendBits(this.value, this.bitCount);
    }

    @Override
    public String toString() {
        // Setting bit bitCount adds a leading 1 so leading zeros survive, and substring(1) then
        // drops it: value 5 with bitCount 4 gives "10101", shown as "<0101>".
        String bits = Integer.toBinaryString(value & ((1 << bitCount) - 1) | (1 << bitCount) | (1 << this.bitCount));
        return '<' + bits.substring(1) + '>';
    }
}
