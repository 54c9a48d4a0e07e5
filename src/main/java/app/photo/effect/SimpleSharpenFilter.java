/*
 * A one-input filter built around SHARPEN, which the masked SharpenFilter also pastes into its
 * shader. Sharpness is sent at initialisation, and the neighbour step whenever the output size
 * changes.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Sharpness -100..100: adds (or, below 0, takes away) the difference between a pixel and its four
 * neighbours.
 */
public class SimpleSharpenFilter extends GPUImageFilter {

    /**
     * Worked example: with sharpness 50, a centre of 0.6 and four neighbours of 0.4 each, around
     * is 1.6 and 4·0.6 − 1.6 = 0.8, so the result is 0.6 + 0.5·0.8 = 1.0. On a flat area 4c equals
     * around, so nothing changes. Results are clamped to 0..1.
     */
    static final String SHARPEN = ""
            + " uniform highp vec2 texel;\n"
            + " highp vec3 sharpen(sampler2D image, highp vec2 at, highp vec3 c, highp float sharpness) {\n"
            + "     highp vec3 around = texture2D(image, at + vec2(texel.x, 0.0)).rgb + texture2D(image, at - vec2(texel.x, 0.0)).rgb\n"
            + "             + texture2D(image, at + vec2(0.0, texel.y)).rgb + texture2D(image, at - vec2(0.0, texel.y)).rgb;\n"
            + "     return clamp(c + sharpness / 100.0 * (4.0 * c - around), 0.0, 1.0);\n"
            + " }\n";

    private float sharpness;
    private int sharpnessLocation;
    private int texelLocation;

    public SimpleSharpenFilter() {
        super(NO_FILTER_VERTEX_SHADER, " varying highp vec2 textureCoordinate;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform highp float sharpness;\n"
                + SHARPEN
                + " void main() {\n"
                + "     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     gl_FragColor = vec4(sharpen(inputImageTexture, textureCoordinate, color.rgb, sharpness), color.a);\n"
                + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        texelLocation = GLES20.glGetUniformLocation(getProgram(), "texel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Only the value stored before initialisation reaches the uniform here.
        setFloat(sharpnessLocation, sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // texel must follow the output size, or the four samples land farther or nearer than one
        // pixel away.
        setFloatVec2(texelLocation, new float[]{1f / width, 1f / height});
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
