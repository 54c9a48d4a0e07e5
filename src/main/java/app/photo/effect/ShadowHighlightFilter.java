/*
 * A two-input filter that applies SimpleToneFilter's tone function twice per pixel, once with
 * subject settings and once with background settings, and mixes them by the mask's red channel;
 * all four settings travel in one vec4 uniform.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * {@link SimpleToneFilter}'s highlights and shadows with one pair of values for the subject (where
 * the mask, the second texture, is white) and one for the background.
 */
public class ShadowHighlightFilter extends GPUImageTwoInputFilter {

    /**
     * x and y hold the subject highlights and shadows, z and w the background pair, matching the
     * order in which tone takes them in main.
     */
    private final float[] values = new float[4];
    private int valuesLocation;

    public ShadowHighlightFilter() {
        super(" varying highp vec2 textureCoordinate;\n"
                + " varying highp vec2 textureCoordinate2;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform sampler2D inputImageTexture2;\n"
                + " uniform highp vec4 values;\n"
                + SimpleToneFilter.TONE
                + " void main() {\n"
                + "     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).r;\n"
                + "     gl_FragColor = vec4(mix(tone(color.rgb, values.z, values.w), tone(color.rgb, values.x, values.y), mask), color.a);\n"
                + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        valuesLocation = GLES20.glGetUniformLocation(getProgram(), "values");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The vec4 is sent only at initialisation, so setter calls before that decide what the
        // shader starts with.
        setFloatVec4(valuesLocation, values);
    }

    public void setHighlights(float v) { values[0] = v; }

    public void setShadows(float v) { values[1] = v; }

    public void setBgHighlights(float v) { values[2] = v; }

    public void setBgShadows(float v) { values[3] = v; }
}
