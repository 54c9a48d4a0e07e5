/*
 * Writes data as UTF-8 text to the file at path on AppScope's IO dispatcher, creating parent
 * directories and replacing existing content.
 */
package app.ui

import com.SelneTix.tools.GsonUtil
import com.arcsoft.perfect365.common.AppScope
import com.google.gson.JsonElement
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.buffer
import okio.sink

fun cacheAsync(path : String?,data:Any) {
    // A null or empty path means nothing is cached.
    if(path.isNullOrEmpty()) return
    AppScope.launch(Dispatchers.IO) {
        try {
            val file=File(path)
            file.parentFile?.mkdirs()
            val content:String= when(data){
                is String->{
                   data
                }
                is JsonElement->{
                    data.toString()
                }
                else->{
                    GsonUtil.getGson().toJson(data)
                }
            }
            val sink = file.sink().buffer()
            sink.use {
                it.writeUtf8(content)
            }

        }
        catch (ex:Exception){
            // Failures are only printed, so the caller never learns whether the write succeeded.
            ex.printStackTrace()
        }
    }
}
