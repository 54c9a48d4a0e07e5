/*
 * Groups integer view ids under Java names in two blocks: ID_ constants set to fixed int literals,
 * and constants that each copy a field of the generated com.jalsario.ai.R.id class. All fields are
 * static, so they are read without an instance. Several constants in the second block copy the
 * same R.id field under different names, so those names share one value and cannot be told apart
 * at runtime.
 */
package app.res;

/**
 * Final and made only of static fields, so no subclass can extend it. With no constructor
 * declared, Java supplies a public no-argument one, but an instance would carry no state.
 */
public final class ViewIds {
    /**
     * Every value in this block is an int literal, so each field is a compile-time constant that
     * javac copies into any class reading it. A changed literal reaches a caller only when that
     * caller is compiled again.
     */
    public static final int ID_7F0A00A7 = 2131361959;

    public static final int ID_7F0A00A8 = 2131361960;

    public static final int ID_7F0A00A9 = 2131361961;

    public static final int ID_7F0A00AA = 2131361962;

    public static final int ID_7F0A00AB = 2131361963;

    public static final int ID_7F0A00AC = 2131361964;

    /**
     * The literals are not contiguous: ID_7F0A00AC is 2131361964 and this one is 2131361966, so
     * 2131361965 has no name here. Code must not step through a numeric range expecting every
     * value to be declared.
     */
    public static final int ID_7F0A00AE = 2131361966;

    public static final int ID_7F0A00AF = 2131361967;

    public static final int ID_7F0A00B1 = 2131361969;

    public static final int ID_7F0A00B3 = 2131361971;

    public static final int ID_7F0A00B4 = 2131361972;

    public static final int ID_7F0A00B5 = 2131361973;

    public static final int ID_7F0A00B6 = 2131361974;

    public static final int ID_7F0A00B7 = 2131361975;

    public static final int ID_7F0A00B8 = 2131361976;

    public static final int ID_7F0A00B9 = 2131361977;

    public static final int ID_7F0A00BA = 2131361978;

    public static final int ID_7F0A00BB = 2131361979;

    public static final int ID_7F0A00BD = 2131361981;

    public static final int ID_7F0A00BE = 2131361982;

    public static final int ID_7F0A00E8 = 2131362024;

    public static final int ID_7F0A00F1 = 2131362033;

    public static final int ID_7F0A00F7 = 2131362039;

    public static final int ID_7F0A00F8 = 2131362040;

    public static final int ID_7F0A00F9 = 2131362041;

    public static final int ID_7F0A012D = 2131362093;

    /**
     * Declaration order is not numeric order: the field above holds 2131362093 and this one drops
     * to 2131361874. Code that needs these values sorted has to sort them itself.
     */
    public static final int ID_7F0A0052 = 2131361874;

    public static final int ID_7F0A006D = 2131361901;

    public static final int ID_7F0A0071 = 2131361905;

    public static final int ID_7F0A0073 = 2131361907;

    public static final int ID_7F0A0074 = 2131361908;

    public static final int ID_7F0A0075 = 2131361909;

    public static final int ID_7F0A0076 = 2131361910;

    public static final int ID_7F0A0077 = 2131361911;

    public static final int ID_7F0A0078 = 2131361912;

    public static final int ID_7F0A0079 = 2131361913;

    public static final int ID_7F0A007A = 2131361914;

    public static final int ID_7F0A007B = 2131361915;

    public static final int ID_7F0A007C = 2131361916;

    public static final int ID_7F0A007D = 2131361917;

    public static final int ID_7F0A007E = 2131361918;

    public static final int ID_7F0A007F = 2131361919;

    public static final int ID_7F0A0080 = 2131361920;

    public static final int ID_7F0A0081 = 2131361921;

    public static final int ID_7F0A0082 = 2131361922;

    public static final int ID_7F0A0083 = 2131361923;

    public static final int ID_7F0A0084 = 2131361924;

    public static final int ID_7F0A009C = 2131361948;

    public static final int ID_7F0A009D = 2131361949;

    public static final int ID_7F0A009E = 2131361950;

    public static final int ID_7F0A009F = 2131361951;

    public static final int ID_7F0A00A0 = 2131361952;

    public static final int ID_7F0A0189 = 2131362185;

    public static final int ID_7F0A01CD = 2131362253;

    public static final int ID_7F0A01CE = 2131362254;

    public static final int ID_7F0A01CF = 2131362255;

    public static final int ID_7F0A01D0 = 2131362256;

    public static final int ID_7F0A01F9 = 2131362297;

