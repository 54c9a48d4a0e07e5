package app.bitstream;

import com.google.zxing.common.BitArray;

/**
 * One piece of an encoded bit stream, linked to the piece before it; write appends its bits.
 */
abstract class TempFiles {
    private final TempFiles previous;

    TempFiles(TempFiles previous) {
        this.previous = previous;
    }

    abstract void write(BitArray bitArray, byte[] array);
}
