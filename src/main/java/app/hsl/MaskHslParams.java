/*
 * Applies two independent per-colour HSL adjustments to every pixel and blends them by the mask's
 * red channel. A mask value of 1 gives the MaskRange result, 0 gives the MaskCombinedRange result,
 * and values in between mix the two. All six uniform arrays live in one Java table. Setters write
 * one column across three rows and resend those rows once the program is linked.
 */
package app.hsl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * The per-colour HSL filter of {@link HslParams} with two sets of ranges: the MaskRange set where
 * the mask (second texture, white = subject) is set, the MaskCombinedRange set elsewhere.
 */
public class MaskHslParams extends GPUImageTwoInputFilter {

    /**
     * Rows 0 to 2 hold hue, saturation and lightness of the masked set, and rows 3 to 5 those of
     * the other set, in the order of the names in onInitialized. The columns are the eight ranges
     * of HslParams.CENTERS.
     */
    private final float[][] ranges = new float[6][8];
    /**
     * Uniform location of each row, filled in onInitialized.
     */
    private final int[] locations = new int[6];

    public MaskHslParams() {
        super(" varying highp vec2 textureCoordinate;\n"
                + " varying highp vec2 textureCoordinate2;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform sampler2D inputImageTexture2;\n"
                + " uniform highp float hue[8];\n"
                + " uniform highp float sat[8];\n"
                + " uniform highp float light[8];\n"
                + " uniform highp float bgHue[8];\n"
                + " uniform highp float bgSat[8];\n"
                + " uniform highp float bgLight[8];\n"
                + HslParams.FUNCTIONS
                + " void main() {\n"
                + "     lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).r;\n"
                + "     highp vec3 subject = adjustHsl(color.rgb, hue, sat, light);\n"
                + "     highp vec3 background = adjustHsl(color.rgb, bgHue, bgSat, bgLight);\n"
                + "     gl_FragColor = vec4(mix(background, subject, mask), color.a);\n"
                + " }");
        // Saturation and lightness rows start at 1 and hue rows stay 0, so both sets begin
        // unchanged.
        for (int i = 0; i < 8; i++) {
            ranges[1][i] = ranges[2][i] = ranges[4][i] = ranges[5][i] = 1f;
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        int program = getProgram();
        // Must match the row layout of ranges, since row i is bound to names[i].
        String[] names = {"hue", "sat", "light", "bgHue", "bgSat", "bgLight"};
        setFloatArray(GLES20.glGetUniformLocation(program, "centers"), HslParams.CENTERS);
        for (int i = 0; i < names.length; i++) {
            locations[i] = GLES20.glGetUniformLocation(program, names[i]);
            setFloatArray(locations[i], ranges[i]);
        }
    }

    /**
     * The mask becomes the filter's second input texture.
     */
    public void setMaskImage(Bitmap mask) {
        setBitmap(mask);
    }

    /**
     * set is a base row, 0 or 3. For example, setMaskCombinedRange2(0.1f, 1.2f, 0.9f) writes
     * ranges[3][2] = 0.1, ranges[4][2] = 1.2 and ranges[5][2] = 0.9, then resends rows 3 to 5 if
     * the program is ready.
     */
    private void setRange(int set, int index, float h, float s, float l) {
        ranges[set][index] = h;
        ranges[set + 1][index] = s;
        ranges[set + 2][index] = l;
        if (isInitialized()) {
            for (int i = set; i < set + 3; i++) {
                setFloatArray(locations[i], ranges[i]);
            }
        }
    }

    /**
     * Ranges of the masked area write rows 0 to 2 of the table.
     */
    public void setMaskRange0(float h, float s, float l) {
        setRange(0, 0, h, s, l);
    }

    public void setMaskRange1(float h, float s, float l) {
        setRange(0, 1, h, s, l);
    }

    public void setMaskRange2(float h, float s, float l) {
        setRange(0, 2, h, s, l);
    }

    public void setMaskRange3(float h, float s, float l) {
        setRange(0, 3, h, s, l);
    }

    public void setMaskRange4(float h, float s, float l) {
        setRange(0, 4, h, s, l);
    }

    public void setMaskRange5(float h, float s, float l) {
        setRange(0, 5, h, s, l);
    }

    public void setMaskRange6(float h, float s, float l) {
        setRange(0, 6, h, s, l);
    }

    public void setMaskRange7(float h, float s, float l) {
        setRange(0, 7, h, s, l);
    }

    /**
     * Ranges of the unmasked area write rows 3 to 5 of the table.
     */
    public void setMaskCombinedRange0(float h, float s, float l) {
        setRange(3, 0, h, s, l);
    }

    public void setMaskCombinedRange1(float h, float s, float l) {
        setRange(3, 1, h, s, l);
    }

    public void setMaskCombinedRange2(float h, float s, float l) {
        setRange(3, 2, h, s, l);
    }

    public void setMaskCombinedRange3(float h, float s, float l) {
        setRange(3, 3, h, s, l);
    }

    public void setMaskCombinedRange4(float h, float s, float l) {
        setRange(3, 4, h, s, l);
    }

    public void setMaskCombinedRange5(float h, float s, float l) {
        setRange(3, 5, h, s, l);
    }

    public void setMaskCombinedRange6(float h, float s, float l) {
        setRange(3, 6, h, s, l);
    }

    public void setMaskCombinedRange7(float h, float s, float l) {
        setRange(3, 7, h, s, l);
    }
}
