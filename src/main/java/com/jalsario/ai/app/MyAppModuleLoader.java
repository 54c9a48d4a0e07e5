/*
 * Configures Glide to load URLs through the OkHttp client from HttpRequest and to avoid hardware
 * bitmaps by default. Manifest module parsing is off, so Glide modules declared in the manifest
 * are not loaded.
 */
package com.jalsario.ai.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import com.bumptech.glide.request.RequestOptions;

import app.ui.HttpRequest;

import okhttp3.Call;
import okhttp3.Request;

public class MyAppModuleLoader extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * Fetches the client on each call, so every image request uses whatever client HttpRequest
     * returns at that moment.
     */
    private static Call createCall(Request request) {
        return HttpRequest.getClient().newCall(request);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace removes Glide's default GlideUrl-to-InputStream loaders rather than adding a
        // second one beside them.
        registry.replace(
                GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory(MyAppModuleLoader::createCall)
        );
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);

        // Hardware bitmaps can't have their pixels read or be drawn in software, so images are
        // decoded into normal memory.
        builder.setDefaultRequestOptions(new RequestOptions()
                .disallowHardwareConfig());
    }
}
