/*
 * Runs a GPUImage fragment shader that converts each pixel to HSL, blends the adjustments of the
 * hue ranges near it and converts back. The Java side keeps the per-range values in three arrays.
 * Setters write them and, once the GL program exists, resend the arrays, while onInitialized sends
 * whatever was set before that. FUNCTIONS is shared with the masked variant.
 */
package app.hsl;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Per-colour HSL filter. Eight hue ranges (red, orange, yellow, green, blue, cyan, purple,
 * magenta) each get a hue shift (a fraction of the colour wheel), a saturation scale and a
 * lightness scale. A pixel takes the ranges near its hue, weighted by closeness, and greys are
 * left alone.
 */
public class HslParams extends GPUImageFilter {

    /** Centre hue of each range, as a fraction of the wheel, in setRange0..7 order. */
    static final float[] CENTERS = {0f, 30f / 360f, 60f / 360f, 120f / 360f, 240f / 360f, 180f / 360f, 270f / 360f, 300f / 360f};

    /**
     * These are shader helpers shared with MaskHslParams. adjustHsl weights a range by 1 minus the
     * hue's distance round the wheel divided by 0.125, so a range reaches hues within 45 degrees
     * of its centre. A hue of 15 degrees gets weight 2/3 from red and from orange and none from
     * yellow, so it takes the average of their two adjustments. The lightness change is scaled by
     * saturation, so a grey (saturation 0) keeps both its lightness and its saturation.
     */
    static final String FUNCTIONS = ""
            + " uniform highp float centers[8];\n"
            + " highp vec3 rgb2hsl(highp vec3 c) {\n"
            + "     highp float mx = max(max(c.r, c.g), c.b);\n"
            + "     highp float mn = min(min(c.r, c.g), c.b);\n"
            + "     highp float l = (mx + mn) / 2.0;\n"
            + "     if (mx == mn) return vec3(0.0, 0.0, l);\n"
            + "     highp float d = mx - mn;\n"
            + "     highp float s = l > 0.5 ? d / (2.0 - mx - mn) : d / (mx + mn);\n"
            + "     highp float h;\n"
            + "     if (mx == c.r) h = (c.g - c.b) / d + (c.g < c.b ? 6.0 : 0.0);\n"
            + "     else if (mx == c.g) h = (c.b - c.r) / d + 2.0;\n"
            + "     else h = (c.r - c.g) / d + 4.0;\n"
            + "     return vec3(h / 6.0, s, l);\n"
            + " }\n"
            + " highp float hue2rgb(highp float p, highp float q, highp float t) {\n"
            + "     t = fract(t);\n"
            + "     if (t < 1.0 / 6.0) return p + (q - p) * 6.0 * t;\n"
            + "     if (t < 0.5) return q;\n"
            + "     if (t < 2.0 / 3.0) return p + (q - p) * (2.0 / 3.0 - t) * 6.0;\n"
            + "     return p;\n"
            + " }\n"
            + " highp vec3 hsl2rgb(highp vec3 hsl) {\n"
            + "     if (hsl.y == 0.0) return vec3(hsl.z);\n"
            + "     highp float q = hsl.z < 0.5 ? hsl.z * (1.0 + hsl.y) : hsl.z + hsl.y - hsl.z * hsl.y;\n"
            + "     highp float p = 2.0 * hsl.z - q;\n"
            + "     return vec3(hue2rgb(p, q, hsl.x + 1.0 / 3.0), hue2rgb(p, q, hsl.x), hue2rgb(p, q, hsl.x - 1.0 / 3.0));\n"
            + " }\n"
            + " highp vec3 adjustHsl(highp vec3 rgb, highp float hue[8], highp float sat[8], highp float light[8]) {\n"
            + "     highp vec3 hsl = rgb2hsl(rgb);\n"
            + "     highp float total = 0.0;\n"
            + "     highp vec3 delta = vec3(0.0);\n"
            + "     for (int i = 0; i < 8; i++) {\n"
            + "         highp float d = abs(hsl.x - centers[i]);\n"
            + "         highp float w = max(0.0, 1.0 - min(d, 1.0 - d) / 0.125);\n"
            + "         total += w;\n"
            + "         delta += w * vec3(hue[i], sat[i] - 1.0, light[i] - 1.0);\n"
            + "     }\n"
            + "     delta /= max(total, 0.0001);\n"
            + "     highp vec3 result = vec3(fract(hsl.x + delta.x), clamp(hsl.y * (1.0 + delta.y), 0.0, 1.0),\n"
            + "             clamp(hsl.z * (1.0 + delta.z * hsl.y), 0.0, 1.0));\n"
            + "     return hsl2rgb(result);\n"
            + " }\n";

