package filters;

/**
 * Darkens towards the corners: full picture inside vignetteStart (distance from the centre),
 * black from vignetteEnd.
 */
public class VignetteFilter extends ParameterizedGlFilter {
    public VignetteFilter() {
        super(shader("uniform float vignetteStart;\nuniform float vignetteEnd;\n",
                "  float d = distance(vTextureCoord, vec2(0.5));\n" +
                "  float f = smoothstep(vignetteStart, vignetteEnd + 0.001, d);\n" +
                "  result = vec4(result.rgb * (1.0 - f), color.a);\n"),
                "vignetteStart", "0.75", "vignetteEnd", "0.75");
    }

    public void setVignetteStart(float value) {
        set("vignetteStart", value);
    }

    public void setVignetteEnd(float value) {
        set("vignetteEnd", value);
    }
}
