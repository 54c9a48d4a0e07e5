/*
 * Gives the custom views' attribute sets static names. Each int[] lists the attributes a view
 * reads from its XML, and each int beside it is one attribute's position in that array. After
 * obtainStyledAttributes is called with the array, that position picks the value out of the
 * returned TypedArray. An index only means something with the array whose prefix it shares;
 * ScrollableLabView_textSize, for example, belongs with ScrollableLabView.
 */
package app.res;

/** Styleable attribute arrays and the positions of their attributes. The app's R values, so compile-time constants. */
public final class StyleableIds {
    /**
     * The gradient text view reads its background color, corner radius and stroke width through
     * this set.
     */
    public static final int[] GradientTextView = com.jalsario.ai.R.styleable.GradientTextView;
    public static final int GradientTextView_backgroundColor = com.jalsario.ai.R.styleable.GradientTextView_backgroundColor;
    public static final int GradientTextView_cornerRadius = com.jalsario.ai.R.styleable.GradientTextView_cornerRadius;
    public static final int GradientTextView_strokeWidth = com.jalsario.ai.R.styleable.GradientTextView_strokeWidth;
    /**
     * The icon and title are read with the two indexes below.
     */
    public static final int[] IconTitlePointsView = com.jalsario.ai.R.styleable.IconTitlePointsView;
    public static final int IconTitlePointsView_appIcon = com.jalsario.ai.R.styleable.IconTitlePointsView_appIcon;
    public static final int IconTitlePointsView_appTitle = com.jalsario.ai.R.styleable.IconTitlePointsView_appTitle;
    /**
     * Seven attributes: two margins, indicator height, reverse order and three text settings.
     */
    public static final int[] ScrollableLabView = com.jalsario.ai.R.styleable.ScrollableLabView;
    public static final int ScrollableLabView_firstItemMargin = com.jalsario.ai.R.styleable.ScrollableLabView_firstItemMargin;
    public static final int ScrollableLabView_indicatorHeight = com.jalsario.ai.R.styleable.ScrollableLabView_indicatorHeight;
    public static final int ScrollableLabView_itemMargin = com.jalsario.ai.R.styleable.ScrollableLabView_itemMargin;
    public static final int ScrollableLabView_reverseOrder = com.jalsario.ai.R.styleable.ScrollableLabView_reverseOrder;
    public static final int ScrollableLabView_textColor = com.jalsario.ai.R.styleable.ScrollableLabView_textColor;
    public static final int ScrollableLabView_textSize = com.jalsario.ai.R.styleable.ScrollableLabView_textSize;
    public static final int ScrollableLabView_textStyle = com.jalsario.ai.R.styleable.ScrollableLabView_textStyle;
    public static final int[] StyledPointItemView = com.jalsario.ai.R.styleable.StyledPointItemView;
    public static final int StyledPointItemView_backgroundColor = com.jalsario.ai.R.styleable.StyledPointItemView_backgroundColor;
    public static final int StyledPointItemView_count = com.jalsario.ai.R.styleable.StyledPointItemView_count;
    public static final int[] StyledSkuItemView = com.jalsario.ai.R.styleable.StyledSkuItemView;
    /**
     * The two count indexes point into different arrays, so they can't be swapped even where their
     * values match.
     */
    public static final int StyledSkuItemView_count = com.jalsario.ai.R.styleable.StyledSkuItemView_count;
    /**
     * Unlike the other groups, these fields start in lowercase and drop the underscore, yet each
     * still maps to R's TitleLayoutView entry for the same attribute.
     */
    public static final int[] titleLayoutView = com.jalsario.ai.R.styleable.TitleLayoutView;
    public static final int titleLayoutViewShowLeftImage = com.jalsario.ai.R.styleable.TitleLayoutView_showLeftImage;
    public static final int titleLayoutViewShowLeftClose = com.jalsario.ai.R.styleable.TitleLayoutView_showLeftClose;
    public static final int titleLayoutViewLeftText = com.jalsario.ai.R.styleable.TitleLayoutView_leftText;
    public static final int titleLayoutViewCenterText = com.jalsario.ai.R.styleable.TitleLayoutView_centerText;
    public static final int titleLayoutViewRightText = com.jalsario.ai.R.styleable.TitleLayoutView_rightText;
    public static final int titleLayoutViewRightImage = com.jalsario.ai.R.styleable.TitleLayoutView_rightImage;
    public static final int titleLayoutViewShowDivider = com.jalsario.ai.R.styleable.TitleLayoutView_showDivider;
    public static final int titleLayoutViewCenterBold = com.jalsario.ai.R.styleable.TitleLayoutView_centerBold;
    /**
     * The corner radius is the only index named for this set.
     */
    public static final int[] videoThumbView = com.jalsario.ai.R.styleable.VideoThumbView;
    public static final int videoThumbViewCornerRadius = com.jalsario.ai.R.styleable.VideoThumbView_cornerRadius;

    private StyleableIds() {
    }
}
