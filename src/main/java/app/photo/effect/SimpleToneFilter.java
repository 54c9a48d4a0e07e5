/*
 * A one-input GPUImage filter whose TONE function, also pasted into ShadowHighlightFilter, adds
 * one luminance-weighted lift equally to all three channels. The two strengths are stored by
 * setters and sent to their uniforms when the filter is initialised.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Highlights and shadows, each -100..100: shadows lift or sink the dark tones (weighted by
 * (1 - luminance)²), highlights the bright ones (weighted by luminance²).
 */
public class SimpleToneFilter extends GPUImageFilter {

    /**
     * Worked example: for a 0.2 grey with shadows 100 and highlights 0, l = 0.2 and lift =
     * 0.35·0.8·0.8 = 0.224, giving 0.424. Adding one lift to all channels keeps their differences,
     * except where the clamp to 0..1 cuts them.
     */
    static final String TONE = ""
            + " highp vec3 tone(highp vec3 c, highp float highlights, highp float shadows) {\n"
            + "     highp float l = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "     highp float lift = shadows / 100.0 * 0.35 * (1.0 - l) * (1.0 - l) + highlights / 100.0 * 0.35 * l * l;\n"
            + "     return clamp(c + vec3(lift), 0.0, 1.0);\n"
            + " }\n";

    private float highlights;
    private float shadows;
    private int highlightsLocation;
    private int shadowsLocation;

    public SimpleToneFilter() {
        super(NO_FILTER_VERTEX_SHADER, " varying highp vec2 textureCoordinate;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform highp float highlights;\n"
                + " uniform highp float shadows;\n"
                + TONE
                + " void main() {\n"
                + "     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     gl_FragColor = vec4(tone(color.rgb, highlights, shadows), color.a);\n"
                + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Values stored before initialisation are the ones sent here.
        setFloat(highlightsLocation, highlights);
        setFloat(shadowsLocation, shadows);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
