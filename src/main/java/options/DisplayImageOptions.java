package options;

import android.graphics.drawable.BitmapDrawable;

/**
 * How ImageLoader loads one image. Resource ids of 0 mean none. scaleType picks Glide's disk
 * cache strategy (1 none, 2 data, 3 resource, 4 all, otherwise automatic); diskCacheStrategy 0 or
 * 1 picks one of two further request options, any other value leaves them. The builder's method
 * names are those its callers use.
 */
public class DisplayImageOptions {

    /** Set by each ImageLoader entry point: 1 file, 2 string, 3 URL, 4 asset, 5 Uri, 7 resource. */
    public int sourceType;
    public boolean isGif;
    public int placeholderResId;
    public int errorResId;
    public int fallbackResId;
    public int width;
    public int height;
    public boolean cacheInMemory;
    public int scaleType;
    public int diskCacheStrategy = -1;
    public boolean centerCrop;
    public boolean dontAnimate;
    /** 1 rounds all corners by cornerRadius, 2 only the top ones, 3 crops to a circle. */
    public int transformationType;
    public int cornerRadius;
    public boolean preferArgb8888;
    /** Zeroes the view's bounds before the load. */
    public boolean forceLayout;
    public float thumbnailScale;
    /** When set, the loaded bitmap goes here instead of into the view. */
    public BitmapCallback callback;

    public interface BitmapCallback {
        void onLoaded(BitmapDrawable bitmap);
    }

    public static DisplayImageOptions create() {
        return new DisplayImageOptions();
    }

    public static class ImageOptionsBuilder {
        private final DisplayImageOptions options = new DisplayImageOptions();

        public ImageOptionsBuilder showImageOnLoading(int resId) {
            options.placeholderResId = resId;
            return this;
        }

        public ImageOptionsBuilder loadingImage(int resId) {
            return showImageOnLoading(resId);
        }

        public ImageOptionsBuilder showOnLoading(int resId) {
            return showImageOnLoading(resId);
        }

        public ImageOptionsBuilder showImageOnFail(int resId) {
            options.errorResId = resId;
            return this;
        }

        public ImageOptionsBuilder failImage(int resId) {
            return showImageOnFail(resId);
        }

        public ImageOptionsBuilder showOnFail(int resId) {
            return showImageOnFail(resId);
        }

        /** Shown when the image's address is null. */
        public ImageOptionsBuilder showImageForEmptyUri(int resId) {
            options.fallbackResId = resId;
            return this;
        }

        public ImageOptionsBuilder cacheInMemory() {
            options.cacheInMemory = true;
            return this;
        }

        /** Glide's automatic strategy already caches on disk; setScaleType may pick another. */
        public ImageOptionsBuilder cacheOnDisk() {
            return this;
        }

        /** Glide applies the EXIF orientation by itself. */
        public ImageOptionsBuilder considerExif() {
            return this;
        }

        public ImageOptionsBuilder considerExifParams() {
            return this;
        }

        /** Glide's into() already clears the view's old picture before each load. */
        public ImageOptionsBuilder resetViewBeforeLoading() {
            return this;
        }

        public ImageOptionsBuilder setScaleType(int scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public DisplayImageOptions build() {
            return options;
        }
    }
}
