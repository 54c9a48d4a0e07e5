/*
 * A single-input GPU filter that replaces each pixel with a Gaussian-weighted average of its
 * neighbours, with the pixel's alpha scaling how wide the averaged square is. It follows the same
 * pattern as the bokeh filter. onInit finds the radius and imageSize uniforms, the setters store
 * and send values, and onInitialized sends the stored values again once the program exists.
 */
package blur;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GaussianBlurFilter extends GPUImageFilter {

    // 模糊半径
    private float radius = 0.0f;
    // 模糊半径的ID
    private int radiusLocation;

    // 图像尺寸
    private int sizeLocation;
    /**
     * The default size of 2 keeps the shader's 1 / min(width, height) finite if no size is ever
     * set.
     */
    private float imageWidth = 2.0f;
    private float imageHeight = 2.0f;

    public GaussianBlurFilter() {
        // Sigma is a third of the radius, and the kernel width is radius * alpha * 2 + 1. With
        // radius 2.4 and alpha 1, sigma is 0.8 and the kernel is 5.8. In steps of 1, x runs from
        // -2.9 to 2.1 and y from 2.9 down to -2.1, six values each, for 36 samples. Neighbours
        // with alpha 0 are left out of both sums so that transparent areas do not enter the
        // average, and dividing by sumWeight normalises the weights. The centre's alpha is kept,
        // and pixels with alpha 0 or radius 0 pass through unchanged.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                " varying lowp vec2 textureCoordinate;\n"
                        + " uniform sampler2D inputImageTexture;\n"
                        + " \n"
                        + " uniform mediump vec2 imageSize;\n"
                        + " uniform mediump float radius;\n"
                        + " \n"
                        + " const lowp float PI = 3.1415926;\n"
                        + "\n"
                        + " // 计算权重\n"
                        + " lowp float getWeight(lowp float x, lowp float y, lowp float sigma) {\n"
                        + "     return (1.0 / (2.0 * PI * pow(sigma, 2.0))) * exp(-(x * x + y * y) / (2.0 * pow(sigma, 2.0)));\n"
                        + " }\n"
                        + "\n"
                        + " void main() {\n"
                        + "\n"
                        + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "    lowp float intensity = textureColor.a;\n"
                        + "\n"
                        + "    if (radius > 0.0 && intensity > 0.0) {\n"
                        + "\n"
                        + "        // 卷积核的平滑程度，sigma越大越不平滑，模糊效果越强\n"
                        + "        lowp float sigma = radius / 3.0;\n"
                        + "\n"
                        + "        // 卷积核大小\n"
                        + "        lowp float kernel = radius * intensity * 2.0 + 1.0;\n"
                        + "\n"
                        + "        mediump float scale = 1.0 / min(imageSize.x, imageSize.y);\n"
                        + "\n"
                        + "        lowp vec3 finalColor = vec3(0.0);\n"
                        + "        lowp float sumWeight = 0.0;\n"
                        + "\n"
                        + "        for (lowp float x = -kernel/2.0; x <= kernel/2.0; x+= 1.0) {\n"
                        + "            for (lowp float y = kernel/2.0; y >= -kernel/2.0; y-= 1.0) {\n"
                        + "\n"
                        + "                lowp float weight = getWeight(x, y, sigma);\n"
                        + "                mediump vec2 location = vec2(textureCoordinate.x + x * scale,\n"
                        + "                                          textureCoordinate.y + y * scale);\n"
                        + "                lowp vec4 rgba = texture2D(inputImageTexture, location);\n"
                        + "                if (rgba.a > 0.0) {\n"
                        + "                    finalColor += rgba.rgb * weight;\n"
                        + "                    sumWeight += weight;\n"
                        + "                }\n"
                        + "            }\n"
                        + "        }\n"
                        + "        gl_FragColor = vec4(finalColor / sumWeight, textureColor.a);\n"
                        + "        return;\n"
                        + "    }\n"
                        + "    gl_FragColor = textureColor;\n"
                        + "}");
    }


    @Override
    public void onInit() {
        super.onInit();
        // The uniforms are found by the names declared in the fragment shader, so the two must be
        // renamed together.
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        sizeLocation = GLES20.glGetUniformLocation(getProgram(), "imageSize");
    }

    /**
     * onInitialized() re-sends the stored radius and size, so values set before the uniforms were located
     * still reach the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(radius);
        setImageSize(imageWidth, imageHeight);
    }

    /**
     * The size is stored so that onInitialized() can send it again.
     */
    public void setImageSize(float width, float height) {
        this.imageWidth = width;
        this.imageHeight = height;

        float[] imageSize = new float[2];
        imageSize[0] = width;
        imageSize[1] = height;
        // The shader uses only the smaller side, taking one step of 1 / min(width, height) along
        // both axes.
        setFloatVec2(sizeLocation, imageSize);
    }

    public void setRadius(float r) {
        this.radius = r;
        // The shader derives sigma from this value, so the radius sets both the kernel width and
        // how fast the weights fall off.
        setFloat(radiusLocation, r);
    }
}
