package app.res;

/**
 * Each constant's name spells its value in hexadecimal, so changing a value means renaming the
 * constant. No two constants share a value. All values share the upper half 0x7F0A. The last four
 * digits of a name are the offset added to 0x7F0A0000, which is 2131361792.
 */
public final class ViewIds {
    /**
     * 0x00A7 is 167, and 2131361792 plus 167 gives 2131361959.
     */
    public static final int ID_7F0A00A7 = 2131361959;

    public static final int ID_7F0A00A8 = 2131361960;

    public static final int ID_7F0A00A9 = 2131361961;

    public static final int ID_7F0A00AA = 2131361962;

    public static final int ID_7F0A00AB = 2131361963;

    public static final int ID_7F0A00AC = 2131361964;

    /**
     * Offsets are not contiguous: 0x00AD and 0x00B0 have no constant, so stepping from one value
     * to the next by adding 1 does not work.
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

    /**
     * 0x00E8 is 232, which gives 2131362024. This is a jump of 42 from 0x00BE.
     */
    public static final int ID_7F0A00E8 = 2131362024;

    public static final int ID_7F0A00F1 = 2131362033;

    public static final int ID_7F0A00F7 = 2131362039;

    public static final int ID_7F0A00F8 = 2131362040;

    public static final int ID_7F0A00F9 = 2131362041;

    public static final int ID_7F0A012D = 2131362093;

    /**
     * Declaration order is not numeric order. This value, 2131361874 (offset 0x52, which is 82),
     * is smaller than the 2131362093 declared just above it. A lookup over these values has to
     * sort first or scan them all.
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

    /**
     * 0x009C is 156, which gives 2131361948.
     */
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
     * The order drops back here from 0x0247 (2131362375) to 0x012E (2131362094), a difference of
     * 281.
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

    /**
     * 0x03D9 is 985, which gives 2131362777.
     */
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
     * The order drops back again: 0x04DB (2131363035) comes just above, and 0x0248 (2131362376) is
     * here.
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

    /**
     * 0x056D is 1389, which gives 2131363181.
     */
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
     * Another drop, from 0x061F (2131363359) to 0x04DD (2131363037).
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
     * 0x062C is 1580, which gives 2131363372, the largest value in this class.
     */
    public static final int ID_7F0A062C = 2131363372;
}
