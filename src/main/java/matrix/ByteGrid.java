/*
 * Holds a width-by-height grid of bytes stored row-major as data[y][x], with flag cells written as
 * 0 or 1 and a text dump for inspection.
 */
package matrix;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ByteGrid {
    private final byte[][] data;
    private final int height;
    private final int width;

    public ByteGrid(int width, int height) {
        // Array.newInstance with (height, width) creates height rows of width bytes, all zero.
        this.data = (byte[][]) Array.newInstance(byte.class, height, width);
        this.width = width;
        this.height = height;
    }

    public void fill(byte b) {
        for (byte[] row : this.data) {
            Arrays.fill(row, b);
        }
    }

    /**
     * x picks the column and y the row; out-of-range indices throw ArrayIndexOutOfBoundsException.
     */
    public byte getCell(int x, int y) {
        return this.data[y][x];
    }

    /**
     * Returns the backing array itself, so writes through it change the grid.
     */
    public byte[][] getData() {
        return this.data;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setCell(int x, int y, int value) {
        this.data[y][x] = (byte) value;
    }

    public void setFlag(int x, int y, boolean value) {
        this.data[y][x] = value ? (byte) 1 : 0;
    }

    public String toString() {
        // Two characters per cell plus a newline per row: a 0 cell prints " 0", a 1 cell " 1" and
        // any other value two spaces, so row {0,1,5} becomes " 0 1  ".
        StringBuilder sb = new StringBuilder((this.width * 2 * this.height) + 2);
        for (int y = 0; y < this.height; y++) {
            byte[] row = this.data[y];
            for (int x = 0; x < this.width; x++) {
                byte b = row[x];
                if (b == 0) {
                    sb.append(" 0");
                } else if (b != 1) {
                    sb.append("  ");
                } else {
                    sb.append(" 1");
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
