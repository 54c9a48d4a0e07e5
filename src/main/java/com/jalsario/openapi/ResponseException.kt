/*
 * Maps a Throwable from a network call to a ResponseException with a numeric code and message,
 * which can then become a CommonResponse. Callers use the shared FACTORY's create, then
 * toCommonResponse, which copies both fields.
 */
package com.jalsario.openapi

import com.google.gson.JsonParseException
import com.jalsario.openapi.response.CommonResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

class ResponseException(
        private val errorCode: Int = -1,
        private val errorMsg: String = "Unknown error.") : RuntimeException(errorMsg) {

    companion object {
        val FACTORY = ResponseException.Factory()
    }


    /** Class factory for ResponseException.
     * 发生错误时的错误类
     * 此处服务器返回的错误是Retrofit的异常转换而过来
     */
    class Factory {
        fun create(e: Throwable): ResponseException {
            // The first matching type wins: HTTP errors and unknown hosts give 2000, both timeouts
            // give 2001, and Gson or org.json parse failures give 2002.
            return when (e) {
                is HttpException -> ResponseException(2000, "网络异常(${e.code()}," + e.message() + ")")
                is UnknownHostException -> ResponseException(2000, "网络连接失败，请检查后再试")
                is ConnectTimeoutException -> ResponseException(2001, "请求超时，请稍后再试")
                is SocketTimeoutException -> ResponseException(2001, "请求超时，请稍后再试")
                is JsonParseException -> ResponseException(2002, "数据解析错误，请检查服务器返回数据内容")
                is JSONException -> ResponseException(2002, "数据解析错误，请检查服务器返回数据内容")
                else -> {
                    // Anything else gets 2003, and a null message appears as "null" in the text.
                    return ResponseException(2003, "系统错误(${e.message})")
                }
            }
        }
    }


    fun <T> toCommonResponse(): CommonResponse<T> {
        return CommonResponse<T>(this.errorCode, this.errorMsg)
    }

}
