package filters;

/**
 * Softness and warmth, each -100..100 with 0 neutral: blur flattens (negative sharpens) the
 * contrast around mid grey, warmth shifts towards orange (negative towards blue).
 */
public class ContrastFilter extends ParameterizedGlFilter {
    public ContrastFilter() {
        super(shader("uniform float blur;\nuniform float warmth;\n",
                "  vec3 c = (result.rgb - 0.5) * (1.0 - blur * 0.005) + 0.5;\n" +
                "  c += vec3(warmth, 0.0, -warmth) * 0.001;\n" +
                "  result = vec4(clamp(c, 0.0, 1.0), color.a);\n"),
                "blur", "0", "warmth", "0");
    }

    public void setBlur(float value) {
        set("blur", value);
    }

    public void setWarmth(float value) {
        set("warmth", value);
    }
}
