package startup;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.jalsario.ai.app.MyAppModuleLoader;

/**
 * Sets up the image loader with the app's Glide module (its default options and the OkHttp
 * network loader), which nothing else registers.
 */
public class ExtraInitializer {

    public static void init(Application application) {
        MyAppModuleLoader module = new MyAppModuleLoader();
        GlideBuilder builder = new GlideBuilder();
        module.applyOptions(application, builder);
        Glide.init(application, builder);
        Glide glide = Glide.get(application);
        module.registerComponents(application, glide, glide.getRegistry());
    }
}
