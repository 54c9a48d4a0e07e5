/*
 * Reads a JSON array of onboarding entries from a bundled asset file and returns it as a list. A
 * missing or empty file, malformed JSON or an empty array all give an empty list, so callers never
 * receive null.
 */
package app.splash;

import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileToolkit;
import com.SelneTix.tools.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.jalsario.ai.activity.splash.bean.OnBoardingBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import reflect.TypeToken;

public class OnBoardingLoader {


    public static List<OnBoardingBean> loadOnBoardings(Context context) {
        List<OnBoardingBean> onBoardingBeans = new ArrayList<>();
        String path = "onboarding/onboarding.txt";
        String text = FileToolkit.readAssetFile(context, path);
        if (!TextUtils.isEmpty(text)) {
            try {
                // The anonymous subclass captures the full generic list type for the parser.
                Type type = new TypeToken<ArrayList<OnBoardingBean>>() {
                }.getType();
                List<OnBoardingBean> onBoardingBeanList = GsonUtil.getInstance().fromJson(text, type);
                // A null parse result is skipped.
                if (onBoardingBeanList != null && !onBoardingBeanList.isEmpty()) onBoardingBeans.addAll(onBoardingBeanList);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return onBoardingBeans;
    }

}
