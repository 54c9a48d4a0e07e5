package app.content

import com.SelneTix.tools.AppInitializer
import com.jalsario.openapi.response.ContentResponse
import java.util.Properties

/**
 * Where the app's HTTP services live: base_url of assets/server.properties. The OpenApi basic and
 * content services, the AI API and the style downloads are all paths below it.
 */
object ServerSettings {
    @JvmStatic
    val baseUrl: String by lazy {
        val settings = Properties()
        AppInitializer.application.assets.open("server.properties").use { settings.load(it) }
        settings.getProperty("base_url").let { if (it.endsWith("/")) it else "$it/" }
    }

    /** A bundled catalogue with each relative file URL taken as a path on the app's server. */
    @JvmStatic
    fun resolve(response: ContentResponse?): ContentResponse? = response?.copy(result = response.result.orEmpty().map { group ->
        group.copy(items = group.items.orEmpty().map {
            if (it.fileUrl.isNullOrEmpty() || it.fileUrl.startsWith("http")) it else it.copy(fileUrl = baseUrl + it.fileUrl)
        })
    })
}
