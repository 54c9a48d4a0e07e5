/*
 * Draws one frame of a texture bound at the given target, such as the player's external texture,
 * with its own program and vertex buffer instead of the parent's full-screen quad. The vertex
 * shader widens the quad by the aspect ratio, then applies the model-view-projection matrix, and
 * maps texture coordinates through the SurfaceTexture's transform. init must run on the GL thread
 * before draw, because it links the program and fills the buffer.
 */
package filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the player's frame (an external texture) on a quad as wide as the view's aspect ratio,
 * through the model-view-projection matrix and the SurfaceTexture's transform.
 */
public class ExternalTextureDrawer extends NoOpFilter {
    private static final String VERTEX =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "uniform float uAspect;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * vec4(aPosition.x * uAspect, aPosition.yzw);\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /**
     * Four vertices of x, y, s, t for a triangle strip: bottom-left, bottom-right, top-left,
     * top-right, with texture (0,0) at the bottom-left.
     */
    private static final float[] QUAD = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};

    /**
     * The bind target used in draw, so the sampler matches the kind of texture the caller passes.
     */
    private final int textureTarget;
    private FloatBuffer quad;

    public ExternalTextureDrawer(int textureTarget) {
        super(VERTEX, FRAGMENT);
        this.textureTarget = textureTarget;
    }

    @Override
    public void init() {
        super.init();
        // GL reads vertex data from a direct buffer in native byte order: 16 floats of 4 bytes
        // each make 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    public void draw(int textureId, float[] mvpMatrix, float[] stMatrix, float aspectRatio) {
        GLES20.glUseProgram(programId());
        GLES20.glUniformMatrix4fv(uniform("uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uniform("uSTMatrix"), 1, false, stMatrix, 0);
        // Only x is scaled: with aspect 1.5 the quad runs from -1.5 to 1.5 before the MVP matrix
        // fits it to the view.
        GLES20.glUniform1f(uniform("uAspect"), aspectRatio);
        int position = GLES20.glGetAttribLocation(programId(), "aPosition");
        int coord = GLES20.glGetAttribLocation(programId(), "aTextureCoord");
        quad.position(0);
        // Stride 16 bytes is one vertex of 4 floats; the position is the first two floats and,
        // after position(2), the texture coordinate is the next two.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // The sampler reads unit 0, which was made active and bound just above.
        GLES20.glUniform1i(uniform("sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the texture are unbound so the next program starts from a clean state.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(textureTarget, 0);
    }
}
