/*
 * Fetches the order list and single order details for AI features, with each data object below
 * fixing the paths, the feature and the item type. The item type is read by reflection from the
 * subclass's generic superclass and passed as the response type. Listing also stores how many
 * orders came back.
 */
package app.ui

import android.content.Context
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.beans.StructuredOrder
import com.jalsario.soreal.beans.UpScaleVideo
import com.jalsario.soreal.moduleDependency
import app.ui3.MmkvStore
import app.res.StringRes
import app.log.EventLogger
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

sealed class FeatureAbstractTools<T : StructuredOrder>(
    private val listPath: String,
    private val detailPath: String,
    private val category: AiFeature
) {

    /**
     * Returns the first type argument of the generic superclass, e.g. beans.UpscaleImage for the
     * UpscaleImage object. If that superclass is not parameterized, it looks one level higher, and
     * the cast throws ClassCastException if that level is not parameterized either; String only
     * when there is no superclass.
     */
    private fun resolveItemType(c: Class<*>): Type {
        // 策略 1: 直接 → 子类的泛型父类
        if (c.genericSuperclass is ParameterizedType) {
            return (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        }

        // 策略 2: 间接 → 再上一层
        if (c.superclass != null) {
            val superType = c.superclass.genericSuperclass
            return (superType as ParameterizedType).actualTypeArguments[0]
        }
        return String::class.java
    }

    suspend fun requestDetail(id: Long): T {
        return with(HttpRequest(ApiHeaders.buildUrl(detailPath))) {
            queryParams["orderId"] = id
            setResponseType(resolveItemType(this@FeatureAbstractTools.javaClass))
            // The second element of the result is the parsed body, cast unchecked to T.
            request<T>().second as T
        }
    }

    suspend fun requestList(context: Context): List<T>? {
        val listType = TypeToken.getParameterized(
                List::class.java, resolveItemType(javaClass))
            .type

        var dialog = moduleDependency?.createDialog(context)
        dialog?.show()
        // The dialog, when the module supplies one, is dismissed in finally, so it closes even if
        // the request throws.
        val ret = try {
            with(HttpRequest(ApiHeaders.buildUrl(listPath))) {
                setResponseType(listType)
                request<List<T>>()
            }
        } finally {
            dialog?.dismiss()
        }
        val code = ret.first
        val list = ret.second
        // A code of -1 only logs. Any other code with a non-null list stores its size as this
        // feature's purchase count, and a non-empty list also marks an avatar order as purchased.
        // The list is returned in both cases.
        when (code) {
            -1 -> EventLogger.getInstance().log(StringRes.requestFailed)
            else -> {
                list?.apply {
                    MmkvStore.putInt(
                        "aiOrderInfo",
                        getAiFeatureOrderPurchaseCountKey(category.code),
                        size
                    )
                    if (isNotEmpty())
                        MmkvStore.putBoolean("configFile", "isAvatarOrderPurchased", true)
                }
            }
        }
         return list
    }

    /**
     * Each object's type argument is what resolveItemType reads back as the item type.
     */
    data object Hairstyle : FeatureAbstractTools<com.jalsario.soreal.beans.UpscaleImage>(
        "colorize/list",
        "colorize/detail",
        AiFeature.Hairstyle
    )

    data object PhotoColorize : FeatureAbstractTools<com.jalsario.soreal.beans.UpscaleImage>(
        "colorize/list",
        "colorize/detail",
        AiFeature.Colorize
    )


    data object TimeMachine : FeatureAbstractTools<com.jalsario.soreal.beans.TimeMachine>(
        "timeMachineSimulator/list",
        "timeMachineSimulator/detail",
        AiFeature.TimeMachine2
    )

    data object UpscaleImage : FeatureAbstractTools<com.jalsario.soreal.beans.UpscaleImage>(

        "upscalePhoto/list",
        "upscalePhoto/detail",
        AiFeature.UpscaleImage2
    )

    data object UpscaleVideo : FeatureAbstractTools<UpScaleVideo>
        (
            "upscaleVideo/list",
            "upscaleVideo/detail",
            AiFeature.UpscaleVideo
        )
}
