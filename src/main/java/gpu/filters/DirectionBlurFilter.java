/*
 * Blurs along one direction by sampling 9 points on a line and averaging them. The offset uniform
 * is worked out in pixels over the output size, so it is set again after init and after every size
 * change.
 */
package gpu.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Motion blur: averages 9 samples along a line at the given angle (degrees), spread over power
 * pixels.
 */
public class DirectionBlurFilter extends GPUImageFilter {

    /**
     * Kept so the offset can be worked out again when the output size changes.
     */
    private float power;
    private final float angle;
    private int offsetLocation;

    public DirectionBlurFilter(float power, float angle) {
        super(NO_FILTER_VERTEX_SHADER,
                " varying highp vec2 textureCoordinate;\n"
                        + " uniform sampler2D inputImageTexture;\n"
                        + " uniform highp vec2 offset;\n"
                        + " void main() {\n"
                        + "     lowp vec4 sum = vec4(0.0);\n"
                        + "     for (int i = -4; i <= 4; i++) {\n"
                        + "         sum += texture2D(inputImageTexture, textureCoordinate + offset * float(i) / 4.0);\n"
                        + "     }\n"
                        + "     gl_FragColor = sum / 9.0;\n"
                        + " }");
        this.power = power;
        this.angle = angle;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location can only be read once the program has been linked.
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setPower(power);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setPower(power);
    }

    public void setPower(float power) {
        this.power = power;
        double rad = Math.toRadians(angle);
        // With no output size yet, 1 is used instead of 0 so the division stays finite.
        float w = Math.max(1, getOutputWidth());
        float h = Math.max(1, getOutputHeight());
        // Trace: angle 0, power 10, width 500 gives offset (0.02, 0); with i from -4 to 4 the
        // samples run from -10 to +10 pixels.
        setFloatVec2(offsetLocation, new float[]{(float) (Math.cos(rad) * power / w), (float) (Math.sin(rad) * power / h)});
    }
}