    /**
     * Hue shift per range, where 0 means unchanged; the shader wraps the shifted hue with fract.
     */
    private final float[] hue = new float[8];
    /**
     * Saturation scales, where 1 means unchanged; with zero hue shifts and unit lightness the
     * filter starts as a pass-through.
     */
    private final float[] saturation = {1, 1, 1, 1, 1, 1, 1, 1};
    private final float[] lightness = {1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Uniform locations, valid only after the program has been linked in onInitialized.
     */
    private int hueLocation;
    private int saturationLocation;
    private int lightnessLocation;

    public HslParams() {
        super(NO_FILTER_VERTEX_SHADER, " varying highp vec2 textureCoordinate;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform highp float hue[8];\n"
                + " uniform highp float sat[8];\n"
                + " uniform highp float light[8];\n"
                + FUNCTIONS
                + " void main() {\n"
                + "     lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     gl_FragColor = vec4(adjustHsl(color.rgb, hue, sat, light), color.a);\n"
                + " }");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        int program = getProgram();
        // The centres are constant, so they are sent once here and never by setRange.
        setFloatArray(GLES20.glGetUniformLocation(program, "centers"), CENTERS);
        hueLocation = GLES20.glGetUniformLocation(program, "hue");
        saturationLocation = GLES20.glGetUniformLocation(program, "sat");
        lightnessLocation = GLES20.glGetUniformLocation(program, "light");
        // Sends values set before the program existed, since setRange skipped the upload then.
        setFloatArray(hueLocation, hue);
        setFloatArray(saturationLocation, saturation);
        setFloatArray(lightnessLocation, lightness);
    }

    /**
     * Stores one range's values and, if the program is ready, resends all three arrays whole,
     * because each uniform is an array of eight. The index must be 0 to 7 or the array write
     * throws.
     */
    private void setRange(int index, float h, float s, float l) {
        hue[index] = h;
        saturation[index] = s;
        lightness[index] = l;
        if (isInitialized()) {
            setFloatArray(hueLocation, hue);
            setFloatArray(saturationLocation, saturation);
            setFloatArray(lightnessLocation, lightness);
        }
    }

    /**
     * Red range, centred at hue 0; h is a fraction of the wheel, so 1/12 shifts the hue by 30
     * degrees.
     */
    public void setRange0(float h, float s, float l) {
        setRange(0, h, s, l);
    }

    public void setRange1(float h, float s, float l) {
        setRange(1, h, s, l);
    }

    public void setRange2(float h, float s, float l) {
        setRange(2, h, s, l);
    }

    public void setRange3(float h, float s, float l) {
        setRange(3, h, s, l);
    }

    /**
     * Blue range, centred at 240 degrees; this range and range 5 (cyan, 180) follow the CENTERS
     * order, not the order round the wheel.
     */
    public void setRange4(float h, float s, float l) {
        setRange(4, h, s, l);
    }

    public void setRange5(float h, float s, float l) {
        setRange(5, h, s, l);
    }

    public void setRange6(float h, float s, float l) {
        setRange(6, h, s, l);
    }

    public void setRange7(float h, float s, float l) {
        setRange(7, h, s, l);
    }
}