    public static final int ID_7F0A01FC = 2131362300;

    public static final int ID_7F0A01FD = 2131362301;

    public static final int ID_7F0A0207 = 2131362311;

    public static final int ID_7F0A0229 = 2131362345;

    public static final int ID_7F0A022A = 2131362346;

    public static final int ID_7F0A022B = 2131362347;

    public static final int ID_7F0A022E = 2131362350;

    public static final int ID_7F0A022F = 2131362351;

    public static final int ID_7F0A0230 = 2131362352;

    public static final int ID_7F0A0237 = 2131362359;

    public static final int ID_7F0A0238 = 2131362360;

    public static final int ID_7F0A0239 = 2131362361;

    public static final int ID_7F0A023A = 2131362362;

    public static final int ID_7F0A023D = 2131362365;

    public static final int ID_7F0A0242 = 2131362370;

    public static final int ID_7F0A0243 = 2131362371;

    public static final int ID_7F0A0244 = 2131362372;

    public static final int ID_7F0A0245 = 2131362373;

    public static final int ID_7F0A0246 = 2131362374;

    public static final int ID_7F0A0247 = 2131362375;

    /**
     * The order drops again here, from 2131362375 just above to 2131362094, so a value's place in
     * the file says nothing about its size.
     */
    public static final int ID_7F0A012E = 2131362094;

    public static final int ID_7F0A012F = 2131362095;

    public static final int ID_7F0A0131 = 2131362097;

    public static final int ID_7F0A0134 = 2131362100;

    public static final int ID_7F0A0135 = 2131362101;

    public static final int ID_7F0A0136 = 2131362102;

    public static final int ID_7F0A0137 = 2131362103;

    public static final int ID_7F0A013A = 2131362106;

    public static final int ID_7F0A013B = 2131362107;

    public static final int ID_7F0A013D = 2131362109;

    public static final int ID_7F0A013E = 2131362110;

    public static final int ID_7F0A013F = 2131362111;

    public static final int ID_7F0A0140 = 2131362112;

    public static final int ID_7F0A0141 = 2131362113;

    public static final int ID_7F0A0142 = 2131362114;

    public static final int ID_7F0A0143 = 2131362115;

    public static final int ID_7F0A0144 = 2131362116;

    public static final int ID_7F0A0145 = 2131362117;

    public static final int ID_7F0A0146 = 2131362118;

    public static final int ID_7F0A0148 = 2131362120;

    public static final int ID_7F0A015C = 2131362140;

    public static final int ID_7F0A015D = 2131362141;

    public static final int ID_7F0A015E = 2131362142;

    public static final int ID_7F0A015F = 2131362143;

    public static final int ID_7F0A0162 = 2131362146;

    public static final int ID_7F0A0188 = 2131362184;

    public static final int ID_7F0A03D9 = 2131362777;

    public static final int ID_7F0A03DA = 2131362778;

    public static final int ID_7F0A03DB = 2131362779;

    public static final int ID_7F0A03FC = 2131362812;

    public static final int ID_7F0A0403 = 2131362819;

    public static final int ID_7F0A0404 = 2131362820;

    public static final int ID_7F0A0405 = 2131362821;

    public static final int ID_7F0A044D = 2131362893;

    public static final int ID_7F0A046F = 2131362927;

    public static final int ID_7F0A0496 = 2131362966;

    public static final int ID_7F0A0497 = 2131362967;

    public static final int ID_7F0A0498 = 2131362968;

    public static final int ID_7F0A0499 = 2131362969;

    public static final int ID_7F0A049A = 2131362970;

    public static final int ID_7F0A04C1 = 2131363009;

    public static final int ID_7F0A04C2 = 2131363010;

    public static final int ID_7F0A04C3 = 2131363011;

    public static final int ID_7F0A04C4 = 2131363012;

    public static final int ID_7F0A04D4 = 2131363028;

    public static final int ID_7F0A04D5 = 2131363029;

    public static final int ID_7F0A04D6 = 2131363030;

    public static final int ID_7F0A04D7 = 2131363031;

    public static final int ID_7F0A04D8 = 2131363032;

    public static final int ID_7F0A04D9 = 2131363033;

    public static final int ID_7F0A04DA = 2131363034;

    public static final int ID_7F0A04DB = 2131363035;

    /**
     * Another drop, from 2131363035 above to 2131362376. The block is effectively several runs
     * written one after another.
     */
    public static final int ID_7F0A0248 = 2131362376;

    public static final int ID_7F0A0249 = 2131362377;

    public static final int ID_7F0A024A = 2131362378;

