/*
 * Compiles a vertex and a fragment shader into one program, then draws the bound texture onto a
 * full-screen quad. init builds the program and the vertex buffer, draw sets up attributes and the
 * input texture and calls onDraw so a subclass can set uniforms before drawing, and release
 * deletes the GL objects. All of this uses GL calls, so it needs a current GL context.
 */
package filters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import glcore.FrameBuffer;

/**
 * A GL program drawing a texture over the whole target, unchanged; subclasses give another
 * fragment shader and set its uniforms in onDraw. init, setSize, draw and release run on the GL
 * thread.
 */
public class NoOpFilter {
    /**
     * Positions are already in clip space, so they pass through unchanged.
     */
    protected static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";
    protected static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    /** x, y, s, t for the four corners of a triangle strip. */
    private static final float[] QUAD = {
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f};

    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    /**
     * GL ids; 0 means the object does not exist, which is what release checks.
     */
    private int program;
    private int vertexShader;
    private int fragmentShader;
    private FloatBuffer quad;

    public NoOpFilter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    protected NoOpFilter(String vertexShaderSource, String fragmentShaderSource) {
        this.vertexShaderSource = vertexShaderSource;
        this.fragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Releasing first means a second init, for example after the GL context is recreated, does not
     * keep the old program.
     */
    public void init() {
        release();
        vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On a failed link, the objects are deleted and the GL log goes into the exception
        // message.
        if (linked[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            release();
            throw new IllegalStateException("GL program: " + log);
        }
        // 16 floats of 4 bytes each, in a direct native-order buffer that GL can read.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Does nothing here; filters that need the output size override it.
     */
    public void setSize(int width, int height) {
    }

    /** Draws the texture into whatever frame buffer is bound; fbo is that target, or null. */
    public void draw(int textureId, FrameBuffer fbo) {
        GLES20.glUseProgram(program);
        // Locations are looked up on every draw rather than cached after init.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        quad.position(0);
        // Each vertex is 4 floats (16 bytes): x, y at offset 0 and s, t at offset 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniform("sTexture"), 0);
        // Runs while the program is in use, because glUniform calls apply to the current program.
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Sets this filter's own uniforms before the quad is drawn. */
    protected void onDraw() {
    }

    /**
     * For subclasses that issue their own draw calls.
     */
    protected int programId() {
        return program;
    }

    protected int uniform(String name) {
        // Gives -1 for a name the program does not use, and GL ignores uniform calls at location
        // -1.
        return GLES20.glGetUniformLocation(program, name);
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        if (vertexShader != 0) GLES20.glDeleteShader(vertexShader);
        if (fragmentShader != 0) GLES20.glDeleteShader(fragmentShader);
        // Ids are reset to 0 so a second release deletes nothing.
        program = vertexShader = fragmentShader = 0;
    }

    /**
     * Deletes the shader and throws with its log if compiling fails.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("GL shader: " + log);
        }
        return shader;
    }
}
