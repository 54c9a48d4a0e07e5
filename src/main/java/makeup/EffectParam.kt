/*
 * Wraps one JSON value and its key as a node, expanding JSONObject or JSONArray contents lazily
 * into child nodes. Only an Int stored under the key "Intensity" is adjustable. Its current value
 * lives in a separate field, while getDefaultIntensity keeps reading the untouched original. The
 * getters fold a subtree down to its largest absolute value. setIntensity pushes a new value down
 * to every Intensity leaf, and toJson rebuilds the tree with the current intensities substituted.
 */
package makeup

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class EffectParam(
    paramKey: String,
    obj: Any
) {
    private val key = paramKey
    private val value = obj

    private val children = lazy {
        when (value) {
            is JSONObject -> {
                mutableMapOf<String, EffectParam>().apply {
                    value.keys().forEach { key ->
                        value.opt(key)?.let {
                            set(key, EffectParam(key, it))
                        }
                    }
                }
            }
            is JSONArray -> {
                // 数组中只保留 JSONObject 元素，key 为父 key 加下标
                List(value.length()) {
                    value[it]
                }.mapIndexed { index, param ->
                    if (param is JSONObject) {
                        (key + index) to EffectParam(key + index, param)
                    } else {
                        null
                    }
                }.filterNotNull().toMap().toMutableMap()
            }
            else -> null
        }
    }

    private var intensity = 0

    // 记录默认强度是否为负值
    private var negative = false

    /**
     * Any other Int, or an Intensity value that is not an Int, keeps intensity at 0 and is never
     * scaled.
     */
    init {
        if (value is Int && key == "Intensity") {
            intensity = value
            negative = value < 0
        }
    }

    /**
     * 按默认强度等比缩放
     */
    private fun scale(intensity: Int, maxIntensity: Int): Int {
        // Keeps this leaf's share of the category maximum and its sign. A default of -40 with max
        // 80 and a request of 40 gives 40 × -1 × 0.5 = -20. A default of 30 with max 80 and a
        // request of 50 gives 18.75, which is truncated to 18. A zero max leaves nothing to scale
        // against, so the request is used as is.
        if (maxIntensity == 0) return intensity
        return (getDefaultIntensity() * (if (negative) -1 else 1) * (intensity * 1f / maxIntensity * 1f)).toInt()
    }

    private fun getChildren(): Map<String, EffectParam>? = children.value

    fun setIntensity(value: Int, maxIntensity: Int) {
        when (this.value) {
            is Int -> {
                if (key == "Intensity") {
                    intensity = scale(value, maxIntensity)
                }
            }
            is JSONObject,
            is JSONArray -> {
                getChildren()?.values?.forEach {
                    it.setIntensity(value, maxIntensity)
                }
            }
        }
    }

    fun getIntensity(): Int {
        when (value) {
            is Int -> {
                if (key == "Intensity") return abs(intensity)
            }
            is JSONObject,
            is JSONArray -> {
                getChildren()?.run {
                    // A container without children reports 0. Leaf signs are dropped here, so a
                    // category's reading is never negative.
                    return values.maxOfOrNull {
                        abs(it.getIntensity())
                    } ?: 0
                }
            }
        }
        return 0
    }

    fun getDefaultIntensity(): Int {
        when (value) {
            is Int -> {
                if (key == "Intensity") {
                    return abs(value)
                }
            }
            is JSONObject,
            is JSONArray -> {
                getChildren()?.run {
                    return values.maxOfOrNull {
                        abs(it.getDefaultIntensity())
                    } ?: 0
                }
            }
        }
        return 0
    }

    @Throws(JSONException::class)
    fun toJson(): Any? {
        return when (value) {
            is Int -> {
                // Other Int fields pass through unchanged; only the Intensity leaf is replaced by
                // its current, signed value.
                if (key == "Intensity") intensity else value
            }
            is JSONObject -> {
                JSONObject().apply {
                    getChildren()?.forEach {
                        put(it.key, it.value.toJson())
                    }
                }
            }
            is JSONArray -> {
                JSONArray().apply {
                    // Children were stored in a map built in index order, so the surviving
                    // elements keep their relative order.
                    getChildren()?.values?.forEach {
                        put(it.toJson())
                    }
                }
            }
            else -> value
        }
    }

    /**
     * Maps each makeup category to the top-level JSON keys it controls. Lipstick spans five keys
     * and is read as the largest of them.
     */
    enum class EffectType(
        val keys: List<String>,
        // 为 true 时，JSON 中缺少的参数由 EffectRegistry 补入默认值
        val isExpandable: Boolean = false
    ) {
        SoftenSkin(listOf("Soft"), true),
        Concealer(listOf("Circles"), true),
        Blush(listOf("Blush")),
        Lipstick(listOf("Lipstick", "Gloss", "LipMatte", "LipGlitter", "LipLine")),
        Eyebrow(listOf("Eyebrow"))
    }
}
