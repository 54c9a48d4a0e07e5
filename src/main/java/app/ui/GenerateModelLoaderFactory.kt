package app.ui

import android.content.Context
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class GenerateModelLoaderFactory(private val context: Context) :
    ModelLoaderFactory<String, InputStream> {

    /**
     * Ignores multiFactory and returns a new loader bound to the factory's context on each build.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
        return GenerateModelLoader(context)
    }

    override fun teardown() {
        // No-op
    }
}
