/*
 * Holds one shared makeup configuration object, created lazily, and converts between UI slider
 * values and the values applied to the image. The static block loads the native libraries when the
 * class is first used. sharedInstance then builds the one instance, and init installs the default
 * template, color, intensity and converter configs. resContentProvider and originalStyleIdentity
 * must be assigned before makeupFactory is first called. The factory later reads these public
 * fields back through sharedInstance.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupDefaultIntensityConfigDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupStyleParamConverterDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupTemplateColorConfigDefault;
import arcsoft.pssg.aplmakeupprocess.style.APLMakeupTemplateIdentityConfigDefault;

public class APLMakeupConfig
{
    /**
     * Uses double-checked locking on a volatile field. init runs on a local instance before that
     * instance is published, so a thread that skips the lock never sees a half-initialized config.
     */
    public static APLMakeupConfig sharedInstance()
    {
        if (s_instance == null) {
            synchronized (APLMakeupConfig.class) {
                if (s_instance == null) {
                    APLMakeupConfig instance = new APLMakeupConfig();
                    instance.init();
                    s_instance = instance;
                }
            }
        }
        return s_instance;
    }

    /**
     * Scales an item intensity by the ratio of the given style intensity to the default style
     * intensity, then clamps the result to -100..100. For example, with a default of 50, item 80
     * and style 100 give 100*80/50 = 160, which is clamped to 100. Integer division truncates
     * toward zero, and a default of 0 throws ArithmeticException.
     */
    public static int calcIntensityByStyleIntensity(int _item_intency,int _style_intensity){
        int iStyle_Intensity=
                APLMakeupConfig.sharedInstance().defaultIntensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
        int st=_style_intensity*_item_intency/iStyle_Intensity;
        if(st>100) st=100;
        if(st<-100)st=-100;

        return  st;
    }

    /**
     * Creates the factory at most once, under the instance lock. It throws IllegalStateException
     * until both required fields are set. Once the factory exists the check is skipped, so
     * clearing those fields later does not stop this method from returning it.
     */
    public synchronized APLMakeupFactory makeupFactory()
    {
        if(m_makeupFactory == null) {
            if(resContentProvider == null || originalStyleIdentity == null)
                throw new IllegalStateException("resContentProvider and originalStyleIdentity must be assigned!");
            m_makeupFactory = new APLMakeupFactory();
        }
        return m_makeupFactory;
    }

    /**
     * Returns the default style intensity when the dictionary has an entry for any of the listed
     * item types, and -1 when none is present. A null dictionary throws NullPointerException on
     * the first lookup.
     */
    public int calcStyleIntensityByFeatures(MakeupItemDictionary _makeup_items)
    {
        int iStyleIntensity = -1;
        if(_makeup_items.get(APLMakeupItemType.APLMakeupItemType_DeBlemish) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_DePouch) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Foundation) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Blush) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_FaceSmile) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_TeethWhiten) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Lipstick) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Gloss) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Eyeshadow) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Glitter) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Eyelash) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Eyeline) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Eyebrow) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_IrisColor) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_EyeBrighten) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_EyeBig) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_FaceSlender) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_CheekUp) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_NoseHigh) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_LipTattoo) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_LipMatte) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Contour) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_EyeshadowLower) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_GlitterLower) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_EyeshadowUpper) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_GlitterUpper) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Satin) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Upper) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_ColorGlitter_Lower) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_LipGlitter) != null ||

                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_ColorLipstick) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_LipstickUnion) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_GlitterUpLow)!=null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_EyeShadowUpLow) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Reflection) != null ||
                _makeup_items.get(APLMakeupItemType.APLMakeupItemType_Bronzer) != null)
        {
            iStyleIntensity = defaultIntensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_StyleIntensity);
        }

        return iStyleIntensity;
    }

    /**
     * Each call replaces resContentProvider with a new ResProvider built on this context. The
     * factory looks the provider up again on every face-outline call, so the newest one is used.
     */
    public void setApplicationContext(Context context)
    {
        mAppContext=context;
        resContentProvider = new ResProvider(context);
    }

    /**
     * Has an empty body, but calling it forces class initialization, which runs the static block
     * that loads the native libraries.
     */
    public static void loadRelatedSoLib()
    {

    }

    // 完成内部数据的初始化，只能调用一次
    private void init()
    {
        // These are the default implementations of the pluggable configs; callers may replace the
        // public fields afterwards.
        templateIdentityConfig = new APLMakeupTemplateIdentityConfigDefault();
        templateColorConfig = new APLMakeupTemplateColorConfigDefault();
        defaultIntensityConfig = new APLMakeupDefaultIntensityConfigDefault();
        styleParamCompatibleConverter = new APLMakeupStyleParamConverterDefault();
        decideValidFaceConfig = null;
        m_bAssertMsgOutput = false;

        realhairCachePath = "/sdcard/Android/data/com.jalsario.internal/bulkan_cache.bin";

    }

    // uiDeblemishValue 范围 0-100
    public int calcRealDeblemishByUI(int realValue, int uiDeblemishValue){
        final double kDeblemishMaxUIWeight = 0.20;

        // Moves the base value toward 100 by up to 20% of the remaining gap, weighted by the UI
        // value. It rounds by adding 0.5 before truncating. For example, base 50 and UI 100 give
        // 50.5 + 0.2*100*50/100 = 60.5, so 60.
        int curValue = (int) (realValue + 0.5 +
                kDeblemishMaxUIWeight*
                        uiDeblemishValue*
                        (100-realValue)
                        / 100.0);

        curValue = clamp(curValue, 0,100);
        return curValue;
    }

    // delblemishValue 范围 0-100
    public int calcUIDeblemishByReal(int uiDeblemishValue, int delblemishValue){
        final double kDeblemishMaxUIWeight = 0.20;
        // Inverts calcRealDeblemishByUI, taking the combined value first and the UI value second.
        // Solving c = r + 0.002*u*(100 - r) for r gives (c - 0.2u)/(1 - 0.002u). For example,
        // combined 60 and UI 100 give 40/0.8 = 50. For UI values from 0 to 100 the divisor stays
        // between 0.8 and 1.
        int curValue = (int) ((uiDeblemishValue -
                delblemishValue*kDeblemishMaxUIWeight )
                / (1.0 - delblemishValue*0.002)
                +0.5);

        curValue = clamp(curValue, 0,100);
        return curValue;
    }

    // skinSoftValue范围 0-100
    public int calcRealSkinSoftByUISoft(int realValue, int skinSoftValue) {
        float _soft_ui_weight = m_softRatio;

        // Uses the same blend as the deblemish conversion, but with the 0.4 soft ratio. For
        // example, base 50 and UI 100 give 50.5 + 0.4*100*50/100 = 70.5, so 70.
        int curValue = (int) (realValue + 0.5 +
                _soft_ui_weight*
                        skinSoftValue *
                        (100-realValue)
                        / 100.0f);

        return clamp(curValue, 0,100);
    }

    // skinSoftValue范围 0-100
    public int calcUISoftByRealSkinSoft(int uiSkinSoftValue, int addRealSoftValue) {
        float _soft_ui_weight = m_softRatio;
        // Solves the soft blend back for the base value, with the combined value first and the UI
        // value second. For example, combined 70 and UI 100 give (70 - 40)/(1 - 0.4) = 50. The
        // divisor is 0.6 at UI 100.
        int curValue =
                (int) ((uiSkinSoftValue - _soft_ui_weight*addRealSoftValue) / (1- _soft_ui_weight*addRealSoftValue*0.01) + 0.5);

        return clamp(curValue, 0,100);
    }

    public boolean isOutputAssertMsg() {
        return m_bAssertMsgOutput;
    }
    public void setOutputAssertMsg(boolean output_assert) {
        m_bAssertMsgOutput = output_assert;
    }

    /////////////////// private ///////////////////////////
    private static final float m_softRatio =0.4f;
    /**
     * volatile is what makes the unlocked first check in sharedInstance see a fully built
     * instance.
     */
    private static volatile APLMakeupConfig s_instance=null;

    private Context mAppContext;

    private boolean                             m_bAssertMsgOutput;
    private APLMakeupFactory                    m_makeupFactory;

    /**
     * Every caller in this class passes 0 and 100 as the bounds.
     */
    private int clamp(int sourceValue, int minValue, int maxValue )
    {
        int dstValue = sourceValue;

        if(dstValue > maxValue )
            dstValue = 100;
        else if(dstValue < minValue)
            dstValue = minValue;

        return dstValue;
    }

    static {

        // Loads the native libraries in this fixed order. The first failure is printed and
        // swallowed, so the class still initializes, but the libraries after the failing one are
        // not loaded.
        try {
            System.loadLibrary("c++_shared");

            System.loadLibrary("arcsoft_pichair");
            RawImage.loadRelatedSoLib();
            System.loadLibrary("mpbase");
            System.loadLibrary("ArcSoftSpotlight");
            System.loadLibrary("arcsoft_flawless_face");
            System.loadLibrary("aplmakeupengine");
            System.loadLibrary("aplmakeupprocess");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        s_instance=null;
     }

    /**
     * These public fields are not synchronized. makeupFactory requires this field and
     * originalStyleIdentity to be set before its first call.
     */
    public APLMakeupAppProvide.APLResContentProvider                                resContentProvider;
    public APLMakeupAppProvide.APLStyleIdentity                                     originalStyleIdentity;
    public APLMakeupAppProvide.APLMakeupTemplateIdentityConfig                      templateIdentityConfig;
    public APLMakeupAppProvide.APLMakeupTemplateColorConfig                         templateColorConfig;
    public APLMakeupAppProvide.APLMakeupDefaultIntensityConfig                      defaultIntensityConfig;
    public APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter               styleParamCompatibleConverter;
    public APLMakeupAppProvide.APLMakeupDecideValidFaceConfig                       decideValidFaceConfig;
    public String                                                                   realhairCachePath;
}
