package app.bitstream;

import com.google.zxing.common.BitArray;

final class ByteRangeWriter extends TempFiles {
    private final short start;
    private final short length;

    ByteRangeWriter(TempFiles previous, int start, int length) {
        super(previous);
        // Narrowed to short, so start and length must stay within 0..32767.
        this.start = (short) start;
        this.length = (short) length;
    }

    /**
     * Writes a subset of a byte array.
     */
    @Override
    public void write(final BitArray bitArray, final byte[] array) {
        for (int i = 0; i < this.length; i++) {
            // Length 40 writes 31,31 before byte 0 and 31,9 before byte 31; length 70 writes 31
            // then 39 in 16 bits.
            if (i == 0 || (i == 31 && this.length <= 62)) {
                //On the first byte, and again at index 31 when there are at most 62 bytes
                bitArray.appendBits(31, 5); //Write length beginning as 5 bits
                if (this.length > 62) {
                    bitArray.appendBits(this.length - 31, 16); //Write 5 + 16 bits length
                } else if (i == 0) {
                    bitArray.appendBits(Math.min(this.length, 31), 5); //Else write 5 bits length
                } else {
                    bitArray.appendBits(this.length - 31, 5);
                }
            }
            bitArray.appendBits(array[this.start + i], 8);
        }
    }

    @Override
    public String toString() {
        // The end is inclusive: start 5 and length 3 print <5::7>.
        return "<" + this.start + "::" + (this.start + this.length - 1) + '>';
    }
}
