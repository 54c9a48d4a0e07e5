package filters;

import android.opengl.GLES20;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter with float uniforms, set from any thread and applied at the next draw; reset clears
 * them back to the shader's defaults (the neutral values the subclasses start from).
 */
public class ParameterizedGlFilter extends NoOpFilter {
    private final Map<String, Float> params = new LinkedHashMap<>();
    private final Map<String, Float> defaults = new LinkedHashMap<>();

    protected ParameterizedGlFilter(String fragmentShader, String... namesAndDefaults) {
        super(VERTEX_SHADER, fragmentShader);
        for (int i = 0; i + 1 < namesAndDefaults.length; i += 2) {
            defaults.put(namesAndDefaults[i], Float.parseFloat(namesAndDefaults[i + 1]));
        }
        reset();
    }

    protected void set(String name, float value) {
        synchronized (params) {
            params.put(name, value);
        }
    }

    public void reset() {
        synchronized (params) {
            params.clear();
            params.putAll(defaults);
        }
    }

    @Override
    protected void onDraw() {
        synchronized (params) {
            for (Map.Entry<String, Float> e : params.entrySet()) {
                GLES20.glUniform1f(uniform(e.getKey()), e.getValue());
            }
        }
    }

    /** The fragment shader around a body that turns vec4 color into vec4 result. */
    protected static String shader(String uniforms, String body) {
        return "precision mediump float;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "uniform lowp sampler2D sTexture;\n" +
                uniforms +
                "void main() {\n" +
                "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "  vec4 result = color;\n" +
                body +
                "  gl_FragColor = result;\n" +
                "}\n";
    }
}
