package app.state;

import com.SelneTix.tools.AppInitializer;
import com.jalsario.ai.R;

/**
 * Shared constants of the photo editor: the RawImage pixel format that an ARGB_8888 bitmap is
 * copied into (RawImage.IMAGE_DATA_FMT_RGBA, under each name its callers use), the "no color"
 * value of the color pickers (transparent, 0), the empty layer name and template, and the
 * addresses of the terms and privacy pages.
 */
public final class ImageFormat {

    public static final int RGBA = 18;
    public static final int ARGB = RGBA;
    public static final int DEFAULT = RGBA;
    public static final int BITMAP = RGBA;
    public static final int BITMAP_FORMAT = RGBA;
    public static final int defaultFormat = RGBA;

    public static final int NONE = 0;
    public static final int NO_COLOR = NONE;
    public static final int noColor = NONE;
    public static final int EMPTY_COLOR = NONE;
    public static final int DEFAULT_COLOR = NONE;
    public static final int defaultColor = NONE;

    public static final String NO_NAME = "";
    public static final String DEFAULT_TEMPLATE = "";

    private ImageFormat() {
    }

    /** The terms of use page: a setting (string terms_url). */
    public static String getTermsUrl() {
        return AppInitializer.application.getString(R.string.terms_url);
    }

    /** The privacy policy page: a setting (string privacy_url). */
    public static String getPrivacyUrl() {
        return AppInitializer.application.getString(R.string.privacy_url);
    }

    public static String termsUrl() {
        return getTermsUrl();
    }

    public static String privacyUrl() {
        return getPrivacyUrl();
    }
}
