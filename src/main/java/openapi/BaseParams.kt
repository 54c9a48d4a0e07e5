/*
 * Builds the sysPara JSON object sent with every signed request. Each map value is a ready-made
 * JSON member string, so toJson only joins the values and closes the object with a fresh
 * timestamp.
 */
package openapi

import android.os.Build
import com.SelneTix.tools.LocaleUtils
import java.util.concurrent.ConcurrentHashMap

class BaseParams {
    private val params = lazy {
        val result = ConcurrentHashMap<String, String>()
        result["clientOs"] = "\"clientOs\":\"aphone\""
        result["apiVer"] = "\"apiVer\":\"V1\""
        result["osVersion"] = "\"osVersion\":\"" + Build.VERSION.RELEASE + "\""
        result["country"] = "\"country\":\"" + LocaleUtils.getDeviceCountry() + "\""
        result["language"] = "\"language\":\"" + LocaleUtils.getLanguageCode() + "\""
        result["model"] = "\"model\":\"" + Build.MODEL + "\""
        result["channel"] = "\"channel\":1"
        result
    }

    fun put(key: String, value: String): BaseParams {
        // Reusing a key overwrites it; put("imei", "ab") stores "imei":"ab", always as a JSON
        // string.
        params.value[key] = "\"$key\":\"$value\""
        return this
    }

    fun toJson(): String {
        val sb = StringBuilder("{")
        // Members come out in ConcurrentHashMap iteration order, not insertion order.
        for ((_, value) in params.value) {
            sb.append(value).append(",")
        }
        // Seconds, not milliseconds: 1234567 ms becomes 1234.
        sb.append("\"timeStamp\":").append(System.currentTimeMillis() / 1000).append("}")
        return sb.toString()
    }

    companion object
}
