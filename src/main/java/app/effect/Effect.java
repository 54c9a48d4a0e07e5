package app.effect;

import android.graphics.Matrix;

import app.frames.FrameSequence;

/**
 * One sticker effect of a video project: where it sits on the frame (its matrix) and the frames
 * it plays (its source).
 */
public class Effect {
    private final Matrix matrix = new Matrix();
    private FrameSequence source;

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public FrameSequence getSource() {
        return source;
    }

    public void setSource(FrameSequence source) {
        this.source = source;
    }

    /** Takes over the other effect's values; the matrix stays this effect's own. */
    public void copyFrom(Effect effect) {
        matrix.set(effect.matrix);
        source = effect.source;
    }

    public void release() {
        matrix.reset();
    }
}
