/*
 * Scales each channel's distance from 0.5 by 1 + contrast: at contrast 0.5, 0.8 becomes 0.95, and
 * at -1 every channel becomes 0.5.
 */
package filters;

/** Contrast around mid grey, -1..1 with 0 neutral. */
public class SaturationFilter extends ParameterizedGlFilter {
    public SaturationFilter() {
        super(shader("uniform float contrast;\n",
                "  vec3 c = (result.rgb - 0.5) * (1.0 + contrast) + 0.5;\n" +
                "  result = vec4(clamp(c, 0.0, 1.0), color.a);\n"),
                "contrast", "0");
    }

    public void setContrast(float value) {
        set("contrast", value);
    }
}
