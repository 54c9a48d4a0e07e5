/*
 * A GPU two-input filter that gives the first texture a bokeh look by averaging each pixel's
 * neighbourhood through a shape mask taken from the second texture. setRadius and setImageSize
 * store their values and pass them to the shader. onInit looks up the uniform locations by name,
 * and onInitialized sends the stored values again. BlurTemplateManager supplies the shape bitmap
 * through setBitmap before drawing.
 */
package blur;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class BokehFilter extends GPUImageTwoInputFilter {

    // 模糊半径
    private float radius = 0.0f;
    // 模糊半径的ID
    private int radiusLocation;

    // 图像尺寸
    private int sizeLocation;
    /**
     * The default size of 2 keeps the shader's 1 / imageSize finite if a draw happens before
     * setImageSize is called.
     */
    private float imageWidth = 2.0f;
    private float imageHeight = 2.0f;

    public BokehFilter() {
        // The input's alpha sets each pixel's strength. Alpha 0 passes the pixel through, and
        // lower alpha shrinks the sampled square, since diameter = radius * alpha * 2 + 1. With
        // radius 16 and alpha 1, the diameter is 33 and the step is max(1, 33 / 31) ≈ 1.06, so
        // about 31 samples run per axis. Only samples whose shape texel has red above 0.9, and
        // whose input is not near-black, are counted. Taking the fifth power before averaging and
        // the fifth root after lets bright points dominate. If nothing was counted, the original
        // pixel is kept.
        super(
                " varying lowp vec2 textureCoordinate;\n"
                        + " varying lowp vec2 textureCoordinate2;\n"
                        + " \n"
                        + " uniform sampler2D inputImageTexture;\n"
                        + " uniform sampler2D inputImageTexture2;\n"
                        + " \n"
                        + " uniform mediump vec2 imageSize;\n"
                        + " uniform mediump float radius;\n"
                        + " \n"
                        + " void main() {\n"
                        + "    \n"
                        + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "    lowp float intensity = textureColor.a;\n"
                        + "\n"
                        + "    if (radius > 0.0 && intensity > 0.0) {\n"
                        + "        \n"
                        + "        // 最大直径\n"
                        + "        const lowp int maxDiameter = 31;\n"
                        + "\n"
                        + "        // 值越大，bokeh形状越亮\n"
                        + "        const lowp float gamma = 5.0;\n"
                        + "        // 比例\n"
                        + "        mediump float scaleX = 1.0 / imageSize.x;\n"
                        + "        mediump float scaleY = 1.0 / imageSize.y;\n"
                        + "        \n"
                        + "        // 计算直径\n"
                        + "        mediump float diameter = radius * intensity * 2.0 + 1.0;\n"
                        + "        // 越小越精细，越大速度越快\n"
                        + "        mediump float step = max(1.0, diameter / float(maxDiameter));\n"
                        + "        \n"
                        + "        // 累加rbg\n"
                        + "        lowp vec3 rgb = vec3(0.0);\n"
                        + "        // 个数，用于求平均\n"
                        + "        lowp float tot = 0.0;\n"
                        + "        \n"
                        + "        for(mediump float y = 0.0; y < diameter; y+= step) {\n"
                        + "            for(mediump float x = 0.0; x < diameter; x+= step) {\n"
                        + "                \n"
                        + "                // 计算坐标，获取shapeImage对应坐标rgb\n"
                        + "                lowp vec2 location2 = vec2((x + 0.5) / diameter,\n"
                        + "                                           (y + 0.5) / diameter);\n"
                        + "                lowp vec3 src2 = texture2D(inputImageTexture2, location2).rgb;\n"
                        + "                \n"
                        + "                // shapeImage是灰度图，rgb值相等\n"
                        + "                // 坐标在图形内，才累加rgb\n"
                        + "                if (src2.r > 0.9) {\n"
                        + "                    \n"
                        + "                    // 计算坐标，获取背景图对应坐标rgb\n"
                        + "                    mediump vec2 location = vec2(textureCoordinate.x + (x - diameter/2.0) * scaleX,\n"
                        + "                                              textureCoordinate.y + (diameter/2.0 - y) * scaleY);\n"
                        + "                    lowp vec3 src = texture2D(inputImageTexture, location).rgb;\n"
                        + "                    \n"
                        + "                    // 判断scr不是黑色\n"
                        + "                    lowp float sum = src.r + src.g + src.b;\n"
                        + "                    if (sum > 0.01) {\n"
                        + "                        // 累加\n"
                        + "                        rgb += pow(src * src2, vec3(gamma));\n"
                        + "                        tot += 1.0;\n"
                        + "                    }\n"
                        + "                }\n"
                        + "            }\n"
                        + "        }\n"
                        + "        if (tot > 0.0) {\n"
                        + "            gl_FragColor = vec4(pow(rgb / tot, vec3(1.0 / gamma)), 1.0);\n"
                        + "            return;\n"
                        + "        }\n"
                        + "    }\n"
                        + "    gl_FragColor = textureColor;\n"
                        + "}");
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
        // Width and height are in pixels; the shader turns them into texture-coordinate steps as 1
        // / width and 1 / height.
        setFloatVec2(sizeLocation, imageSize);
    }

    public void setRadius(float r) {
        this.radius = r;
        // The radius is in image pixels; the shader doubles it and scales it by each pixel's alpha
        // to get the width of the sampled square.
        setFloat(radiusLocation, r);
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
}
