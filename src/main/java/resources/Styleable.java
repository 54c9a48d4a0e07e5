package resources;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class Styleable {
    public static final int[] TemplateButtonAttrs = com.jalsario.ai.R.styleable.TemplateButton;
    public static final int normalImage = com.jalsario.ai.R.styleable.TemplateButton_normalImage;
    public static final int checkedImage = com.jalsario.ai.R.styleable.TemplateButton_checkedImage;
    public static final int normalTextColor = com.jalsario.ai.R.styleable.TemplateButton_normalTextColor;
    public static final int checkedTextColor = com.jalsario.ai.R.styleable.TemplateButton_checkedTextColor;
    public static final int textString = com.jalsario.ai.R.styleable.TemplateButton_textString;

    private Styleable() {
    }
}
