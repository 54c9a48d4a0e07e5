package app.content

import com.SelneTix.tools.AppInitializer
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
}
