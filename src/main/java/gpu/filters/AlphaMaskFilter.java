package gpu.filters;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Keeps the input where the grey mask (second texture) is white and clears it where it is black,
 * so later nodes only touch the segmented subject.
 */
public class AlphaMaskFilter extends GPUImageTwoInputFilter {

    public AlphaMaskFilter() {
        super(" varying highp vec2 textureCoordinate;\n"
                + " varying highp vec2 textureCoordinate2;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " uniform sampler2D inputImageTexture2;\n"
                + " void main() {\n"
                + "     lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     lowp vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "     gl_FragColor = color * mask.r;\n"
                + " }");
    }

    public void setMaskBitmap(Bitmap mask) {
        setBitmap(mask);
    }
}
