package filters;

/**
 * The clip's tone settings in one pass, each -100..100 with 0 neutral: tint (green to magenta),
 * fade (lifts the blacks), saturation, shadow and highlight (darken or brighten the dark and the
 * bright tones), hue (turns the colours) and opacity (blends the picture towards grey).
 */
public class FilterParams extends ParameterizedGlFilter {
    public FilterParams() {
        super(shader(
                "uniform float tint;\nuniform float fade;\nuniform float saturation;\nuniform float shadow;\n" +
                "uniform float highlight;\nuniform float hue;\nuniform float opacity;\n",
                "  vec3 c = result.rgb;\n" +
                "  c += vec3(tint, -tint, tint) * 0.001;\n" +
                "  float l = dot(c, vec3(0.299, 0.587, 0.114));\n" +
                "  c += shadow * 0.003 * (1.0 - smoothstep(0.0, 0.5, l));\n" +
                "  c += highlight * 0.003 * smoothstep(0.5, 1.0, l);\n" +
                "  c = mix(vec3(l), c, 1.0 + saturation * 0.01);\n" +
                "  float a = hue * 0.0314159;\n" +
                "  vec3 k = vec3(0.57735);\n" +
                "  c = c * cos(a) + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - cos(a));\n" +
                "  c = mix(c, vec3(0.5), max(0.0, opacity) * 0.005);\n" +
                "  c = c * (1.0 - fade * 0.002) + fade * 0.002;\n" +
                "  result = vec4(clamp(c, 0.0, 1.0), color.a);\n"),
                "tint", "0", "fade", "0", "saturation", "0", "shadow", "0", "highlight", "0", "hue", "0", "opacity", "0");
    }

    public void setTint(float value) {
        set("tint", value);
    }

    public void setFade(float value) {
        set("fade", value);
    }

    public void setSaturation(float value) {
        set("saturation", value);
    }

    public void setShadow(float value) {
        set("shadow", value);
    }

    public void setHighlight(float value) {
        set("highlight", value);
    }

    public void setHue(float value) {
        set("hue", value);
    }

    public void setOpacity(float value) {
        set("opacity", value);
    }
}
