package app.effect;

import android.graphics.Matrix;

/**
 * One sticker effect of a video project: where it sits on the frame (its matrix).
 */
public class Effect {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /** Takes over the other effect's values; the matrix stays this effect's own. */
    public void copyFrom(Effect effect) {
        matrix.set(effect.matrix);
    }

    public void release() {
        matrix.reset();
    }
}
