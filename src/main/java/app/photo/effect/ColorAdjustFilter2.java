/*
 * A two-input GPUImage filter that runs every pixel through the same eight-step colour adjustment
 * twice, once with the subject values and once with the background values, then blends the two
 * results by the mask's red channel. Setters only write into two float arrays. onInit looks up the
 * matching uniforms once the program is built, and onInitialized sends both arrays to them.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * The eight adjustments of {@link ColorAdjustFilter}, in the same order and scale, with one set of
 * values for the subject (where the mask, the second texture, is white) and one for the
 * background.
 */
public class ColorAdjustFilter2 extends GPUImageTwoInputFilter {

    /**
     * The GLSL adjust function pasted into the fragment shader below, where p holds the eight
     * settings in setter order. Worked numbers: brightness 100 adds 0.25 to each channel, exposure
     * 200 doubles it, and contrast 100 stretches around 0.5 by 1.5, so 0.8 becomes 0.95.
     * Saturation -100 gives pure luminance grey. Tint moves the YIQ Q component, clamped to
     * ±0.5226. Temperature blends towards the warm overlay by 0.006 per negative unit or 0.0027
     * per positive unit. Fade 250 returns flat 0.5 grey.
     */
    static final String ADJUST = ""
            + " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + " const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n"
            + " const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n"
            + " const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n"
            + " highp vec3 adjust(highp vec3 c, highp float p[8]) {\n"
            + "     c = (c + vec3(p[0] / 400.0)) * pow(2.0, p[1] / 200.0);\n"
            + "     c = (c - vec3(0.5)) * (1.0 + p[2] / 200.0) + vec3(0.5);\n"
            + "     highp float average = (c.r + c.g + c.b) / 3.0;\n"
            + "     highp float mx = max(c.r, max(c.g, c.b));\n"
            + "     c = mix(c, vec3(mx), (mx - average) * (-p[3] / 100.0 * 3.0));\n"
            + "     c = mix(vec3(dot(c, luminanceWeighting)), c, 1.0 + p[4] / 100.0);\n"
            + "     mediump vec3 yiq = RGBtoYIQ * c;\n"
            + "     yiq.b = clamp(yiq.b + p[6] / 100.0 * 0.5226 * 0.1, -0.5226, 0.5226);\n"
            + "     highp vec3 rgb = YIQtoRGB * yiq;\n"
            + "     highp vec3 warm = vec3(\n"
            + "         rgb.r < 0.5 ? 2.0 * rgb.r * warmFilter.r : 1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r),\n"
            + "         rgb.g < 0.5 ? 2.0 * rgb.g * warmFilter.g : 1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g),\n"
            + "         rgb.b < 0.5 ? 2.0 * rgb.b * warmFilter.b : 1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b));\n"
            + "     c = mix(rgb, warm, p[5] < 0.0 ? 0.006 * p[5] : 0.0027 * p[5]);\n"
            + "     return mix(c, vec3(0.5), p[7] / 250.0);\n"
            + " }\n";

    /** brightness, exposure, contrast, vibrance, saturation, temperature, tint, fade. */
    private final float[] values = new float[8];
    /**
     * Uses the same index order as values; all zeros leave the background nearly unchanged after
     * adjust.
     */
    private final float[] bgValues = new float[8];
    private int valuesLocation;
    private int bgValuesLocation;

    public ColorAdjustFilter2() {
        // A mask of 1 picks the subject result, 0 the background result and 0.5 an even blend;
        // alpha is copied from the photo untouched.
        super(" varying highp vec2 textureCoordinate;\n"
                + " varying highp vec2 textureCoordinate2;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform sampler2D inputImageTexture2;\n"
                + " uniform highp float values[8];\n"
                + " uniform highp float bgValues[8];\n"
                + ADJUST
                + " void main() {\n"
                + "     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).r;\n"
                + "     gl_FragColor = vec4(mix(adjust(color.rgb, bgValues), adjust(color.rgb, values), mask), color.a);\n"
                + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, which builds the program that getProgram returns.
        valuesLocation = GLES20.glGetUniformLocation(getProgram(), "values");
        bgValuesLocation = GLES20.glGetUniformLocation(getProgram(), "bgValues");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Both arrays are sent only here, so setter calls made before initialisation decide what
        // the shader first sees.
        setFloatArray(valuesLocation, values);
        setFloatArray(bgValuesLocation, bgValues);
    }

    /**
     * Each setter only stores its value at the index adjust reads for that step; the Bg setters
     * fill the same indices of bgValues.
     */
    public void setBrightness(float v) { values[0] = v; }

    public void setExposure(float v) { values[1] = v; }

    public void setContrast(float v) { values[2] = v; }

    public void setVibrance(float v) { values[3] = v; }

    public void setSaturation(float v) { values[4] = v; }

    public void setTemperature(float v) { values[5] = v; }

    public void setTint(float v) { values[6] = v; }

    public void setFade(float v) { values[7] = v; }

    public void setBgBrightness(float v) { bgValues[0] = v; }

    public void setBgExposure(float v) { bgValues[1] = v; }

    public void setBgContrast(float v) { bgValues[2] = v; }

    public void setBgVibrance(float v) { bgValues[3] = v; }

    public void setBgSaturation(float v) { bgValues[4] = v; }

    public void setBgTemperature(float v) { bgValues[5] = v; }

    public void setBgTint(float v) { bgValues[6] = v; }

    public void setBgFade(float v) { bgValues[7] = v; }
}
