package image.loader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import options.DisplayImageOptions;
import options.LoadCallback;

/**
 * 图片加载库封装类
 */
public abstract class ImageLoader {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ImageLoader instance;

    //获取实例
    public static ImageLoader getInstance() {
        // The unsynchronized read lets later calls skip the lock; the second check stops two
        // threads from both creating one.
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    // This is the only concrete loader created here, so every caller shares one
                    // GlideImageLoader.
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 加载assets图片
     *
     * @param context  上下文，可为Application,Activity
     * @param path     图片地址
     * @param explicit 其他参数规范类{@link DisplayImageOptions}
     */
    public abstract <T extends ImageView> void loadAsset(Context context, String path, T view, DisplayImageOptions explicit);

    /**
     * 加载文件图片
     *
     * @param path     图片地址
     * @param explicit 其他参数规范类{@link DisplayImageOptions}
     */
    public abstract <T extends ImageView> void loadFile(Context context, String path, T view, DisplayImageOptions explicit);

    //加载URL
    public abstract <T extends ImageView> void loadUrl(Context context, String path, T view, DisplayImageOptions explicit);

    /**
     * 加载URL
     *
     * @param context  上下文，可为Application,Activity
     * @param callback 回调，成功or失败
     */
    public abstract <T extends ImageView> void loadUrlWithCallback(Context context, String path, T view, DisplayImageOptions explicit, LoadCallback callback);

    /**
     * 加载资源图片id
     *
     * @param path     图片资源id
     * @param explicit 其他参数规范类{@link DisplayImageOptions}
     */
    public abstract <T extends ImageView> void loadResource(Context context, int path, T view, DisplayImageOptions explicit);

    /**
     * 加载图片资源uri
     *
     * @param explicit 其他参数规范类{@link DisplayImageOptions}
     */
    public abstract <T extends ImageView> void loadUri(Context context, Uri path, T view, DisplayImageOptions explicit);

    /**
     * 加载图片字符串
     */
    public abstract <T extends ImageView> void loadString(Context context, String path, T view, DisplayImageOptions explicit);

}
