/*
 * Maps colours through a 512x512 lookup table of 8x8 tiles and blends the result with the original
 * by intensity. init uploads the bitmap as a texture, onDraw binds it to unit 1 for each draw, and
 * release deletes it.
 */
package filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import glcore.GlTextureUtils;

/**
 * A colour look-up filter: the bitmap is a 512x512 table of 8x8 tiles (64 blue steps), and the
 * picture is blended with its looked-up colours by the intensity (0..1).
 */
public class GpuFilter extends ParameterizedGlFilter {
    /**
     * Kept until init, which uploads it.
     */
    private Bitmap table;
    /**
     * 0 until init uploads the table.
     */
    private int tableTexture;

    public GpuFilter(Bitmap table) {
        // Trace for blue 0.5: b is 31.5, tile 31 is at (7,3) and tile 32 at (0,4), and the two
        // lookups are mixed half and half. Red and green are inset by half a texel so lookups stay
        // inside one tile.
        super(shader("uniform sampler2D sTable;\nuniform float intensity;\n",
                "  float b = color.b * 63.0;\n" +
                "  vec2 q1 = vec2(mod(floor(b), 8.0), floor(floor(b) / 8.0));\n" +
                "  vec2 q2 = vec2(mod(ceil(b), 8.0), floor(ceil(b) / 8.0));\n" +
                "  vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "  vec4 c1 = texture2D(sTable, q1 * 0.125 + rg);\n" +
                "  vec4 c2 = texture2D(sTable, q2 * 0.125 + rg);\n" +
                "  result = vec4(mix(color.rgb, mix(c1, c2, fract(b)).rgb, intensity), color.a);\n"),
                "intensity", "1");
        this.table = table;
    }

    public void setIntensity(float value) {
        set("intensity", value);
    }

    @Override
    public void init() {
        // NoOpFilter.init calls release first, which deletes a table texture left from an earlier
        // init.
        super.init();
        // With a null or recycled bitmap, no texture is made and tableTexture stays 0.
        if (table != null && !table.isRecycled()) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            tableTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTexture);
            GlTextureUtils.setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, table, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    protected void onDraw() {
        super.onDraw();
        // Unit 1 keeps the table apart from the input picture on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTexture);
        GLES20.glUniform1i(uniform("sTable"), 1);
        // Unit 0 is made active again for the texture calls that follow in draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        if (tableTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTexture}, 0);
            tableTexture = 0;
        }
        super.release();
    }
}
