package matrix;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ByteGrid {
    private final byte[][] data;
    private final int height;
    private final int width;

    /**
     * Arguments are width then height, but storage is row-major as data[y][x], so a 3x2 grid holds
     * two rows of three bytes.
     */
    public ByteGrid(int i, int i2) {
        this.data = (byte[][]) Array.newInstance(byte.class, i2, i);
        this.width = i;
        this.height = i2;
    }

    public void fill(byte b) {
        for (byte[] row : this.data) {
            Arrays.fill(row, b);
        }
    }

    public byte getCell(int i, int i2) {
        return this.data[i2][i];
    }

    /**
     * Returns the live array, so writes through it change the grid.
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

    public void setCell(int i, int i2, int i3) {
        this.data[i2][i] = (byte) i3;
    }

    public void setFlag(int i, int i2, boolean z) {
        this.data[i2][i] = z ? (byte) 1 : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder((this.width * 2 * this.height) + 2);
        for (int i = 0; i < this.height; i++) {
            byte[] bArr = this.data[i];
            for (int i2 = 0; i2 < this.width; i2++) {
                byte b = bArr[i2];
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
