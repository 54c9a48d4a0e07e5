@file:JvmName("HttpSetup")

package ai.apicalls

import android.app.Application
import app.ui3.ActivityTracker
import com.jalsario.soreal.setModuleDependency
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Registers the activity tracker and hands the module a context built on [httpClient].
 */
fun initialize(application: Application, httpClient: OkHttpClient) {

    val tracker = ActivityTracker.instance
    application.registerActivityLifecycleCallbacks(tracker)

    setModuleDependency(AvatarModuleContext(httpClient))
}

/**
 * OkHttp client configuration
 */
fun createOkHttpClient(): OkHttpClient {
    // Reads and writes may each stay idle for up to ten minutes before the call fails, while
    // connecting gets only sixty seconds.
    return OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(10, TimeUnit.MINUTES)
        .build()
}