    public static final int ID_7F0A024B = 2131362379;

    public static final int ID_7F0A024C = 2131362380;

    public static final int ID_7F0A0250 = 2131362384;

    public static final int ID_7F0A0260 = 2131362400;

    public static final int ID_7F0A0289 = 2131362441;

    public static final int ID_7F0A029E = 2131362462;

    public static final int ID_7F0A02B9 = 2131362489;

    public static final int ID_7F0A0366 = 2131362662;

    public static final int ID_7F0A0386 = 2131362694;

    public static final int ID_7F0A038E = 2131362702;

    public static final int ID_7F0A03AD = 2131362733;

    public static final int ID_7F0A03AE = 2131362734;

    public static final int ID_7F0A03B0 = 2131362736;

    public static final int ID_7F0A03B4 = 2131362740;

    public static final int ID_7F0A03B5 = 2131362741;

    public static final int ID_7F0A03B6 = 2131362742;

    public static final int ID_7F0A03B7 = 2131362743;

    public static final int ID_7F0A03CE = 2131362766;

    public static final int ID_7F0A03D4 = 2131362772;

    public static final int ID_7F0A03D5 = 2131362773;

    public static final int ID_7F0A03D6 = 2131362774;

    public static final int ID_7F0A03D7 = 2131362775;

    public static final int ID_7F0A03D8 = 2131362776;

    public static final int ID_7F0A056D = 2131363181;

    public static final int ID_7F0A056E = 2131363182;

    public static final int ID_7F0A056F = 2131363183;

    public static final int ID_7F0A0570 = 2131363184;

    public static final int ID_7F0A0571 = 2131363185;

    public static final int ID_7F0A0572 = 2131363186;

    public static final int ID_7F0A0573 = 2131363187;

    public static final int ID_7F0A0579 = 2131363193;

    public static final int ID_7F0A05B1 = 2131363249;

    public static final int ID_7F0A05B3 = 2131363251;

    public static final int ID_7F0A0601 = 2131363329;

    public static final int ID_7F0A0602 = 2131363330;

    public static final int ID_7F0A0603 = 2131363331;

    public static final int ID_7F0A0604 = 2131363332;

    public static final int ID_7F0A0606 = 2131363334;

    public static final int ID_7F0A0607 = 2131363335;

    public static final int ID_7F0A060B = 2131363339;

    public static final int ID_7F0A060C = 2131363340;

    public static final int ID_7F0A0617 = 2131363351;

    public static final int ID_7F0A0618 = 2131363352;

    public static final int ID_7F0A0619 = 2131363353;

    public static final int ID_7F0A061B = 2131363355;

    public static final int ID_7F0A061C = 2131363356;

    public static final int ID_7F0A061D = 2131363357;

    public static final int ID_7F0A061E = 2131363358;

    public static final int ID_7F0A061F = 2131363359;

    /**
     * Drops from 2131363359 above to 2131363037 before climbing again.
     */
    public static final int ID_7F0A04DD = 2131363037;

    public static final int ID_7F0A04DF = 2131363039;

    public static final int ID_7F0A04E1 = 2131363041;

    public static final int ID_7F0A04E5 = 2131363045;

    public static final int ID_7F0A0536 = 2131363126;

    public static final int ID_7F0A0537 = 2131363127;

    public static final int ID_7F0A053F = 2131363135;

    public static final int ID_7F0A0541 = 2131363137;

    public static final int ID_7F0A0542 = 2131363138;

    public static final int ID_7F0A0543 = 2131363139;

    public static final int ID_7F0A0544 = 2131363140;

    public static final int ID_7F0A0546 = 2131363142;

    public static final int ID_7F0A0547 = 2131363143;

    public static final int ID_7F0A0548 = 2131363144;

    public static final int ID_7F0A054A = 2131363146;

    public static final int ID_7F0A054C = 2131363148;

    public static final int ID_7F0A054E = 2131363150;

    public static final int ID_7F0A054F = 2131363151;

    public static final int ID_7F0A0551 = 2131363153;

    public static final int ID_7F0A0562 = 2131363170;

    public static final int ID_7F0A0566 = 2131363174;

    public static final int ID_7F0A0568 = 2131363176;

    public static final int ID_7F0A0569 = 2131363177;

    public static final int ID_7F0A056A = 2131363178;

    public static final int ID_7F0A056B = 2131363179;

    public static final int ID_7F0A056C = 2131363180;

    public static final int ID_7F0A0620 = 2131363360;

    public static final int ID_7F0A0621 = 2131363361;

    public static final int ID_7F0A0626 = 2131363366;

