/*
 * Sets up the SDK and hands out its two request services. init builds an OkHttp client carrying
 * SignInterceptor, adds the hashed device id to the shared BaseParams, publishes the key pairs to
 * AuthConfig, and creates each service only if its key pair was supplied. The getters throw until
 * init has created the matching service, so init must run first.
 */
package openapi

import android.app.Application
import app.content.BasicRequestApi
import app.content.BasicRequestServiceImpl
import app.content.ContentRequestApi
import app.content.ContentRequestServiceImpl
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DeviceIdUtils
import com.SelneTix.tools.Md5Utils
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

object OpenApi {
    private val baseParams = lazy { BaseParams() }
    private lateinit var customOkHttpClient: OkHttpClient
    private var basicServiceImpl: BasicRequestServiceImpl? = null
    private var contentService: ContentRequestServiceImpl? = null

    fun getBasicService(): BasicRequestServiceImpl {
        if (basicServiceImpl == null) {
            throw RuntimeException("You must init access key for BASIC SERVICE before call this method!")
        }
        return basicServiceImpl!!
    }

    // Kotlin callers read it as a property too
    val basicService: BasicRequestServiceImpl
        /**
         * JvmName avoids a clash with getBasicService(), the name the default getter would
         * otherwise take on the JVM.
         */
        @JvmName("basicService") get() = getBasicService()

    fun getContentService(): ContentRequestServiceImpl {
        if (contentService == null) {
            throw RuntimeException("You must init access key for CONTENT SERVICE before call this method!")
        }
        return contentService!!
    }

    fun getBaseParams(): BaseParams {
        return baseParams.value
    }

    fun init(attachApp: Application, keyPairs: AuthConfig, client: OkHttpClient?) {
        // A caller's client keeps its other settings, but all its interceptors are dropped, so
        // only signing and optional logging run.
        customOkHttpClient = client?.newBuilder()?.apply {
            networkInterceptors().clear()
            interceptors().clear()
        }?.addInterceptor(SignInterceptor(baseParams.value))?.let { builder ->
            if (keyPairs.isStaging) {
                // Added after SignInterceptor, so the logged request is already signed; body
                // logging is enabled only for staging.
                builder.addInterceptor(HttpLoggingInterceptor { msg ->
                    Logger.log(msg)
                }.apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
            return@let builder.build()
        } ?: OkHttpClient.Builder().apply {
            // Without a caller client, 60-second connect, read and write timeouts apply.
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }.addInterceptor(SignInterceptor(baseParams.value)).let { builder ->
            if (keyPairs.isStaging) {
                builder.addInterceptor(HttpLoggingInterceptor { msg ->
                    Logger.log(msg)
                }.apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
            return@let builder.build()
        }
        AppInitializer.init(attachApp)
        Logger.debug = keyPairs.isStaging
        // The device id is stored as an MD5 hash and becomes an imei member of every later
        // sysPara.
        baseParams.value.put("imei", Md5Utils.md5String(DeviceIdUtils.getDeviceId(attachApp)))
        // Must be set before any request runs, because SignInterceptor finds key pairs here.
        AuthConfig.authKeyPairs = keyPairs.authKeyPairs
        if (AuthConfig.authKeyPairs[BasicRequestApi.keyFor(keyPairs.isStaging)] != null) {
            basicServiceImpl = BasicRequestServiceImpl(keyPairs.isStaging, attachApp, customOkHttpClient)
        }
        if (AuthConfig.authKeyPairs[ContentRequestApi.keyFor(keyPairs.isStaging)] != null) {
            contentService = ContentRequestServiceImpl(keyPairs.isStaging, attachApp, customOkHttpClient)
        }
    }
}
