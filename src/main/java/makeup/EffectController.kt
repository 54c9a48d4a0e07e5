/*
 * Parses a makeup JSON string once and lazily turns each top-level entry into an EffectParam tree.
 * The trees live in one mutable map that every public method reaches through getEffects. A
 * category is active when any of its keys is in that map, and only active categories can be read
 * or set. reset rebuilds the map from the parsed JSON, and clearEffects empties it.
 */
package makeup

import makeup.EffectParam.EffectType
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

/**
 * 设置妆容的流程:
 * 1. JSON 结构转为控制器:
 * ```
 * EffectController(json)
 * ```
 * 2. 设置控制器的值:
 * ```
 * controller.setIntensity(EffectType.SoftenSkin, 30)
 * ```
 * 3. 通过控制器生成 json:
 * ```
 * val json = controller.toJsonString()
 * ```
 */
class EffectController(
    sourceJson: String
) {

    companion object {
        /**
         * Rebuilds from the same source string, so the new controller starts from the original
         * JSON values. It then replays the current intensity of each category that is active in
         * the old controller.
         */
        fun copy(oldController: EffectController): EffectController {
            val controller = EffectController(oldController.source)
            oldController.getActiveTypes().forEach {
                controller.setIntensity(it, oldController.getIntensity(it))
            }
            return controller
        }
    }

    private var source = sourceJson
    /**
     * Stays null when the source is not a valid JSON object. The effect map is then empty, and
     * toJsonString yields an empty object.
     */
    private var json = try {
        JSONObject(source)
    } catch (ignored: JSONException) {
        null
    }

    private val effects = lazy {
        buildEffects(json)
    }

    private fun buildEffects(json: JSONObject?): MutableMap<String, EffectParam> {
        val map = mutableMapOf<String, EffectParam>()
        json?.let {
            for (key in it.keys()) {
                it.opt(key)?.let { param ->
                    map[key] = EffectParam(key, param)
                }
            }
            // 可补全的分类缺少参数时，补入默认参数
            EffectType.values()
                .filter { effectType -> effectType.isExpandable }
                .forEach { effectType ->
                    effectType.keys.forEach { key ->
                        if (it.opt(key) == null) {
                            EffectRegistry.create(key)?.let { effect ->
                                map[key] = EffectParam(key, effect.toJson())
                            }
                        }
                    }
                }
        }
        return map
    }

    private fun getEffects(): MutableMap<String, EffectParam> = effects.value

    /**
     * 获取分类下各参数默认强度的最大值
     */
    private fun getDefaultMaxIntensity(type: EffectType): Int {
        if (!getActiveTypes().contains(type)) return 0
        return type.keys
            .map { getEffects()[it] }
            .maxOf { effect ->
                effect?.let { abs(it.getDefaultIntensity()) } ?: 0
            }
    }

    /**
     * 设置妆容强度
     */
    fun setIntensity(param: EffectType, intensity: Int) {
        if (!getActiveTypes().contains(param)) return
        if (intensity == getIntensity(param)) return
        // Computed before any leaf changes, so every key scales against the same reference. A
        // category whose defaults are all 0, such as a registry-added Soft entry, yields 0, and
        // its leaves then take the raw requested value.
        val defaultMaxIntensity = getDefaultMaxIntensity(param)
        param.keys
            .map { getEffects()[it] }
            .forEach {
                it?.setIntensity(intensity, defaultMaxIntensity)
            }
    }

    /**
     * ! 清空所有参数，不恢复默认值，根据情况使用
     */
    fun clearEffects() {
        // Afterwards getActiveTypes is empty, so getIntensity returns 0 and setIntensity does
        // nothing until reset.
        getEffects().clear()
    }

    /**
     * 获取妆容强度
     */
    fun getIntensity(param: EffectType): Int {
        if (!getActiveTypes().contains(param)) return 0
        return param.keys
            .map { getEffects()[it] }
            .maxOf { effect ->
                effect?.let { abs(it.getIntensity()) } ?: 0
            }
    }

    /**
     * 获取有效妆容分类
     *
     */
    fun getActiveTypes(): List<EffectType> {
        val list: ArrayList<EffectType> = arrayListOf()
        val keys = getEffects().keys
        EffectType.values().forEach { type ->
            type.keys.any {
                keys.contains(it)
            }.takeIf { it }?.let {
                list.add(type)
            }
        }
        return list
    }

    /**
     * Restores the original values because EffectParam only changes its own intensity field and
     * never writes into the parsed json. Rebuilding from that json therefore reproduces what was
     * first loaded.
     */
    fun reset() {
        getEffects().clear()
        getEffects().putAll(buildEffects(json))
    }

    /**
     * 通过内存对象生成 json
     */
    fun toJsonString(): String {
        val json = JSONObject()
        getEffects().forEach {
            json.put(it.key, it.value.toJson())
        }
        return json.toString()
    }
}