    public static final int ID_7F0A0627 = 2131363367;

    public static final int ID_7F0A0628 = 2131363368;

    public static final int ID_7F0A0629 = 2131363369;

    /**
     * Last literal of the block. Below it, the values are read from R.id instead of being written
     * out.
     */
    public static final int ID_7F0A062C = 2131363372;

    // names the callers use
    public static final int AMOUNT_VIEW = com.jalsario.ai.R.id.AMOUNT_VIEW;
    /**
     * From here on each initializer names a field of com.jalsario.ai.R.id, so the value follows
     * whatever that generated class holds rather than a number written in this file. Whether one
     * of these is a compile-time constant depends on the R.id field being final with a constant
     * value.
     */
    public static final int BACK_BUTTON = com.jalsario.ai.R.id.BACK_BUTTON;
    public static final int BTN_EDIT = com.jalsario.ai.R.id.BTN_EDIT;
    public static final int BTN_USE = com.jalsario.ai.R.id.BTN_USE;
    /**
     * C2 and the later c2 read two different R.id fields, because Java names are case-sensitive.
     * The same holds for S1 and s1, T1 and t1, and X0 and x0.
     */
    public static final int C2 = com.jalsario.ai.R.id.C2;
    public static final int COMMIT_BUTTON = com.jalsario.ai.R.id.COMMIT_BUTTON;
    public static final int CONTENT = com.jalsario.ai.R.id.CONTENT;
    public static final int COUNT_TEXT = com.jalsario.ai.R.id.COUNT_TEXT;
    public static final int Cancel = com.jalsario.ai.R.id.Cancel;
    public static final int CheckBox = com.jalsario.ai.R.id.CheckBox;
    public static final int Confirm = com.jalsario.ai.R.id.Confirm;
    public static final int EnterEditor = com.jalsario.ai.R.id.EnterEditor;
    public static final int GradientStrokeView = com.jalsario.ai.R.id.GradientStrokeView;
    public static final int ImageView_icon = com.jalsario.ai.R.id.ImageView_icon;
    public static final int J = com.jalsario.ai.R.id.J;
    public static final int J0 = com.jalsario.ai.R.id.J0;
    public static final int K = com.jalsario.ai.R.id.K;
    public static final int M0 = com.jalsario.ai.R.id.M0;
    public static final int OVERLAY_HINT = com.jalsario.ai.R.id.OVERLAY_HINT;
    public static final int OrderSubmit = com.jalsario.ai.R.id.OrderSubmit;
    public static final int PROMPT_TEXT = com.jalsario.ai.R.id.PROMPT_TEXT;
    /**
     * RECYCLER_VIEW, RecyclerView and recyclerView are three separate constants reading three
     * separate R.id fields. The wrong spelling still compiles but makes findViewById look up a
     * different id, which may return a different view or null.
     */
    public static final int RECYCLER_VIEW = com.jalsario.ai.R.id.RECYCLER_VIEW;
    public static final int ROOT = com.jalsario.ai.R.id.ROOT;
    public static final int RecyclerView = com.jalsario.ai.R.id.RecyclerView;
    public static final int S1 = com.jalsario.ai.R.id.S1;
    public static final int STATUS_BAR_VIEW = com.jalsario.ai.R.id.STATUS_BAR_VIEW;
    public static final int STYLE_STROKE = com.jalsario.ai.R.id.STYLE_STROKE;
    public static final int STYLE_THUMB = com.jalsario.ai.R.id.STYLE_THUMB;
    public static final int STYLE_TITLE = com.jalsario.ai.R.id.STYLE_TITLE;
    /**
     * ScrollView here and scrollView further down read distinct R.id fields, unlike VIEW_PAGER and
     * viewPager, which read the same one.
     */
    public static final int ScrollView = com.jalsario.ai.R.id.ScrollView;
    public static final int SelectedSolid = com.jalsario.ai.R.id.SelectedSolid;
    /**
     * StatusBar reads its own R.id field, separate from the one STATUS_BAR_VIEW reads above.
     */
    public static final int StatusBar = com.jalsario.ai.R.id.StatusBar;
    public static final int StepNumber = com.jalsario.ai.R.id.StepNumber;
    public static final int T1 = com.jalsario.ai.R.id.T1;
    public static final int TextPick = com.jalsario.ai.R.id.TextPick;
    public static final int TextView_count = com.jalsario.ai.R.id.TextView_count;
    public static final int TextView_detail = com.jalsario.ai.R.id.TextView_detail;
    public static final int TextView_price = com.jalsario.ai.R.id.TextView_price;
    public static final int TextView_tag = com.jalsario.ai.R.id.TextView_tag;
    public static final int TimePicker = com.jalsario.ai.R.id.TimePicker;
    public static final int TitleBar = com.jalsario.ai.R.id.TitleBar;
    public static final int U1 = com.jalsario.ai.R.id.U1;
    public static final int V = com.jalsario.ai.R.id.V;
    public static final int V1 = com.jalsario.ai.R.id.V1;
    /**
     * VIEW_PAGER does not read an R.id field of its own name. It copies R.id.viewPager, the same
     * field viewPager reads, so the two constants hold the same value.
     */
    public static final int VIEW_PAGER = com.jalsario.ai.R.id.viewPager;
    public static final int W1 = com.jalsario.ai.R.id.W1;
    public static final int X0 = com.jalsario.ai.R.id.X0;
    public static final int X1 = com.jalsario.ai.R.id.X1;
    public static final int Y0 = com.jalsario.ai.R.id.Y0;
    public static final int Y1 = com.jalsario.ai.R.id.Y1;
    public static final int Z = com.jalsario.ai.R.id.Z;
    public static final int Z1 = com.jalsario.ai.R.id.Z1;
    public static final int a0 = com.jalsario.ai.R.id.a0;
    public static final int a2 = com.jalsario.ai.R.id.a2;
    public static final int action = com.jalsario.ai.R.id.action;
    public static final int actionBtn = com.jalsario.ai.R.id.actionBtn;
    public static final int actionButton = com.jalsario.ai.R.id.actionButton;
    public static final int actionText = com.jalsario.ai.R.id.actionText;
    /**
     * age reads R.id.age from the id class. It is a separate resource from the R.array values ages
     * and ethnicities that LayoutIds copies.
     */
    public static final int age = com.jalsario.ai.R.id.age;
    public static final int aiStyleItemBadge = com.jalsario.ai.R.id.aiStyleItemBadge;
    public static final int aiStyleItemCheckmark = com.jalsario.ai.R.id.aiStyleItemCheckmark;
    public static final int aiStyleItemExpandContainer = com.jalsario.ai.R.id.aiStyleItemExpandContainer;
    public static final int aiStyleItemOverlay = com.jalsario.ai.R.id.aiStyleItemOverlay;
    public static final int aiStyleItemThumb = com.jalsario.ai.R.id.aiStyleItemThumb;
    public static final int aiStyleItemTitle = com.jalsario.ai.R.id.aiStyleItemTitle;
    public static final int aiStyleItemTitleBackground = com.jalsario.ai.R.id.aiStyleItemTitleBackground;
    public static final int albumSwitch = com.jalsario.ai.R.id.albumSwitch;
    /**
     * arrowId copies R.id.primaryIcon, the same field primaryIcon reads. A check of a view id
     * against arrowId also matches the view tagged primaryIcon, because the ids are equal.
     */
    public static final int arrowId = com.jalsario.ai.R.id.primaryIcon;
    public static final int b2 = com.jalsario.ai.R.id.b2;
    /**
     * backArrow, backButton, titleLeftImage and y2 all copy R.id.y2, so these four names hold one
     * value. findViewById on a given root returns the same view for any of them.
     */
    public static final int backArrow = com.jalsario.ai.R.id.y2;
    /**
     * Equal to backArrow. In an if-chain that tests backArrow first, a later backButton branch is
     * never reached, because the id already matched.
     */
    public static final int backButton = com.jalsario.ai.R.id.y2;
    public static final int back_btn = com.jalsario.ai.R.id.back_btn;
    public static final int badgeContainer = com.jalsario.ai.R.id.badgeContainer;
    public static final int bottomBar = com.jalsario.ai.R.id.bottomBar;
    public static final int bottomGuideline = com.jalsario.ai.R.id.bottomGuideline;
    public static final int bt_action = com.jalsario.ai.R.id.bt_action;
    public static final int btnBack = com.jalsario.ai.R.id.btnBack;
    /**
     * btn_create copies R.id.actionButton, the field actionButton reads; no R.id.btn_create field
     * is read.
     */
    public static final int btn_create = com.jalsario.ai.R.id.actionButton;
    public static final int buttonFree = com.jalsario.ai.R.id.buttonFree;
    public static final int buttonVideoAi = com.jalsario.ai.R.id.buttonVideoAi;
    public static final int c2 = com.jalsario.ai.R.id.c2;
    public static final int c3 = com.jalsario.ai.R.id.c3;
    public static final int cancelButton = com.jalsario.ai.R.id.cancelButton;
    public static final int carouselImage1 = com.jalsario.ai.R.id.carouselImage1;
    public static final int carouselImage2 = com.jalsario.ai.R.id.carouselImage2;
    public static final int carouselImage3 = com.jalsario.ai.R.id.carouselImage3;
    public static final int carouselImage4 = com.jalsario.ai.R.id.carouselImage4;
    public static final int centerTitle = com.jalsario.ai.R.id.centerTitle;
    public static final int changeButton = com.jalsario.ai.R.id.changeButton;
    public static final int check = com.jalsario.ai.R.id.check;
    public static final int close = com.jalsario.ai.R.id.close;
    public static final int closeButton = com.jalsario.ai.R.id.closeButton;
    public static final int colorizeEntry = com.jalsario.ai.R.id.colorizeEntry;
    public static final int confirmButton = com.jalsario.ai.R.id.confirmButton;
    public static final int containerId = com.jalsario.ai.R.id.containerId;
    public static final int count = com.jalsario.ai.R.id.count;
    public static final int countDownTip = com.jalsario.ai.R.id.countDownTip;
    public static final int countDownTitle = com.jalsario.ai.R.id.countDownTitle;
    /**
     * createButton reads R.id.createButton, a different field from the R.id.actionButton that
     * btn_create copies, so the two names do not share a value through this class.
     */
    public static final int createButton = com.jalsario.ai.R.id.createButton;
    public static final int d3 = com.jalsario.ai.R.id.d3;
    public static final int deleteSwitch = com.jalsario.ai.R.id.deleteSwitch;
    public static final int descText = com.jalsario.ai.R.id.descText;
    public static final int descView = com.jalsario.ai.R.id.descView;
    public static final int descriptionText = com.jalsario.ai.R.id.descriptionText;
    public static final int dialogCancel = com.jalsario.ai.R.id.dialogCancel;
    public static final int dialogConfirm = com.jalsario.ai.R.id.dialogConfirm;
    public static final int divider = com.jalsario.ai.R.id.divider;
    public static final int dividerId = com.jalsario.ai.R.id.dividerId;
    public static final int dividerLine = com.jalsario.ai.R.id.dividerLine;
    public static final int dontShowAgainCheck = com.jalsario.ai.R.id.dontShowAgainCheck;
    public static final int e2 = com.jalsario.ai.R.id.e2;
    public static final int ethnicity = com.jalsario.ai.R.id.ethnicity;
    public static final int f2 = com.jalsario.ai.R.id.f2;
    public static final int fragmentContainer = com.jalsario.ai.R.id.fragmentContainer;
    public static final int garreTecCountShow = com.jalsario.ai.R.id.garreTecCountShow;
    public static final int garreTecCountShowView = com.jalsario.ai.R.id.garreTecCountShowView;
    public static final int garreTecExpireShow = com.jalsario.ai.R.id.garreTecExpireShow;
    public static final int garreTecShow = com.jalsario.ai.R.id.garreTecShow;
    public static final int garreTecTextBg = com.jalsario.ai.R.id.garreTecTextBg;
    public static final int headerBar = com.jalsario.ai.R.id.headerBar;
    public static final int iconId = com.jalsario.ai.R.id.iconId;
    public static final int image = com.jalsario.ai.R.id.image;
    public static final int imgDislike = com.jalsario.ai.R.id.imgDislike;
    public static final int imgLike = com.jalsario.ai.R.id.imgLike;
    public static final int indicator = com.jalsario.ai.R.id.indicator;
    public static final int indicatorView = com.jalsario.ai.R.id.indicatorView;
    public static final int introDescription = com.jalsario.ai.R.id.introDescription;
    public static final int introHeader = com.jalsario.ai.R.id.introHeader;
    public static final int introList = com.jalsario.ai.R.id.introList;
    public static final int introTitle = com.jalsario.ai.R.id.introTitle;
    public static final int itemImage = com.jalsario.ai.R.id.itemImage;
    public static final int itemShadow = com.jalsario.ai.R.id.itemShadow;
    public static final int itemText = com.jalsario.ai.R.id.itemText;
    public static final int itemTitle = com.jalsario.ai.R.id.itemTitle;
    public static final int iv_close = com.jalsario.ai.R.id.iv_close;
    public static final int iv_intro = com.jalsario.ai.R.id.iv_intro;
    public static final int iv_thumb1 = com.jalsario.ai.R.id.iv_thumb1;
    public static final int iv_thumb2 = com.jalsario.ai.R.id.iv_thumb2;
    public static final int iv_thumb3 = com.jalsario.ai.R.id.iv_thumb3;
    public static final int l1 = com.jalsario.ai.R.id.l1;
    public static final int label = com.jalsario.ai.R.id.label;
    public static final int listPageBtn = com.jalsario.ai.R.id.listPageBtn;
    public static final int loadingText = com.jalsario.ai.R.id.loadingText;
    public static final int mainImage = com.jalsario.ai.R.id.mainImage;
    public static final int meImage = com.jalsario.ai.R.id.meImage;
    public static final int messageText = com.jalsario.ai.R.id.messageText;
    public static final int n1 = com.jalsario.ai.R.id.n1;
    public static final int notificationPermissionBtn = com.jalsario.ai.R.id.notificationPermissionBtn;
    public static final int ok_btn = com.jalsario.ai.R.id.ok_btn;
    public static final int onboardingImage = com.jalsario.ai.R.id.onboardingImage;
    public static final int onboardingNext = com.jalsario.ai.R.id.onboardingNext;
    public static final int onboardingSubtitle = com.jalsario.ai.R.id.onboardingSubtitle;
    public static final int onboardingTitle = com.jalsario.ai.R.id.onboardingTitle;
    public static final int onboardingTopBar = com.jalsario.ai.R.id.onboardingTopBar;
    public static final int orderCover = com.jalsario.ai.R.id.orderCover;
    public static final int orderSn = com.jalsario.ai.R.id.orderSn;
    public static final int otherOptionsButton = com.jalsario.ai.R.id.otherOptionsButton;
    public static final int p1 = com.jalsario.ai.R.id.p1;
    public static final int playerView = com.jalsario.ai.R.id.playerView;
    public static final int pointCountAnchor = com.jalsario.ai.R.id.pointCountAnchor;
    public static final int pointCountView = com.jalsario.ai.R.id.pointCountView;
    public static final int pointItemLarge = com.jalsario.ai.R.id.pointItemLarge;
    public static final int pointItemMedium = com.jalsario.ai.R.id.pointItemMedium;
    public static final int pointItemSmall = com.jalsario.ai.R.id.pointItemSmall;
    public static final int previewConfirm = com.jalsario.ai.R.id.previewConfirm;
    public static final int previewPhoto = com.jalsario.ai.R.id.previewPhoto;
    public static final int primaryButton = com.jalsario.ai.R.id.primaryButton;
    public static final int primaryIcon = com.jalsario.ai.R.id.primaryIcon;
    /**
     * primaryIconId copies R.id.thirdIcon, not R.id.primaryIcon, so it equals thirdIcon and does
     * not share the value of primaryIcon or arrowId.
     */
    public static final int primaryIconId = com.jalsario.ai.R.id.thirdIcon;
    public static final int progressView = com.jalsario.ai.R.id.progressView;
    public static final int purchase = com.jalsario.ai.R.id.purchase;
    public static final int purchaseBtn = com.jalsario.ai.R.id.purchaseBtn;
    public static final int r1 = com.jalsario.ai.R.id.r1;
    public static final int recPagerId = com.jalsario.ai.R.id.recPagerId;
    public static final int recordAmount = com.jalsario.ai.R.id.recordAmount;
    public static final int recordDate = com.jalsario.ai.R.id.recordDate;
    public static final int recordProfile = com.jalsario.ai.R.id.recordProfile;
    public static final int recyclerView = com.jalsario.ai.R.id.recyclerView;
    public static final int reportButton = com.jalsario.ai.R.id.reportButton;
    public static final int retryButton = com.jalsario.ai.R.id.retryButton;
    /**
     * rightTextView copies R.id.titleRightText, so it equals titleRightText further down.
     */
    public static final int rightTextView = com.jalsario.ai.R.id.titleRightText;
    public static final int s1 = com.jalsario.ai.R.id.s1;
    public static final int saveButton = com.jalsario.ai.R.id.saveButton;
    public static final int scrollContainer = com.jalsario.ai.R.id.scrollContainer;
    public static final int scrollView = com.jalsario.ai.R.id.scrollView;
    public static final int secondaryIcon = com.jalsario.ai.R.id.secondaryIcon;
    /**
     * secondaryIconId copies the same field as secondaryIcon on the line above, so the two are
     * equal.
     */
    public static final int secondaryIconId = com.jalsario.ai.R.id.secondaryIcon;
    public static final int selectPackText = com.jalsario.ai.R.id.selectPackText;
    public static final int shareButton = com.jalsario.ai.R.id.shareButton;
    public static final int shareList = com.jalsario.ai.R.id.shareList;
    public static final int skuItem1 = com.jalsario.ai.R.id.skuItem1;
    public static final int skuItem2 = com.jalsario.ai.R.id.skuItem2;
    public static final int skuItem3 = com.jalsario.ai.R.id.skuItem3;
    public static final int stateImage = com.jalsario.ai.R.id.stateImage;
    public static final int subtitleId = com.jalsario.ai.R.id.subtitleId;
    public static final int subtitleText = com.jalsario.ai.R.id.subtitleText;
    public static final int sv_content = com.jalsario.ai.R.id.sv_content;
    public static final int t1 = com.jalsario.ai.R.id.t1;
    public static final int tabLayoutId = com.jalsario.ai.R.id.tabLayoutId;
    public static final int thirdIcon = com.jalsario.ai.R.id.thirdIcon;
    public static final int thumbnail = com.jalsario.ai.R.id.thumbnail;
    /**
     * title and titleId both read R.id.title. titleText, titleView, centerTitle and tv_title each
     * read a field of their own.
     */
    public static final int title = com.jalsario.ai.R.id.title;
    public static final int titleCenterText = com.jalsario.ai.R.id.titleCenterText;
    /**
     * titleEndIcon copies R.id.saveButton, so it equals saveButton; a click on that view matches
     * either name.
     */
    public static final int titleEndIcon = com.jalsario.ai.R.id.saveButton;
    public static final int titleId = com.jalsario.ai.R.id.title;
    public static final int titleLayout = com.jalsario.ai.R.id.titleLayout;
    public static final int titleLeftClose = com.jalsario.ai.R.id.titleLeftClose;
    /**
     * The third alias of R.id.y2, alongside backArrow and backButton.
     */
    public static final int titleLeftImage = com.jalsario.ai.R.id.y2;
    public static final int titleLeftText = com.jalsario.ai.R.id.titleLeftText;
    public static final int titleRightImage = com.jalsario.ai.R.id.titleRightImage;
    public static final int titleRightText = com.jalsario.ai.R.id.titleRightText;
    /**
     * titleSecondaryIcon copies R.id.shareButton, so it equals shareButton.
     */
    public static final int titleSecondaryIcon = com.jalsario.ai.R.id.shareButton;
    public static final int titleText = com.jalsario.ai.R.id.titleText;
    public static final int titleView = com.jalsario.ai.R.id.titleView;
    public static final int titleView_View = com.jalsario.ai.R.id.titleView_View;
    public static final int topBar = com.jalsario.ai.R.id.topBar;
    public static final int topSpace = com.jalsario.ai.R.id.topSpace;
    public static final int tv_count = com.jalsario.ai.R.id.tv_count;
    public static final int tv_description = com.jalsario.ai.R.id.tv_description;
    public static final int tv_error = com.jalsario.ai.R.id.tv_error;
    public static final int tv_order_num = com.jalsario.ai.R.id.tv_order_num;
    public static final int tv_state = com.jalsario.ai.R.id.tv_state;
    public static final int tv_title = com.jalsario.ai.R.id.tv_title;
    public static final int u0 = com.jalsario.ai.R.id.u0;
    public static final int unlockCountText = com.jalsario.ai.R.id.unlockCountText;
    public static final int v0 = com.jalsario.ai.R.id.v0;
    public static final int v2 = com.jalsario.ai.R.id.v2;
    public static final int videoList = com.jalsario.ai.R.id.videoList;
    public static final int videoUnlockButton = com.jalsario.ai.R.id.videoUnlockButton;
    public static final int videoUnlockHint = com.jalsario.ai.R.id.videoUnlockHint;
    public static final int viewPager = com.jalsario.ai.R.id.viewPager;
    public static final int view_cover = com.jalsario.ai.R.id.view_cover;
    public static final int vipButton = com.jalsario.ai.R.id.vipButton;
    public static final int vipDetails = com.jalsario.ai.R.id.vipDetails;
    public static final int vipIcon = com.jalsario.ai.R.id.vipIcon;
    public static final int vipPrice = com.jalsario.ai.R.id.vipPrice;
    public static final int vipTitle = com.jalsario.ai.R.id.vipTitle;
    public static final int w0 = com.jalsario.ai.R.id.w0;
    public static final int x0 = com.jalsario.ai.R.id.x0;
    /**
     * y2 reads R.id.y2 under its own name; with backArrow, backButton and titleLeftImage, that id
     * has four names in this class.
     */
    public static final int y2 = com.jalsario.ai.R.id.y2;
}
