/*
 * OpenGL ES 2.0 and asset helpers: linking a shader program from two sources, uploading a Bitmap
 * into a new or existing texture, and reading an asset as text. Failures come back as return
 * values (0 for programs and shaders, -1 for a null bitmap, null for text) rather than exceptions.
 * The GL methods need a current context on the calling thread.
 */
package app.gl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import resources.FFmpegManager;

public class GlUtils {

    /**
     * Compiles vertex then fragment shader, deleting whatever was already created when a later
     * step fails, so a 0 result leaves no shader or program behind.
     */
    public static int createProgram(String vertex, String fragment) {

        int[] compileOk = new int[1];

        int vertexId = compileShader(vertex, GLES20.GL_VERTEX_SHADER);
        if (vertexId == 0)
            return 0;

        int fragId = compileShader(fragment, GLES20.GL_FRAGMENT_SHADER);
        if (fragId == 0) {
            GLES20.glDeleteShader(vertexId);
            return 0;
        }

        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexId);
        GLES20.glAttachShader(programId, fragId);
        GLES20.glLinkProgram(programId);
        // compileOk is reused here to hold the link status.
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, compileOk, 0);

        if (compileOk[0] <= 0) {
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexId);
            GLES20.glDeleteShader(fragId);
            return 0;
        }

        // Attached shaders are only flagged for deletion and live until the program is deleted, so
        // the returned program stays usable.
        GLES20.glDeleteShader(vertexId);
        GLES20.glDeleteShader(fragId);

        return programId;
    }

    private static int compileShader(String source, int type) {

        int[] compileOk = new int[1];
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileOk, 0);

        // On failure the shader object is deleted, and 0 is returned.
        if (compileOk[0] == 0) {

            String result = "Compilation\n" + GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }

    /**
     * usedTexId -1 creates and configures a new texture; any other id is overwritten from offset
     * 0,0 with texSubImage2D, so the bitmap must fit that texture's existing size. The texture is
     * left bound.
     */
    public static int loadTexture(final Bitmap bitmap, final int usedTexId, boolean recycle) {

        if (bitmap == null)
            return -1;

        int[] textures = new int[1];
        if (usedTexId == -1) {

            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }

        // Recycling comes after the upload because GL copies the pixels during texImage2D or
        // texSubImage2D.
        if (recycle)
            bitmap.recycle();

        return textures[0];
    }

    /**
     * Reads through the application held by FFmpegManager's singleton in 1024-byte chunks and
     * decodes with the platform default charset; CRLF line ends become LF, and any exception, such
     * as a missing asset, yields null.
     */
    public static String readAssetText(String path) {

        String result;

        Resources resources = FFmpegManager.getInstance().getApplication().getResources();

        InputStream is = null;
        try {

            is = resources.getAssets().open(path);
            int len;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream builder = new ByteArrayOutputStream();

            while (-1 != (len = is.read(buffer))) {
                builder.write(buffer, 0, len);
            }

            result = builder.toString();
            result = result.replaceAll("\\r\\n", "\n");
        } catch (Exception ex) {
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }
}
