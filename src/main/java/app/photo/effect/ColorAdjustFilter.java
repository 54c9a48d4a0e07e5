/*
 * Colour-adjustment GPU filter that applies brightness, exposure, contrast, vibrance, saturation,
 * tint, temperature and fade to every pixel in one fragment-shader pass. Each setter caches its
 * value and queues the uniform upload through GPUImageFilter; `onInit` looks up the uniform
 * locations once the program is linked, and `onInitialized` replays the cached values so ones set
 * before GL setup still reach the shader. With every value at 0 each stage is neutral, so the
 * colour comes out essentially unchanged.
 */
package app.photo.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class ColorAdjustFilter extends GPUImageFilter {
    /**
     * Uniform handles, filled by `onInit`; before it runs they hold Java's default 0.
     */
    private int brightnessLocation;
    private int exposureLocation;
    private int contrastLocation;
    private int vibranceLocation;
    private int saturationLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int fadeLocation;

    /**
     * Cached values, kept so `onInitialized` can upload them; 0 is the neutral setting for every
     * one.
     */
    private float brightness = 0.0f;
    private float exposure = 0.0f;
    private float contrast = 0.0f;
    private float vibrance = 0.0f;
    private float saturation = 0.0f;
    private float temperature = 0.0f;
    private float tint = 0.0f;
    private float fade = 0.0f;

    public ColorAdjustFilter() {
        // The vertex shader passes position and texture coordinate through. The fragment shader
        // runs its stages in a fixed order, brightness, exposure, contrast, vibrance, saturation,
        // tint and temperature, then fade, each reading the previous stage's colour, so reordering
        // them changes the result; alpha is carried from the sampled texture throughout.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",

                " varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " uniform lowp float brightness;\n" +
                        " uniform highp float exposure;\n" +
                        " uniform lowp float contrast;\n" +
                        " uniform lowp float vibrance;\n" +
                        " uniform lowp float saturation;\n" +
                        " uniform lowp float temperature;\n" +
                        " uniform lowp float tint;\n" +
                        " uniform highp float fade;\n" +
                        "\n" +
                        "\n" +
                        " // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n" +
                        " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                        " \n" +
                        " const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                        "\n" +
                        " const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
                        " const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    \n" +
                        "    //brightness\n" +
                        "    lowp float bri = brightness / 400.0;\n" +
                        "    highp vec4 brightnessColor = vec4((textureColor.rgb + vec3(bri)), textureColor.w);\n" +
                        "    \n" +
                        "    //Exposure\n" +
                        "    highp float ex = exposure / 200.0;\n" +
                        "    highp vec4 exposureColor = vec4(brightnessColor.rgb * pow(2.0, ex), textureColor.w);\n" +
                        "    \n" +
                        "    //Contrast\n" +
                        "    lowp float cont = 1.0 + 1.0 * contrast / 200.0;\n" +
                        "    highp vec4 contrastColor = vec4(((exposureColor.rgb - vec3(0.5)) * cont + vec3(0.5)), exposureColor.w);\n" +
                        "    \n" +
                        "    //Vibrance\n" +
                        "    lowp float average = (contrastColor.r + contrastColor.g + contrastColor.b) / 3.0;\n" +
                        "    lowp float mx = max(contrastColor.r, max(contrastColor.g, contrastColor.b));\n" +
                        "    lowp float v = vibrance / 100.0;\n" +
                        "    lowp float amt = (mx - average) * (-v * 3.0);\n"
                        +
                        "    contrastColor.rgb = mix(contrastColor.rgb, vec3(mx), amt);\n" +
                        "    \n" +
                        "    //Saturance\n" +
                        "    lowp float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
                        "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
                        "    lowp float sa = 1.0 + saturation / 100.0;\n" +
                        "    highp vec4 saturationColor = vec4(mix(greyScaleColor, contrastColor.rgb, sa), contrastColor.w);\n" +
                        "    \n" +
                        "    //WhiteBlance (Warmth & Tint)\n" +
                        "    mediump vec3 yiq = RGBtoYIQ * saturationColor.rgb; //adjusting tint\n" +
                        "    lowp float tin = tint / 100.0;\n" +
                        "    lowp float temp = temperature < 0.0 ? 0.006 * temperature : 0.0027 * temperature;\n" +
                        "    yiq.b = clamp(yiq.b + tin*0.5226*0.1, -0.5226, 0.5226);\n" +
                        "    lowp vec3 rgb = YIQtoRGB * yiq;\n" +
                        "\n" +
                        "    lowp vec3 processed = vec3(\n" +
                        "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n" +
                        "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
                        "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
                        "\n" +
                        "    highp vec4 whiteBalanceColor = vec4(mix(rgb, processed, temp), saturationColor.a);\n" +
                        "    \n" +
                        "    highp vec4 fadeColorSource = vec4(0.5,0.5,0.5,fade/250.0);\n" +
                        "    \n" +
                        "    highp vec4 fadeColor = vec4(fadeColorSource.r * fadeColorSource.a + whiteBalanceColor.r * (1.0-fadeColorSource.a),\n"
                        +
                        "                                fadeColorSource.g * fadeColorSource.a + whiteBalanceColor.g * (1.0-fadeColorSource.a),\n"
                        +
                        "                                fadeColorSource.b * fadeColorSource.a + whiteBalanceColor.b * (1.0-fadeColorSource.a),\n"
                        +
                        "                                whiteBalanceColor.a);\n" +
                        "    \n" +
                        "    gl_FragColor = fadeColor;\n" +
                        " }\n");
    }

    /**
     * Adds tint/100 × 0.05226 to the third YIQ component and clamps it to ±0.5226 before
     * converting back; tint 100 adds 0.05226.
     */
    public void setTint(float tint) {
        this.tint = tint;
        setFloat(tintLocation, tint);
    }

    /**
     * The shader uses amt = (max − mean) × (−3 × vibrance/100) and mixes each channel toward the
     * max by amt. For pixel (0.8, 0.4, 0.3) with vibrance 50, amt = 0.3 × −1.5 = −0.45, so green
     * becomes 0.4 + 0.4 × −0.45 = 0.22 while red stays 0.8; grey pixels, where max equals mean,
     * are untouched.
     */
    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
        setFloat(vibranceLocation, vibrance);
    }

    /**
     * Must follow `super.onInit`, which builds the program that `getProgram` returns; each name
     * has to match a uniform declared in the fragment shader, and GL returns −1 for a name it
     * cannot find.
     */
    @Override
    public void onInit() {
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        vibranceLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        fadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
    }

    /**
     * Re-sends every cached value so settings made before the filter was initialised take effect.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
        setBrightness(brightness);
        setContrast(contrast);
        setVibrance(vibrance);
        setSaturation(saturation);
        setTemperature(temperature);
        setTint(tint);
        setFade(fade);
    }

    /**
     * The shader adds brightness/400 to each channel, so 100 adds 0.25 and −100 subtracts 0.25.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }

    /**
     * Scales each channel around 0.5 by 1 + contrast/200: 100 gives 1.5, turning 0.7 into 0.8, and
     * −200 gives 0, flattening everything to 0.5.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    /**
     * Multiplies the brightened colour by 2^(exposure/200): 200 doubles it and −200 halves it.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }

    /**
     * Blends the result toward mid-grey 0.5 with weight fade/250: 125 turns a channel of 0.9 into
     * 0.7, and 250 gives flat grey.
     */
    public void setFade(float fade) {
        this.fade = fade;
        setFloat(fadeLocation, fade);
    }

    /**
     * Mixes from the luminance grey by 1 + saturation/100, using weights 0.2125, 0.7154 and
     * 0.0721; −100 gives greyscale and 100 doubles each channel's distance from grey.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    /**
     * The blend weight toward the warm overlay (0.93, 0.54, 0.0) is 0.006 × temperature when
     * negative and 0.0027 × temperature otherwise: 100 gives 0.27, and −100 gives −0.6, which
     * pushes colours away from the warm tone.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);
    }

}
