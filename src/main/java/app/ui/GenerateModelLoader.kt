package app.ui

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

class GenerateModelLoader(val context: Context) : ModelLoader<String, InputStream> {

    override fun handles(model: String): Boolean {
        // A model must pass this prefix check before Glide calls buildLoadData on this loader.
        return model.startsWith("generate://")
    }

    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        return ModelLoader.LoadData<InputStream>(
            ObjectKey(model),
            GenerateDataFetcher(model, this, width, height)
        )
    }

    class GenerateDataFetcher(
        private val model: String,
        private val loader: GenerateModelLoader,
        private val width: Int,
        private val height: Int
    ) :
        DataFetcher<InputStream> {
        override fun getDataSource(): DataSource {
            // LOCAL because the stream is built in the app rather than downloaded.
            return DataSource.LOCAL
        }

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        override fun cleanup() {}
        override fun cancel() {}

        override fun loadData(
            priority: Priority,
            callback: DataFetcher.DataCallback<in InputStream>
        ) {
            when (model) {
                "generate://failedBySensitiveWord" -> {
                    callback.onDataReady(createJpegStream(loader.context, width, height))
                }

                else -> {
                    callback.onLoadFailed(IllegalStateException("unknown host"))
                }
            }
        }
    }
}
