package ai.apicalls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;

import h4.q_2;

import java.io.File;

public class AppRequestManager extends com.bumptech.glide.k_2 {
    /**
     * Makes image requests return AppRequestBuilder and keeps stored options typed as
     * AppRequestOptions.
     */
    public AppRequestManager(c_2 glide, h4.l_2 lifecycle, q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public synchronized AppRequestManager c(k4.i_2 requestOptions) {
        return (AppRequestManager) super.c(requestOptions);
    }

    @Override
    protected void A(k4.i_2 requestOptions) {
        // Plain options are copied into a new AppRequestOptions, so stored options are always of
        // that subclass.
        if (requestOptions instanceof AppRequestOptions) {
            super.A(requestOptions);
        } else {
            super.A(new AppRequestOptions().a(requestOptions));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> d(Class<ResourceType> resourceClass) {
        // The inherited fields o and p fill the glide and context parameters.
        return new AppRequestBuilder<>(o, this, resourceClass, p);
    }

    @Override
    public AppRequestBuilder<Bitmap> i() {
        // These casts hold only if super builds its request through d above.
        return (AppRequestBuilder<Bitmap>) super.i();
    }

    @Override
    public AppRequestBuilder<Drawable> m() {
        return (AppRequestBuilder<Drawable>) super.m();
    }

    @Override
    public AppRequestBuilder<f4.c_2> n() {
        return (AppRequestBuilder<f4.c_2>) super.n();
    }

    @Override
    public AppRequestBuilder<File> p() {
        return (AppRequestBuilder<File>) super.p();
    }

    @Override
    public AppRequestBuilder<Drawable> t(Uri string) {
        return (AppRequestBuilder<Drawable>) super.t(string);
    }

    @Override
    public AppRequestBuilder<Drawable> u(Object string) {
        return (AppRequestBuilder<Drawable>) super.u(string);
    }

    @Override
    public AppRequestBuilder<Drawable> v(String string) {
        return (AppRequestBuilder<Drawable>) super.v(string);
    }
}
