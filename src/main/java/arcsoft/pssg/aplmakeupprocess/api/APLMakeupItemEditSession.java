/*
 * Declares the contract for a session that edits one makeup item. It covers which item type the
 * session controls, which kind of editing it offers, a free-form extra tag, and two flags: one for
 * always using the default intensity and one for forcing makeup to be drawn. The nested enum names
 * the editing kinds, and each kind carries a fixed integer code.
 */
package arcsoft.pssg.aplmakeupprocess.api;

public interface APLMakeupItemEditSession
{
    //////////////////// public ///////////////////////////////
    /// 美妆各类型定义
    public enum APLMakeupItemEditSessionType
    {
        APLMakeupItemEditSessionType_Unknown(0),    // 未定义
        APLMakeupItemEditSessionType_Intensity(1),  // 强度
        APLMakeupItemEditSessionType_Color(2),      // 颜色
        APLMakeupItemEditSessionType_TemplateColor(3), // 模板颜色
        APLMakeupItemEditSessionType_TemplateMultiColor(4), // 模板主色，配色
        APLMakeupItemEditSessionType_TemplateIntensity(5),  // 模板的强度

        APLMakeupItemEditSessionType_TwiceTemplateColor(6),  // 两次操作的模板颜色

        APLMakeupItemEditSessionType_TemplateColorTwoIntensity(7), // 一次模板颜色，两次强度
        APLMakeupItemEditSessionType_Hair(8),       // 染发

        APLMakeupItemEditSessionType_TwiceMultiTemplateColor(9),  // 两次多主色

        APLMakeupItemEditSessionType_ColorTwoIntensity(10),     // 颜色+ 2强度

        APLMakeupItemEditSessionType_3DFacePaint(11), // 3D脸谱
        APLMakeupItemEditSessionType_EyebrowShape(12), // 眉形


        APLMakeupItemEditSessionType_LipstickUnion(301),//唇妆联合
        APLMakeupItemEditSessionType_GlitterUpLow(302),//上下眼亮片
        APLMakeupItemEditSessionType_TwiceTemplateMultiColor(303),
        APLMakeupItemEditSessionType_MultiTemplateIntensity(304),//多模板的强度
        APLMakeupItemEditSessionType_TwiceAccessory(305),
        APLMakeupItemEditSessionType_SingleAccessory(306),

        APLMakeupItemEditSessionType_Lip(307),   //唇


        APLMakeupItemEditSessionType_Foundation(308),
        APLMakeupItemEditSessionType_EyeColor(309);
        /**
         * Holds the fixed code for each kind. The codes jump from 12 to 301, so they cannot be
         * computed from the ordinal. The field is package-private, so only code in this package
         * can read it.
         */
        final int nativeInt;
        private APLMakeupItemEditSessionType(int ni)
        {
            nativeInt = ni;
        }
    };

    // 返回该美妆参数控制Session所控制的美妆类型
    public APLMakeupItemType getItemType();

    // 返回该美妆参数控制Session所控制的美妆的编辑Session类型
    public APLMakeupItemEditSessionType  getSessionType();


    /**
     对这个session中item的特殊标记。
     */
    public String getExtraTag();
    public boolean setExtraTag(String tag);

    // 设置始终使用默认的强度
    public void setAlwaysUseDefautlIntensity(boolean bAlwaysUseDefautlIntensity);
    // 是否始终使用默认的强度
    public boolean isAlwaysUseDefautlIntensity();


    /**
     设置强制上彩，不管有没脸都让你画上去
     */
    public void setForceMakeup(boolean bForceMakeup);
    public boolean isForceMakeup();
}
