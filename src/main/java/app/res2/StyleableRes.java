/*
 * Constant tables of attribute ids grouped into int arrays, plus int index constants that name
 * positions inside such arrays. Every array lists its values in ascending order, smaller numbers
 * first, and many arrays repeat values found in others. An index constant is a bare position, so
 * inserting, removing or reordering a value moves every later entry and breaks any index that
 * pointed past it. Nothing here is computed; all values are literals.
 */
package app.res2;

public final class StyleableRes {

    /**
     * indexA to indexC are positions 0 to 2; the code does not tie them to any particular array.
     */
    public static final int indexA = 0;
    public static final int indexB = 1;
    public static final int indexC = 2;
    /**
     * indexD to indexG jump to positions 7 to 10, skipping 3 to 6, so an array read with indexG
     * needs at least 11 entries; styleableAttrsA, for example, has 29.
     */
    public static final int indexD = 7;
    public static final int indexE = 8;
    public static final int indexF = 9;
    public static final int indexG = 10;
    /**
     * Positions 0, 1 and 2 of styleableAttrsH, which has exactly three entries, so each of these
     * indexes is in range.
     */
    public static final int styleableAttrsHIndex0 = 0;
    public static final int styleableAttrsHIndex1 = 1;
    public static final int styleableAttrsHIndex2 = 2;
    /**
     * Positions 0 to 2 of styleableAttrsU, which is also exactly three entries long.
     */
    public static final int styleableAttrsUIndex0 = 0;
    public static final int styleableAttrsUIndex1 = 1;
    public static final int styleableAttrsUIndex2 = 2;
    /**
     * 29 ids; 2130968654, 2130968661, 2130969144, 2130969724 and 2130969878 also appear in
     * styleableAttrsE, and the run 2130968908 to 2130968913 reappears in styleableAttrsD0.
     */
    public static final int[] styleableAttrsA = {
            2130968654,
            2130968661,
            2130968662,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968970,
            2130968989,
            2130968990,
            2130969028,
            2130969144,
            2130969151,
            2130969160,
            2130969161,
            2130969172,
            2130969193,
            2130969217,
            2130969352,
            2130969475,
            2130969534,
            2130969544,
            2130969545,
            2130969720,
            2130969724,
            2130969864,
            2130969878
    };
    /**
     * Single entry, so 0 is its only valid position; the same value opens styleableAttrsUpperP.
     */
    public static final int[] styleableAttrsB = {
            16842931
    };
    /**
     * Single entry, so 0 is its only valid position.
     */
    public static final int[] styleableAttrsC = {
            16843071
    };
    /**
     * Empty array of length 0, so any index into it, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableAttrsD = {

    };
    /**
     * Six ids, five of them shared with styleableAttrsA; only 2130968830 is not in A.
     */
    public static final int[] styleableAttrsE = {
            2130968654,
            2130968661,
            2130968830,
            2130969144,
            2130969724,
            2130969878
    };
    /**
     * Two ids, so the valid positions are 0 and 1.
     */
    public static final int[] styleableAttrsF = {
            2130969053,
            2130969199
    };
    /**
     * Eight ids; the first, 16842994, is also in styleableAttrsG0.
     */
    public static final int[] styleableAttrsG = {
            16842994,
            2130968747,
            2130968748,
            2130969340,
            2130969341,
            2130969470,
            2130969659,
            2130969671
    };
    /**
     * Three ids, each exactly one less than the matching entry of styleableAttrsU, for example
     * 2130968713 here against 2130968714 there.
     */
    public static final int[] styleableAttrsH = {
            2130968713,
            2130968717,
            2130969634
    };
    /**
     * Three consecutive values, 2130969858 to 2130969860.
     */
    public static final int[] styleableAttrsL = {
            2130969858,
            2130969859,
            2130969860
    };
    /**
     * Six ids, identical in value and order to styleableAttrsUpperZ.
     */
    public static final int[] styleableAttrsM = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Two ids; 16843161 recurs in styleableAttrsO and styleableAttrsA0, and 16842960 recurs in
     * styleableAttrsUpperR, styleableAttrsUpperS and styleableAttrsG0.
     */
    public static final int[] styleableAttrsN = {
            16842960,
            16843161
    };
    /**
     * Four ids: 16843161, then three consecutive values from 16843849 to 16843851.
     */
    public static final int[] styleableAttrsO = {
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Four ids, so the valid positions are 0 to 3.
     */
    public static final int[] styleableAttrsP = {
            16843033,
            2130969690,
            2130969862,
            2130969863
    };
    /**
     * Four ids; the first, 16843074, is also in styleableAttrsB0, and the last three are
     * consecutive.
     */
    public static final int[] styleableAttrsQ = {
            16843074,
            2130969854,
            2130969855,
            2130969856
    };
    /**
     * Seven ids, including the run 16843117 to 16843120; its first value, 16842804, also opens
     * styleableAttrsS.
     */
    public static final int[] styleableAttrsR = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * 22 ids; its last four values, 2130969115, 2130969124, 2130969768 and 2130969824, also end
     * styleableAttrsC0.
     */
    public static final int[] styleableAttrsS = {
            16842804,
            2130968646,
            2130968647,
            2130968648,
            2130968649,
            2130968650,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969034,
            2130969083,
            2130969115,
            2130969124,
            2130969246,
            2130969332,
            2130969768,
            2130969824
    };
    /**
     * The largest table, with 127 ids, so its positions run from 0 to 126; it contains 16842926,
     * the first value of styleableAttrsUpperT, and 2130969160 from styleableAttrsA.
     */
    public static final int[] styleableAttrsT = {
            16842839,
            16842926,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968589,
            2130968590,
            2130968592,
            2130968593,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968609,
            2130968610,
            2130968611,
            2130968615,
            2130968623,
            2130968624,
            2130968625,
            2130968626,
            2130968645,
            2130968720,
            2130968740,
            2130968741,
            2130968742,
            2130968743,
            2130968744,
            2130968750,
            2130968751,
            2130968777,
            2130968786,
            2130968843,
            2130968844,
            2130968845,
            2130968848,
            2130968849,
            2130968850,
            2130968851,
            2130968868,
            2130968870,
            2130968881,
            2130968923,
            2130968986,
            2130968987,
            2130968988,
            2130968992,
            2130968999,
            2130969019,
            2130969020,
            2130969025,
            2130969026,
            2130969027,
            2130969160,
            2130969186,
            2130969336,
            2130969337,
            2130969338,
            2130969339,
            2130969342,
            2130969343,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969348,
            2130969349,
            2130969350,
            2130969506,
            2130969507,
            2130969508,
            2130969533,
            2130969535,
            2130969552,
            2130969555,
            2130969556,
            2130969557,
            2130969616,
            2130969618,
            2130969626,
            2130969627,
            2130969682,
            2130969683,
            2130969733,
            2130969791,
            2130969793,
            2130969794,
            2130969795,
            2130969797,
            2130969798,
            2130969799,
            2130969800,
            2130969812,
            2130969813,
            2130969881,
            2130969882,
            2130969884,
            2130969885,
            2130969933,
            2130969948,
            2130969949,
            2130969950,
            2130969951,
            2130969952,
            2130969953,
            2130969954,
            2130969955,
            2130969956,
            2130969957
    };
    /**
     * Three ids, each one greater than its counterpart in styleableAttrsH, read through the
     * styleableAttrsUIndex constants.
     */
    public static final int[] styleableAttrsU = {
            2130968714,
            2130968718,
            2130969635
    };
    /**
     * Single entry, so 0 is its only valid position.
     */
    public static final int[] styleableAttrsY = {
            2130968628
    };
    /**
     * Eleven ids, including the run 2130968944 to 2130968947.
     */
    public static final int[] styleableAttrsZ = {
            2130968594,
            2130968630,
            2130968631,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968978,
            2130969505,
            2130969537,
            2130969632
    };
    /**
     * Five ids; 16843173 is also the first entry of styleableAttrsUpperN.
     */
    public static final int[] styleableAttrsUpperH = {
            16843173,
            16843551,
            16844359,
            2130968629,
            2130969242
    };
    /**
     * Four ids, so the valid positions are 0 to 3.
     */
    public static final int[] styleableAttrsUpperI = {
            16843015,
            2130968745,
            2130968752,
            2130968753
    };
    /**
     * Eight ids, so the valid positions are 0 to 7.
     */
    public static final int[] styleableAttrsUpperJ = {
            2130968641,
            2130968642,
            2130968690,
            2130968842,
            2130969011,
            2130969131,
            2130969681,
            2130969840
    };
    /**
     * Seven consecutive values, 2130969116 to 2130969122; styleableAttrsUpperL holds the
     * neighbours 2130969114 and 2130969123 on either side.
     */
    public static final int[] styleableAttrsUpperK = {
            2130969116,
            2130969117,
            2130969118,
            2130969119,
            2130969120,
            2130969121,
            2130969122
    };
    /**
     * Ten ids; 2130969124 is shared with styleableAttrsS and styleableAttrsC0.
     */
    public static final int[] styleableAttrsUpperL = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969114,
            2130969123,
            2130969124,
            2130969125,
            2130969912
    };
    /**
     * Twelve ids, ending in the consecutive run 16844048 to 16844051.
     */
    public static final int[] styleableAttrsUpperM = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Two ids; 16843173 also opens styleableAttrsUpperH.
     */
    public static final int[] styleableAttrsUpperN = {
            16843173,
            16844052
    };
    /**
     * Nine ids; 16842927 also opens styleableAttrsD0, and 2130968990 is also in styleableAttrsA.
     */
    public static final int[] styleableAttrsUpperO = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968990,
            2130968996,
            2130969424,
            2130969653
    };
    /**
     * Four ids, starting with the single value of styleableAttrsB.
     */
    public static final int[] styleableAttrsUpperP = {
            16842931,
            16842996,
            16842997,
            16843137
    };
    /**
     * Two consecutive values, so the valid positions are 0 and 1.
     */
    public static final int[] styleableAttrsUpperQ = {
            16843436,
            16843437
    };
    /**
     * Six ids; all but 16843232 also appear in styleableAttrsUpperS, in the same order.
     */
    public static final int[] styleableAttrsUpperR = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * 23 ids, including the run 16843233 to 16843237.
     */
    public static final int[] styleableAttrsUpperS = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968591,
            2130968612,
            2130968614,
            2130968632,
            2130968907,
            2130969179,
            2130969180,
            2130969484,
            2130969649,
            2130969887
    };
    /**
     * Nine ids, including the run 16843052 to 16843057.
     */
    public static final int[] styleableAttrsUpperT = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969541,
            2130969714
    };
    /**
     * Three ids; 16843126 is also in styleableAttrsUpperY.
     */
    public static final int[] styleableAttrsUpperU = {
            16843126,
            16843465,
            2130969494
    };
    /**
     * Single entry, so 0 is its only valid position.
     */
    public static final int[] styleableAttrsUpperV = {
            2130969701
    };
    /**
     * Two ids, so the valid positions are 0 and 1.
     */
    public static final int[] styleableAttrsUpperW = {
            2130969496,
            2130969503
    };
    /**
     * 17 ids; the first, 16842970, is also in styleableAttrsE0.
     */
    public static final int[] styleableAttrsUpperX = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968823,
            2130968898,
            2130968980,
            2130969133,
            2130969181,
            2130969247,
            2130969549,
            2130969550,
            2130969614,
            2130969615,
            2130969719,
            2130969728,
            2130969940
    };
    /**
     * Five ids; the last, 2130969534, also appears in styleableAttrsA and styleableAttrsD0.
     */
    public static final int[] styleableAttrsUpperY = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969534
    };
    /**
     * The same six values as styleableAttrsM, in the same order.
     */
    public static final int[] styleableAttrsUpperZ = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Single entry, 16843161, which is shared with styleableAttrsN and styleableAttrsO.
     */
    public static final int[] styleableAttrsA0 = {
            16843161
    };
    /**
     * 14 ids; the third, 16843074, is also the first entry of styleableAttrsQ.
     */
    public static final int[] styleableAttrsB0 = {
            16843044,
            16843045,
            16843074,
            2130969658,
            2130969684,
            2130969731,
            2130969732,
            2130969734,
            2130969846,
            2130969847,
            2130969848,
            2130969893,
            2130969900,
            2130969901
    };
    /**
     * 16 ids: twelve smaller values followed by the four values that also end styleableAttrsS.
     */
    public static final int[] styleableAttrsC0 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969115,
            2130969124,
            2130969768,
            2130969824
    };
    /**
     * 30 ids, the second-largest table; it reuses the run 2130968908 to 2130968913 from
     * styleableAttrsA.
     */
    public static final int[] styleableAttrsD0 = {
            16842927,
            16843072,
            2130968746,
            2130968831,
            2130968832,
            2130968908,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130969352,
            2130969353,
            2130969417,
            2130969425,
            2130969472,
            2130969473,
            2130969534,
            2130969720,
            2130969722,
            2130969723,
            2130969864,
            2130969868,
            2130969869,
            2130969870,
            2130969871,
            2130969872,
            2130969873,
            2130969875,
            2130969877
    };
    /**
     * Five ids, so the valid positions are 0 to 4.
     */
    public static final int[] styleableAttrsE0 = {
            16842752,
            16842970,
            2130969498,
            2130969502,
            2130969838
    };
    /**
     * Three ids, so the valid positions are 0 to 2.
     */
    public static final int[] styleableAttrsF0 = {
            16842964,
            2130968663,
            2130968664
    };
    /**
     * Three ids; 16842960 is also in styleableAttrsN and 16842994 is also in styleableAttrsG.
     */
    public static final int[] styleableAttrsG0 = {
            16842960,
            16842994,
            16842995
    };
}
