package ai.apicalls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.h_2;

import java.io.File;

import k4.a_2;

import t3.b_2;

/**
 * Mirrors each chaining method of its base class, narrowing the return type so that chains keep
 * AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.j_2<TranscodeType> {

    /**
     * Package-private; builders are created by AppRequestManager.d.
     */
    AppRequestBuilder(c_2 glide, com.bumptech.glide.k_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(int placeholderId) {
        // Every override below only calls super and casts. The cast holds only while super returns
        // this builder or a copy of the same class.
        return (AppRequestBuilder<TranscodeType>) super.m0(placeholderId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.n0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(h_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.o0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> t0(t3.g_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.t0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(t3.e_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.u0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> v0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.v0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> w0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.w0(skipMemoryCache);
    }

    /**
     * Kept deprecated to match the base method while still returning the narrower type.
     */
    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> a1(float thumbSizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a1(thumbSizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b1(com.bumptech.glide.j_2<TranscodeType> thumbnailRequest) {
        // Accepts any base-type builder as the thumbnail, not only an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.b1(thumbnailRequest);
    }

    @Override
    public AppRequestBuilder<TranscodeType> z0(t3.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.z0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> B0(t3.l_2<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.B0(transformations);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c1(com.bumptech.glide.l_2<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.c1(transitionOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.C0(isTransformationRequired);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(k4.h_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.D0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(a_2<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.a(other);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast relies on the copy keeping this runtime class.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.j(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(v3.a_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.k(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m() {
        return (AppRequestBuilder<TranscodeType>) super.m();
    }

    @Override
    public AppRequestBuilder<TranscodeType> n(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.n(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o(int i) {
        return (AppRequestBuilder<TranscodeType>) super.o(i);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p() {
        return (AppRequestBuilder<TranscodeType>) super.p();
    }

    @Override
    public AppRequestBuilder<TranscodeType> q(b_2 value) {
        return (AppRequestBuilder<TranscodeType>) super.q(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r(long l) {
        return (AppRequestBuilder<TranscodeType>) super.r(l);
    }

    /**
     * Load overloads. Each parameter is named string whatever its type; only the declared type
     * picks the overload.
     */
    @Override
    public AppRequestBuilder<TranscodeType> R0(Uri string) {
        return (AppRequestBuilder<TranscodeType>) super.R0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> S0(File string) {
        return (AppRequestBuilder<TranscodeType>) super.S0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> T0(Integer string) {
        return (AppRequestBuilder<TranscodeType>) super.T0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> U0(Object string) {
        return (AppRequestBuilder<TranscodeType>) super.U0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> V0(String string) {
        return (AppRequestBuilder<TranscodeType>) super.V0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0() {
        return (AppRequestBuilder<TranscodeType>) super.e0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0() {
        return (AppRequestBuilder<TranscodeType>) super.f0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0() {
        return (AppRequestBuilder<TranscodeType>) super.g0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> h0() {
        return (AppRequestBuilder<TranscodeType>) super.h0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.k0(overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.l0(overrideWidth, overrideHeight);
    }


}
