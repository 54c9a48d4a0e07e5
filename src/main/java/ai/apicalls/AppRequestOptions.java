package ai.apicalls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.h_2;

import k4.a_2;

import t3.b_2;

/**
 * Every override only calls super and narrows the return type, so chained calls keep the
 * AppRequestOptions type.
 */
public final class AppRequestOptions extends k4.i_2 {
    @Override
    public AppRequestOptions a(a_2<?> other) {
        // The cast holds only while super returns this object or a copy of the same class. A new
        // option method needs the same override to keep chains typed.
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast relies on the copy keeping this runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions j(Class<?> resourceClass) {
        return (AppRequestOptions) super.j(resourceClass);
    }

    @Override
    public AppRequestOptions k(v3.a_2 diskCacheStrategy) {
        return (AppRequestOptions) super.k(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public AppRequestOptions n(com.bumptech.glide.load.resource.bitmap.k_2 downsampleStrategy) {
        return (AppRequestOptions) super.n(downsampleStrategy);
    }

    @Override
    public AppRequestOptions o(int i) {
        return (AppRequestOptions) super.o(i);
    }

    @Override
    public AppRequestOptions q(b_2 value) {
        return (AppRequestOptions) super.q(value);
    }

    @Override
    public AppRequestOptions r(long l) {
        return (AppRequestOptions) super.r(l);
    }

    @Override
    public AppRequestOptions e0() {
        return (AppRequestOptions) super.e0();
    }

    @Override
    public AppRequestOptions f0() {
        return (AppRequestOptions) super.f0();
    }

    @Override
    public AppRequestOptions g0() {
        return (AppRequestOptions) super.g0();
    }

    @Override
    public AppRequestOptions h0() {
        return (AppRequestOptions) super.h0();
    }

    @Override
    public AppRequestOptions k0(int overrideHeight) {
        return (AppRequestOptions) super.k0(overrideHeight);
    }

    @Override
    public AppRequestOptions l0(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.l0(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestOptions m0(int placeholderId) {
        return (AppRequestOptions) super.m0(placeholderId);
    }

    @Override
    public AppRequestOptions n0(Drawable placeholderDrawable) {
        return (AppRequestOptions) super.n0(placeholderDrawable);
    }

    @Override
    public AppRequestOptions o0(h_2 priority) {
        return (AppRequestOptions) super.o0(priority);
    }

    @Override
    public <Y> AppRequestOptions t0(t3.g_2<Y> option, Y value) {
        return (AppRequestOptions) super.t0(option, value);
    }

    @Override
    public AppRequestOptions u0(t3.e_2 key) {
        return (AppRequestOptions) super.u0(key);
    }

    @Override
    public AppRequestOptions v0(float sizeMultiplier) {
        return (AppRequestOptions) super.v0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions w0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.w0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions z0(t3.l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.z0(transformation);
    }

    @Override

    @SafeVarargs
    public final AppRequestOptions B0(t3.l_2<Bitmap>... transformations) {
        return (AppRequestOptions) super.B0(transformations);
    }

    @Override
    public AppRequestOptions C0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.C0(isTransformationRequired);
    }
}
