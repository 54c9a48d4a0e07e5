/*
 * Maps drawable resource ids from the generated R class to field names that often differ from the
 * resource file names, so search by the right-hand name to find the image behind a field. Nothing
 * here chooses between variants; the class only holds ids.
 */
package app.res;

/** Drawables. The app's R values, so compile-time constants. */
public final class DrawableRes {
    /**
     * Several fields, such as O and P, carry names unrelated to their resources; the name on the
     * right is the only link to the file.
     */
    public static final int ANIM_DOT = com.jalsario.ai.R.drawable.ic_anim_dot;
    public static final int O = com.jalsario.ai.R.drawable.ic_order_empty;
    public static final int P = com.jalsario.ai.R.drawable.ic_point_inline;
    public static final int arrow = com.jalsario.ai.R.drawable.ic_arrow_right;
    public static final int avatar_intro_image = com.jalsario.ai.R.drawable.avatar_intro_image;
    /**
     * Selected and unselected check icons come in pairs, so code that switches between them needs
     * both ids.
     */
    public static final int checkSelected = com.jalsario.ai.R.drawable.ic_check_selected;
    public static final int checkUnselected = com.jalsario.ai.R.drawable.ic_check_unselected;
    public static final int checkboxChecked = com.jalsario.ai.R.drawable.ic_checkbox_checked;
    public static final int checkboxUnchecked = com.jalsario.ai.R.drawable.ic_checkbox_unchecked;
    /**
     * A dark and a light checkout background; which one shows is decided outside this class.
     */
    public static final int checkoutBackgroundDark = com.jalsario.ai.R.drawable.bg_checkout_dark;
    public static final int checkoutBackgroundLight = com.jalsario.ai.R.drawable.bg_checkout_light;
    public static final int closeIcon = com.jalsario.ai.R.drawable.ic_close;
    public static final int currencyIcon = com.jalsario.ai.R.drawable.ic_currency;
    /**
     * e, f and g, like l, m, n and o below, take their identity only from the resource named on
     * the right.
     */
    public static final int e = com.jalsario.ai.R.drawable.bg_hot_tag;
    public static final int f = com.jalsario.ai.R.drawable.ic_dislike_normal;
    public static final int g = com.jalsario.ai.R.drawable.ic_dislike_selected;
    public static final int ic_point_record_empty = com.jalsario.ai.R.drawable.ic_point_record_empty;
    public static final int imageError = com.jalsario.ai.R.drawable.ic_image_error;
    public static final int imagePlaceholder = com.jalsario.ai.R.drawable.ic_image_placeholder;
    public static final int indicatorIcon = com.jalsario.ai.R.drawable.ic_indicator;
    public static final int intro_background = com.jalsario.ai.R.drawable.intro_background;
    public static final int l = com.jalsario.ai.R.drawable.ic_like_selected;
    public static final int m = com.jalsario.ai.R.drawable.ic_like_normal;
    public static final int n = com.jalsario.ai.R.drawable.ic_upscale_2x;
    public static final int o = com.jalsario.ai.R.drawable.ic_upscale_4x;
    /**
     * Only colorize has both an onboarding background and an onboarding image here; the others
     * have one or the other.
     */
    public static final int onboardingBgColorize = com.jalsario.ai.R.drawable.bg_onboarding_colorize;
    public static final int onboardingBgDefault = com.jalsario.ai.R.drawable.bg_onboarding_default;
    public static final int onboardingBgHairstyle = com.jalsario.ai.R.drawable.bg_onboarding_hairstyle;
    public static final int onboardingImageBackground = com.jalsario.ai.R.drawable.img_onboarding_background;
    public static final int onboardingImageColorize = com.jalsario.ai.R.drawable.img_onboarding_colorize;
    public static final int onboardingImageUpscale = com.jalsario.ai.R.drawable.img_onboarding_upscale;
    public static final int placeholder = com.jalsario.ai.R.drawable.placeholder;
    public static final int placeholderLogo = com.jalsario.ai.R.drawable.ic_placeholder_logo;
    public static final int popupBackground = com.jalsario.ai.R.drawable.bg_popup;
    /**
     * Three close icons exist: closeIcon, titleCloseIcon and r each name a different file.
     */
    public static final int r = com.jalsario.ai.R.drawable.ic_dialog_close;
    public static final int retry_button = com.jalsario.ai.R.drawable.retry_button;
    public static final int selectableIcon = com.jalsario.ai.R.drawable.ic_selectable;
    public static final int selectableIconAlt = com.jalsario.ai.R.drawable.ic_selectable_alt;
    public static final int text2image_intro_image = com.jalsario.ai.R.drawable.text2image_intro_image;
    public static final int titleCloseIcon = com.jalsario.ai.R.drawable.ic_title_close;
    public static final int titleEndIcon = com.jalsario.ai.R.drawable.ic_title_end;
    public static final int titleLeftIcon = com.jalsario.ai.R.drawable.ic_title_back;
    public static final int titleSecondaryIcon = com.jalsario.ai.R.drawable.ic_title_secondary;
    /**
     * upscaleType1 and upscaleType2 are files separate from the 2x and 4x upscale icons above.
     */
    public static final int upscaleType1 = com.jalsario.ai.R.drawable.ic_upscale_type1;
    public static final int upscaleType2 = com.jalsario.ai.R.drawable.ic_upscale_type2;
    /**
     * y names the unchecked style icon and z the checked one.
     */
    public static final int y = com.jalsario.ai.R.drawable.ic_style_unchecked;
    public static final int z = com.jalsario.ai.R.drawable.ic_style_checked;

    /**
     * Private and empty; only constants live here.
     */
    private DrawableRes() {
    }
}
