/*
 * Subclasses the Glide request builder so that every chained option call keeps the app's own
 * builder type. Each override only calls the parent and casts the result, which lets a chain such
 * as load(...).centerCrop().override(...) return this type all the way through. The casts hold
 * because the parent returns either this builder or a clone of it, and a clone keeps the runtime
 * class. Instances come from AppRequestManager.as, which is the only place shown that builds one.
 */
package ai.apicalls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.io.File;

import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Adds no state of its own; every behaviour comes from the Glide parent, and the overrides only
 * narrow return types.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> {

    /**
     * Package-private, so code outside this package gets builders through AppRequestManager rather
     * than by constructing them.
     */
    AppRequestBuilder(Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int placeholderId) {
        // Takes a resource id that is drawn while the load is in progress; the Drawable overload
        // below takes a ready-made drawable instead.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // The Option key carries its value type Y, so the compiler rejects a value that does not
        // fit the option.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and throws IllegalArgumentException otherwise; for
        // example, 0.5 loads at half the target size.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        // Kept with @Deprecated because the parent marks it so; it asks for a thumbnail scaled by
        // the multiplier, with the same 0 to 1 range.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbSizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail request may be a plain RequestBuilder, because the parameter type is the
        // Glide base class.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        // The transformations are applied one after another in the order given.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        // Options set in other replace the same options already on this builder; options that
        // other leaves unset are kept.
        return (AppRequestBuilder<TranscodeType>) super.apply(other);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Returns a copy, so options added to the copy do not change this builder. The covariant
        // return type saves callers a cast.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontTransform() {
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(DecodeFormat value) {
        return (AppRequestBuilder<TranscodeType>) super.format(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> frame(long frameTimeMicros) {
        // The time is in microseconds, so frame(2_000_000) asks for the video frame at two
        // seconds.
        return (AppRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * Load overloads; only the declared type picks the overload.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        // Each overload forwards to the parent's matching overload and only narrows the return
        // type.
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Catches every model type without a more specific overload, such as a String variable
     * declared as Object.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size); for example, override(200) asks for 200 by 200 pixels.
        return (AppRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }


}
