/*
 * Holds one Retrofit instance built on the given base URL and OkHttp client, with request and
 * response bodies converted by the Gson instance from GsonUtil.
 */
package openapi

import com.SelneTix.tools.GsonUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiClient(
    baseUrl: String,
    okhttpClient: OkHttpClient,
) {

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okhttpClient)
        .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
        .build()
}
