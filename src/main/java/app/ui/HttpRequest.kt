/*
 * Sends a signed JSON POST and turns the server's envelope into a status code and a typed value.
 * doRequest builds the body from the sysPara headers and from bizParameter or queryParams, signs
 * it, runs the call on IO and maps the outcome to HttpResult. request then unwraps the DataBean
 * envelope, caches its data under requestName and converts it with parseBody. Set requestName,
 * bizParameter and responseType before calling request; every instance shares one OkHttpClient.
 */
package app.ui

import android.net.Uri
import android.util.ArrayMap
import com.SelneTix.tools.GsonUtil
import com.SelneTix.tools.Logger
import com.arcsoft.perfect365.await
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.tools.DataBean
import net.HttpResult
import java.lang.reflect.Type
import java.text.MessageFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

open class HttpRequest(baseUrl: String) {

    /**
     * JvmName renames the generated setters so they don't clash on the JVM with the explicit
     * setRequestName, setTag and setResponseType below.
     */
    @set:JvmName("assignRequestName")
    var requestName:String?=null

    /**
     * Serialized as bizPara; when null, queryParams are sent there instead.
     */
    var bizParameter:Any?=null

    @set:JvmName("assignTag")
    var tag:String?=null

    @set:JvmName("assignResponseType")
    var responseType:Type?=null

    // callers set these in either form, the property or the setter
    fun setRequestName(name: String?) { requestName = name }

    fun setTag(tag: String?) { this.tag = tag }

    fun setResponseType(type: Type?) { responseType = type }
    // when true, the query parameters are left out of the URL
    private var appendParams=true
    /**
     * Sent in the body whenever bizParameter is null, and added to the URL only when appendParams
     * is false.
     */
    var queryParams = ArrayMap<String,Any>(4)
        private set
    private val baseUrl = baseUrl

    companion object {
        /**
         * Created on first use and shared by all requests, with a default client when no module
         * dependency supplies one.
         */
        @JvmStatic
        val client: OkHttpClient by lazy {
            getModuleDependency()?.getHttpClient() ?: OkHttpClient.Builder().build()
        }
    }

    /**
     * With no type, Any or String, a string primitive comes back unquoted and anything else comes
     * back as JSON text, so 5 becomes "5". Other types go through Gson, and a null result throws,
     * which request turns into (-1, null).
     */
    private fun parseBody(json : JsonElement):Any{
        if(responseType==null||responseType==Any::class.java||responseType==String::class.java){
            return when{
                json.isJsonPrimitive->{
                    return (json as? JsonPrimitive)?.takeIf { it.isString }?.asString?:json.toString()
                }
                else->{
                    return json.toString()
                }
            }
        }
        return GsonUtil.getGson().fromJson<Any>(json,responseType)!!
    }


    private fun buildUrl():String{
        if(appendParams || queryParams.isEmpty()){
            return baseUrl
        }
        val uriBuilder= Uri.parse(baseUrl).buildUpon()
        queryParams.entries.forEach {
            uriBuilder.appendQueryParameter(it.key,it.value.toString())
        }
        return uriBuilder.build().toString()
    }

    open suspend fun doRequest():HttpResult<String?>{
        val url=this.buildUrl()

        val tag=this.tag

        val response=withContext(Dispatchers.IO){
            // quoted braces are literal in MessageFormat
            val postdata=MessageFormat("'{'\"sysPara\":{0}, \"bizPara\": {1}'}'").format(arrayOf(ApiHeaders.formatDynamicHeader(),
                GsonUtil.getGson().toJson(bizParameter?:queryParams)))

            val request = Request.Builder()
                    .tag(tag)
                    .url(url)
                    .addHeader("sign", ApiHeaders.signRequest(postdata))
                    .addHeader("P-Access-Key", ApiHeaders.appId)
                    .post(
                            postdata.toRequestBody("application/json".toMediaType())
                    )
                    .build()

            val call=client.newCall(request)

            // Success is stored as status 0 so the outer when can rebuild the HttpResult after
            // leaving the IO context.
            call.await().let {
                when(it){
                    is HttpResult.Success->{
                        Pair(0,it.value)
                    }
                    is HttpResult.Failure->{
                        Logger.logInfo("http","$url request failed,httpStatusCode=${it.statusCode},msg=${it.msg},content=$postdata")
                        Pair(it.statusCode,it.msg)
                    }
                }
            }
        }

        return when(val status=response.first){
            0->{
                HttpResult.Success(response.second)
            }
            else->{
                HttpResult.Failure(status,response.second)
            }
        }
    }


    /**
     * Returns (0, value) on success, (HTTP status, null) on transport failure, (envelope code,
     * null) for a nonzero server code, and (-1, null) for any other exception.
     */
    suspend fun <T> request():Pair<Int,T?>{
        try {
            this.doRequest().let {
                return when(it){
                    is HttpResult.Failure->{
                        Logger.logInfo("http","url=${buildUrl()},failed,code=${it.statusCode},bizParameter=${GsonUtil.getGson().toJson(bizParameter ?: queryParams)}")
                        Pair(it.statusCode,null)
                    }
                    is HttpResult.Success->{
                        withContext(Dispatchers.Default){
                            val envelope=GsonUtil.getGson().fromJson(it.value, DataBean::class.java)
                            if(envelope.code==0){
                                // The raw data is written to the requestName path before parsing,
                                // so it stays cached even if parsing fails.
                                cacheAsync(requestName,envelope.data)
                                val parsed:Any? = parseBody(envelope.data)
                                // The cast is unchecked, so T must match responseType or the
                                // mismatch surfaces where the caller uses the value.
                                Pair(0,parsed as T)
                            }
                            else{
                                Logger.logInfo("http","url=${buildUrl()},failed,code=${envelope.code},msg=${envelope.message}")
                                Pair(envelope.code,null)
                            }
                        }
                    }
                }
            }
        }
        catch (ex:Exception){
            // Cancellation is rethrown so the calling coroutine still stops instead of receiving
            // (-1, null).
            if (ex is CancellationException) throw ex
            ex.printStackTrace()
            return Pair(-1,null)
        }
    }
}
