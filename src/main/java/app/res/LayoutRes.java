/*
 * Gathers layout ids from the generated R class under field names that mix naming styles and
 * sometimes differ from the layout file names; the right-hand name is the file each id belongs to.
 * PickPhotoFragment, for one, passes fragmentPickVideo to BaseFragment for its photo grid.
 */
package app.res;

/** Layouts. The app's R values, so compile-time constants. */
public final class LayoutRes {
    /**
     * Fields are sorted by name in character-code order with capitals first, so a new id's place
     * follows from its name rather than from its kind.
     */
    public static final int DialogWheelPicker = com.jalsario.ai.R.layout.dialog_wheel_picker;
    /**
     * E, Q, R, T, U, W and X, like i, q and v below, are kept as named; only the layout name on
     * the right tells what each one holds.
     */
    public static final int E = com.jalsario.ai.R.layout.fragment_template_select;
    public static final int FragmentAvatarIntro = com.jalsario.ai.R.layout.fragment_avatar_intro;
    /**
     * NONE_STYLE, STYLE and STYLE_ITEM point at three different item layouts, and STYLE_ITEM's is
     * the text-to-image one.
     */
    public static final int NONE_STYLE = com.jalsario.ai.R.layout.item_style_none;
    public static final int Q = com.jalsario.ai.R.layout.item_order_empty;
    public static final int R = com.jalsario.ai.R.layout.item_avatar_pack_lab;
    public static final int STYLE = com.jalsario.ai.R.layout.item_style_plain;
    public static final int STYLE_ITEM = com.jalsario.ai.R.layout.item_text2image_style;
    public static final int T = com.jalsario.ai.R.layout.item_upscale_image;
    public static final int TEXT_TO_IMAGE_INPUT = com.jalsario.ai.R.layout.fragment_text2image_input;
    public static final int U = com.jalsario.ai.R.layout.item_upscale_video;
    public static final int W = com.jalsario.ai.R.layout.dialog_feature_survey;
    public static final int X = com.jalsario.ai.R.layout.dialog_like_feedback;
    /**
     * activityMain is the only activity layout here.
     */
    public static final int activityMain = com.jalsario.ai.R.layout.activity_main;
    public static final int aiFashionIntro = com.jalsario.ai.R.layout.fragment_ai_fashion_intro;
    public static final int avatarCreateCommit = com.jalsario.ai.R.layout.fragment_avatar_create_commit;
    public static final int closeButton = com.jalsario.ai.R.layout.fragment_close_button;
    public static final int contentLoadingDialog = com.jalsario.ai.R.layout.dialog_content_loading;
    public static final int deleteResourceConfig = com.jalsario.ai.R.layout.fragment_delete_resource_config;
    public static final int dialogPayConfirm = com.jalsario.ai.R.layout.dialog_pay_confirm;
    public static final int dialogProgress = com.jalsario.ai.R.layout.dialog_progress;
    /**
     * Intro screens are numbered by file: intro5 here and intro3 under q.
     */
    public static final int fragmentAvatarCreateIntro5 = com.jalsario.ai.R.layout.fragment_avatar_create_intro5;
    public static final int fragmentAvatarVisual = com.jalsario.ai.R.layout.fragment_avatar_visual;
    public static final int fragmentAvatarVisualBackground = com.jalsario.ai.R.layout.fragment_avatar_visual_background;
    public static final int fragmentImagePreview = com.jalsario.ai.R.layout.fragment_image_preview;
    public static final int fragmentOnboarding = com.jalsario.ai.R.layout.fragment_onboarding;
    public static final int fragmentOrderCountDown = com.jalsario.ai.R.layout.fragment_order_count_down;
    /**
     * fragmentPickVideo and itemPickVideo keep "video" in their names, yet PickPhotoFragment uses
     * the former for its photo grid.
     */
    public static final int fragmentPickVideo = com.jalsario.ai.R.layout.fragment_pick_video;
    public static final int fragmentRecyclerList = com.jalsario.ai.R.layout.fragment_recycler_list;
    public static final int fragment_ai_point = com.jalsario.ai.R.layout.fragment_ai_point;
    public static final int fragment_avatar_type = com.jalsario.ai.R.layout.fragment_avatar_type;
    public static final int fragment_user_profile = com.jalsario.ai.R.layout.fragment_user_profile;
    public static final int fragment_video_upscale_intro = com.jalsario.ai.R.layout.fragment_video_upscale_intro;
    public static final int garreTecCheckout = com.jalsario.ai.R.layout.fragment_garretec_checkout;
    public static final int i = com.jalsario.ai.R.layout.dialog_ai_templates_reminder;
    /**
     * im_txt_item_vh2 and the other snake_case fields match their file names exactly.
     */
    public static final int im_txt_item_vh2 = com.jalsario.ai.R.layout.im_txt_item_vh2;
    public static final int itemCard = com.jalsario.ai.R.layout.item_card;
    public static final int itemPickVideo = com.jalsario.ai.R.layout.item_pick_video;
    public static final int itemText2ImageOrder = com.jalsario.ai.R.layout.item_text2image_order;
    public static final int itemThumbnail = com.jalsario.ai.R.layout.item_thumbnail;
    /**
     * Three separate files for the header, lock and style rows of the clothing carousel.
     */
    public static final int item_ai_style_carousel_clothing_header = com.jalsario.ai.R.layout.item_ai_style_carousel_clothing_header;
    public static final int item_ai_style_carousel_clothing_lock = com.jalsario.ai.R.layout.item_ai_style_carousel_clothing_lock;
    public static final int item_ai_style_carousel_clothing_style = com.jalsario.ai.R.layout.item_ai_style_carousel_clothing_style;
    public static final int item_avatar_pack = com.jalsario.ai.R.layout.item_avatar_pack;
    public static final int item_point_record = com.jalsario.ai.R.layout.item_point_record;
    public static final int purchasePopup = com.jalsario.ai.R.layout.dialog_purchase_popup;
    public static final int q = com.jalsario.ai.R.layout.fragment_avatar_create_intro3;
    public static final int scrollable_lab_view = com.jalsario.ai.R.layout.scrollable_lab_view;
    public static final int v = com.jalsario.ai.R.layout.fragment_avatar_pack_detail;
    /**
     * videoPlayerView and the two view_styled fields below are plain view layouts rather than
     * screens, dialogs or list items.
     */
    public static final int videoPlayerView = com.jalsario.ai.R.layout.view_video_player;
    public static final int view_styled_point_item = com.jalsario.ai.R.layout.view_styled_point_item;
    public static final int view_styled_sku_item = com.jalsario.ai.R.layout.view_styled_sku_item;

    /**
     * Private and empty; only constants live here.
     */
    private LayoutRes() {
    }
}
