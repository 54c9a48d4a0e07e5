package gpu.filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

public class ColorMatrixFilter extends GPUImageColorMatrixFilter {
    private float hue = 0f;
    private float saturation = 1f;
    private float contrast = 1f;

    /**
     * Starts as the identity. Each setter resets this array to the identity, multiplies in all
     * three transforms from the stored values, then passes it to setColorMatrix.
     */
    private final float[] matrix;

    {
        this.matrix = createIdentity();
    }

    private float[] createIdentity() {
        return new float[]{
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
        };
    }

    /**
     * Row i holds (1 - s) times that channel's weight (0.3, 0.59 or 0.11), plus s on the diagonal.
     * s = 1 gives the identity; s = 0 maps every channel to 0.3r + 0.59g + 0.11b.
     */
    private void applySaturation(float[] matrix, float s) {
        float[] m = new float[16];

        float irlum = (1 - s) * 0.3f;
        float iglum = (1 - s) * 0.59f;
        float iblum = (1 - s) * 0.11f;

        m[index(0, 0)] = irlum + s;
        m[index(0, 1)] = irlum + 0.0f;
        m[index(0, 2)] = irlum + 0.0f;
        m[index(0, 3)] = 0.0f;

        m[index(1, 0)] = iglum + 0.0f;
        m[index(1, 1)] = iglum + s;
        m[index(1, 2)] = iglum + 0.0f;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = iblum + 0.0f;
        m[index(2, 1)] = iblum + 0.0f;
        m[index(2, 2)] = iblum + s;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    /**
     * Treats (x, y, z, 1) as a row vector times the matrix. Row 3 acts as the offset, and column 3
     * is ignored.
     */
    private void transformVector(float[] matrix, float x, float y, float z, float[] out) {
        out[0] = matrix[index(0, 0)] * x + matrix[index(1, 0)] * y + matrix[index(2, 0)] * z + matrix[index(3, 0)];
        out[1] = matrix[index(0, 1)] * x + matrix[index(1, 1)] * y + matrix[index(2, 1)] * z + matrix[index(3, 1)];
        out[2] = matrix[index(0, 2)] * x + matrix[index(1, 2)] * y + matrix[index(2, 2)] * z + matrix[index(3, 2)];
    }

    // Rotates the matrix about the x axis.
// @param[in,out] matrix
// @param rad - sin(a)
// @param c - cos(a)
    private void rotateX(float[] matrix, float rad, float c) {
        float[] m = new float[16];

        m[index(0, 0)] = 1;
        m[index(0, 1)] = 0;
        m[index(0, 2)] = 0;
        m[index(0, 3)] = 0;

        m[index(1, 0)] = 0;
        m[index(1, 1)] = c;
        m[index(1, 2)] = rad;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = 0;
        m[index(2, 1)] = -rad;
        m[index(2, 2)] = c;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    // Rotates the matrix about the y axis.
// @param[in,out] matrix
// @param rad - sin(a)
// @param c - cos(a)
    private void rotateY(float[] matrix, float rad, float c) {
        float[] m = new float[16];

        m[index(0, 0)] = c;
        m[index(0, 1)] = 0;
        m[index(0, 2)] = -rad;
        m[index(0, 3)] = 0;

        m[index(1, 0)] = 0;
        m[index(1, 1)] = 1;
        m[index(1, 2)] = 0.0f;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = rad;
        m[index(2, 1)] = 0;
        m[index(2, 2)] = c;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    // Rotates the matrix about the z axis.
// @param[in,out] matrix
// @param rad - sin(a)
// @param c - cos(a)

    private void rotateZ(float[] matrix, float rad, float c) {
        float[] m = new float[16];

        m[index(0, 0)] = c;
        m[index(0, 1)] = rad;
        m[index(0, 2)] = 0;
        m[index(0, 3)] = 0;

        m[index(1, 0)] = -rad;
        m[index(1, 1)] = c;
        m[index(1, 2)] = 0.0f;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = 0;
        m[index(2, 1)] = 0;
        m[index(2, 2)] = 1.0f;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    // @param {Array} matrix - A matrix.
// @param {Number} x - Translation in x
// @param {Number} y - Translation in y
    private void translate(float[] matrix, float x, float y) {
        // Writes x and y into entries (0, 2) and (1, 2). Under transformVector this adds x times
        // the first input and y times the second to the third output, and the first two components
        // pass through.
        float[] m = new float[16];

        m[index(0, 0)] = 1;
        m[index(0, 1)] = 0;
        m[index(0, 2)] = x;
        m[index(0, 3)] = 0;

        m[index(1, 0)] = 0;
        m[index(1, 1)] = 1;
        m[index(1, 2)] = y;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = 0;
        m[index(2, 1)] = 0;
        m[index(2, 2)] = 1.0f;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    // @param {Array} matrix - A matrix.
// @param {Number} x - scale in x
// @param {Number} y - scale in y
// @param {Number} z - scale in z
    private void scale(float[] matrix, float x, float y, float z) {
        float[] m = new float[16];

        m[index(0, 0)] = x;
        m[index(0, 1)] = 0;
        m[index(0, 2)] = 0;
        m[index(0, 3)] = 0;

        m[index(1, 0)] = 0;
        m[index(1, 1)] = y;
        m[index(1, 2)] = 0.0f;
        m[index(1, 3)] = 0.0f;

        m[index(2, 0)] = 0.0f;
        m[index(2, 1)] = 0.0f;
        m[index(2, 2)] = z;
        m[index(2, 3)] = 0.0f;

        m[index(3, 0)] = 0.0f;
        m[index(3, 1)] = 0.0f;
        m[index(3, 2)] = 0.0f;
        m[index(3, 3)] = 1.0f;

        multiplyMatrices(m, matrix, matrix);
    }

    // Rotates the hue around the grey axis.
// @param {Array} matrix - A matrix.
// @param {Number} angle - Angle in degrees.
    private void applyHueRotation(float[] matrix, float angle) {
        // Angle 0 makes rotateZ the identity, and each later step inverts an earlier one in
        // reverse order, so the whole product is then the identity up to float error.
        float[] v = new float[3];
        float[] colorMatrix = createIdentity();

        // rotate about the x axis
        float xSin = 1.0F / (float) Math.sqrt(2.0);
        // 1/√2 ≈ 0.7071 is passed as both sine and cosine, a 45° turn.
        rotateX(colorMatrix, xSin, xSin);

        // rotate about the y axis
        float sqrt3 = (float) Math.sqrt(3.0);
        // Sine ≈ -0.5774 and cosine ≈ 0.8165; their squares, 1/3 and 2/3, sum to 1.
        float s = -1.0F / sqrt3;
        float c = (float) (Math.sqrt(2.0) / sqrt3);
        rotateY(colorMatrix, s, c);

        // determine shear of L vector
        transformVector(colorMatrix, 0.3F, 0.59F, 0.11F, v);
        // assuming L vector is [_,0,1], the shear is:
        float sx = v[0] / v[2];
        float sy = v[1] / v[2];
        // unshear L
        translate(colorMatrix, sx, sy);

        // rotate about Z
        double rad = angle * Math.PI / 180.0;
        // Degrees to radians: angle 90 gives sine 1 and cosine 0.
        rotateZ(colorMatrix, (float) Math.sin(rad), (float) Math.cos(rad));

        // reapply shear of L vector
        translate(colorMatrix, -sx, -sy);

        // undo rotation about the y axis
        rotateY(colorMatrix, -s, c);

        // undo rotation about the x axis
        rotateX(colorMatrix, -xSin, xSin);

        multiplyMatrices(colorMatrix, matrix, matrix);
    }

    /**
     * Computes out = matB × matA, with index(i, j) taken as (row, column). The product goes into a
     * scratch array first, so out may be the same array as either input, as every caller here
     * passes it.
     */
    private void multiplyMatrices(float[] matA, float[] matB, float[] out) {
        float[] destMat = new float[16];

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                destMat[index(i, j)] =
                        matB[index(i, 0)] * matA[index(0, j)]
                                + matB[index(i, 1)] * matA[index(1, j)]
                                + matB[index(i, 2)] * matA[index(2, j)]
                                + matB[index(i, 3)] * matA[index(3, j)];
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                out[index(i, j)] = destMat[index(i, j)];
            }
        }
    }


    public void setHue(float hue) {
        this.hue = hue;
        rebuildMatrix();
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        // Scales all three channels by the same factor: 1 leaves them as they are, 0.5 halves
        // them.
        rebuildMatrix();
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        rebuildMatrix();
    }

    private void rebuildMatrix() {
        System.arraycopy(createIdentity(), 0, matrix, 0, 16);
        applyHueRotation(matrix, hue);
        applySaturation(matrix, saturation);
        scale(matrix, contrast, contrast, contrast);
        setColorMatrix(matrix);
    }

    // Position of element (i, j) in the column-major 4x4 array.
    private int index(int i, int j) {
        return j * 4 + i;
    }
}
