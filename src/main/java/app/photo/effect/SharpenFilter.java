/*
 * A two-input filter that sharpens each pixel twice with the shared sharpen function, once with
 * the subject strength and once with the background strength, and blends the two by the mask's red
 * channel.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * {@link SimpleSharpenFilter} with one sharpness for the subject (where the mask, the second
 * texture, is white) and one for the background.
 */
public class SharpenFilter extends GPUImageTwoInputFilter {

    private final float[] values = new float[2];
    private int valuesLocation;
    /**
     * texel is declared inside SHARPEN rather than in this shader's own text, but it is looked up
     * and set the same way.
     */
    private int texelLocation;

    public SharpenFilter() {
        // Both sharpen calls sample only the first texture, so the mask just chooses between the
        // two results and never feeds the neighbour sums.
        super(" varying highp vec2 textureCoordinate;\n"
                + " varying highp vec2 textureCoordinate2;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform sampler2D inputImageTexture2;\n"
                + " uniform highp vec2 values;\n"
                + SimpleSharpenFilter.SHARPEN
                + " void main() {\n"
                + "     highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     lowp float mask = texture2D(inputImageTexture2, textureCoordinate2).r;\n"
                + "     highp vec3 subject = sharpen(inputImageTexture, textureCoordinate, color.rgb, values.x);\n"
                + "     highp vec3 background = sharpen(inputImageTexture, textureCoordinate, color.rgb, values.y);\n"
                + "     gl_FragColor = vec4(mix(background, subject, mask), color.a);\n"
                + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        valuesLocation = GLES20.glGetUniformLocation(getProgram(), "values");
        texelLocation = GLES20.glGetUniformLocation(getProgram(), "texel");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(valuesLocation, values);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One pixel step in texture units: an output 800 wide gives 0.00125, so sharpen reads the
        // immediate neighbours.
        setFloatVec2(texelLocation, new float[]{1f / width, 1f / height});
    }

    public void setSharpness(float v) { values[0] = v; }

    public void setBgSharpness(float v) { values[1] = v; }
}
