/*
 * Loads images through Glide into an ImageView, or into a caller-supplied callback, from assets,
 * files, URLs, strings, Uris, resource ids or other models. Every public load method fills in
 * default options when none are given and writes a source type code into them. It then calls
 * loadInto, which picks how the model is passed to Glide from that code and applies the options
 * one by one to a single request builder. An optional LoadCallback learns whether the load
 * succeeded and the intrinsic size of the result.
 */
package image.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import options.DisplayImageOptions;
import options.LoadCallback;

import java.io.File;

/**
 * 图片加载库封装类
 */

public class GlideImageLoader extends ImageLoader {
    // 请求监听器
    private RequestListener<Object> createListener(final LoadCallback callback) {
        // Both methods return false, so Glide still carries on with its normal handling (setting
        // the target or error drawable) after the callback runs.
        return new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                if (callback != null) {
                    // A failure is reported as (false, 0, 0).
                    callback.onResult(false, 0, 0);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    if (resource instanceof Drawable) {
                        Drawable drawable = (Drawable) resource;
                        // Sizes are the drawable's intrinsic pixels; a resource that is not a
                        // Drawable reports success with 0 by 0.
                        callback.onResult(true, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } else {
                        callback.onResult(true, 0, 0);
                    }
                }
                return false;
            }
        };
    }

    // 内部加载引导函数
    @SuppressLint("CheckResult")
    private <T extends ImageView> void loadInto(Context context, Object path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        // A null context or view ends the call silently, and so does a finishing or destroyed
        // Activity, since Glide.with rejects destroyed activities.
        if (null == context || null == view) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        RequestManager requestManager = Glide.with(context);
        // GIF mode decodes GifDrawable results; otherwise any drawable type is accepted.
        RequestBuilder requestBuilder = explicit.isGif ? requestManager.asGif() : requestManager.asDrawable();

        // The path is cast to the type its code expects, so a mismatch such as code 5 with a
        // String throws ClassCastException.
        switch (explicit.sourceType) {
            case 1:
                requestBuilder = requestBuilder.load("file://" + path);
                break;
            case 2:
                requestBuilder = requestBuilder.load((String) path);
                break;
            case 3:
                requestBuilder = requestBuilder.load((String) path);
                break;
            case 4:
                requestBuilder = requestBuilder.load("file:///android_asset/" + path);
                break;
            case 5:
                requestBuilder = requestBuilder.load((Uri) path);
                break;
            case 6:
                requestBuilder = requestBuilder.load((File) path);
                break;
            case 7:
                requestBuilder = requestBuilder.load((Integer) path);
                break;
            case 8:
                requestBuilder = requestBuilder.load(path);
                break;
            // An unknown code starts no request and invokes no callback.
            default:
                return;
        }

        // Resource ids are applied only when positive, so 0 leaves the placeholder, error and
        // fallback unset.
        if (explicit.placeholderResId > 0) {
            requestBuilder.placeholder(explicit.placeholderResId);
        }

        // Memory caching is skipped unless cacheInMemory is set, and the disk strategy comes from
        // scaleType through toScaleType.
        requestBuilder.skipMemoryCache(!explicit.cacheInMemory).diskCacheStrategy(toScaleType(explicit.scaleType));

        if (explicit.errorResId > 0) {
            requestBuilder.error(explicit.errorResId);
        }
        if (explicit.fallbackResId > 0) {
            requestBuilder.fallback(explicit.fallbackResId);
        }
        // A fixed size is forced only when both sides are positive, e.g. 200 by 0 keeps Glide's
        // own sizing.
        if (explicit.width > 0 && explicit.height > 0) {
            requestBuilder.override(explicit.width, explicit.height);
        }
        // Here diskCacheStrategy picks the fit: 0 gives fitCenter, 1 gives centerInside, and any
        // other value adds neither.
        if (explicit.diskCacheStrategy == 0) {
            requestBuilder.fitCenter();
        } else if (explicit.diskCacheStrategy == 1) {
            requestBuilder.centerInside();
        }
        // centerCrop runs after the fit choice, and a later transformation on the same builder
        // takes precedence over an earlier one.
        if (explicit.centerCrop) {
            requestBuilder.centerCrop();
        }
        // With dontAnimate set, none of the circle or corner transformations below are applied.
        if (explicit.dontAnimate) {
            requestBuilder.dontAnimate();
        } else {
            if (explicit.transformationType == 3) {
                requestBuilder.transform(new CircleCrop());
            } else if (explicit.transformationType == 1) {
                requestBuilder.transform(new RoundedCorners(explicit.cornerRadius));
            } else if (explicit.transformationType == 2) {
                // Type 2 rounds only the two top corners by cornerRadius and leaves the bottom
                // corners square.
                requestBuilder.transform(new GranularRoundedCorners(explicit.cornerRadius, explicit.cornerRadius, 0, 0));
            }
        }
        if (explicit.preferArgb8888) {
            requestBuilder.format(DecodeFormat.PREFER_ARGB_8888);
        }
        // Lays the view out with zero bounds before the request is built.
        if (explicit.forceLayout) {
            view.layout(0, 0, 0, 0);
        }

        if (null != callback) {
            requestBuilder.listener(createListener(callback));
        }

        // A thumbnail is requested only for a scale strictly between 0 and 1; for example, 0.25
        // first shows a quarter-size version.
        if ((explicit.thumbnailScale > 0) && (explicit.thumbnailScale < 1.0f)) {
            requestBuilder.thumbnail(explicit.thumbnailScale);
        }

        // When the options carry their own callback, the result goes there and the view is not
        // filled.
        if (null != explicit.callback) {
            requestBuilder.into(new BaseTarget<Drawable>() {

                @Override
                public void getSize(SizeReadyCallback cb) {
                    // Reports the original size at once, so the full image is loaded and
                    // removeCallback has nothing pending to drop.
                    cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                }

                @Override
                public void removeCallback(SizeReadyCallback cb) {

                }

                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    if (drawable instanceof BitmapDrawable) {
                        explicit.callback.onLoaded((BitmapDrawable) drawable);
                    } else if (drawable instanceof GifDrawable) {
                        // A GIF result is passed on as a bitmap of its first frame; other drawable
                        // types reach no callback.
                        explicit.callback.onLoaded(new BitmapDrawable(view.getResources(), ((GifDrawable) drawable).getFirstFrame()));
                    }
                }
            });
        } else {
            requestBuilder.into(view);
        }
    }

    /**
     * Maps scaleType to a disk cache strategy: 1 NONE, 2 DATA, 3 RESOURCE, 4 ALL, and anything
     * else AUTOMATIC.
     */
    private DiskCacheStrategy toScaleType(int scaleType) {
        DiskCacheStrategy type = DiskCacheStrategy.AUTOMATIC;
        switch (scaleType) {
            case 1:
                type = DiskCacheStrategy.NONE;
                break;
            case 2:
                type = DiskCacheStrategy.DATA;
                break;
            case 3:
                type = DiskCacheStrategy.RESOURCE;
                break;
            case 4:
                type = DiskCacheStrategy.ALL;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public <T extends ImageView> void loadAsset(Context context, String path, T view, DisplayImageOptions explicit) {
        // Default options are created on null; otherwise the caller's object is changed, so a
        // reused options object keeps the last source type written into it.
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 4;
        loadInto(context, path, view, explicit, null);
    }

    @Override
    public <T extends ImageView> void loadFile(Context context, String path, T view, DisplayImageOptions explicit) {
        // The methods without a callback pass null, so createListener is never attached for them.
        loadFileWithCallback(context, path, view, explicit, null);
    }

    @Override
    public <T extends ImageView> void loadUrl(Context context, String path, T view, DisplayImageOptions explicit) {
        loadUrlWithCallback(context, path, view, explicit, null);
    }

    @Override
    public <T extends ImageView> void loadUrlWithCallback(Context context, String path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 3;
        loadInto(context, path, view, explicit, callback);
    }

    @Override
    public <T extends ImageView> void loadResource(Context context, int path, T view, DisplayImageOptions explicit) {
        loadResourceWithCallback(context, path, view, explicit, null);
    }

    @Override
    public <T extends ImageView> void loadUri(Context context, Uri path, T view, DisplayImageOptions explicit) {
        loadUriWithCallback(context, path, view, explicit, null);
    }

    @Override
    public <T extends ImageView> void loadString(Context context, String path, T view, DisplayImageOptions explicit) {
        loadStringWithCallback(context, path, view, explicit, null);
    }

    public <T extends ImageView> void loadFileWithCallback(Context context, String path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 1;
        loadInto(context, path, view, explicit, callback);
    }

    public <T extends ImageView> void loadResourceWithCallback(Context context, int path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 7;
        loadInto(context, path, view, explicit, callback);
    }

    public <T extends ImageView> void loadUriWithCallback(Context context, Uri path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 5;
        loadInto(context, path, view, explicit, callback);
    }

    public <T extends ImageView> void loadStringWithCallback(Context context, String path, T view, DisplayImageOptions explicit, LoadCallback callback) {
        explicit = (explicit == null) ? DisplayImageOptions.create() : explicit;
        explicit.sourceType = 2;
        loadInto(context, path, view, explicit, callback);
    }
}
