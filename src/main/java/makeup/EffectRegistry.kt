/*
 * Supplies default parameter objects for the expandable Soft and Circles keys, each enabled with
 * intensity 0.
 */
package makeup

import org.json.JSONObject

class EffectRegistry {
    companion object {
        // 为可补全的妆容参数提供默认值，未知的 key 返回 null
        fun create(key: String): Effect? {
            return when(key) {
                "Soft" -> SoftEffect()
                "Circles" -> CirclesEffect()
                else -> null
            }
        }
    }

    interface Effect {
        fun toJson(): JSONObject
    }

    class SoftEffect : Effect {
        private val params: JSONObject

        init {
            params = JSONObject().apply {
                put("Enable", 1)
                put("Intensity", 0)
            }
        }

        override fun toJson(): JSONObject {
            // Returns the held object itself rather than a copy; EffectParam reads it without
            // modifying it.
            return params
        }
    }

    class CirclesEffect : Effect {
        private val params: JSONObject

        init {
            params = JSONObject().apply {
                put("Enable", 1)
                put("Intensity", 0)
            }
        }

        override fun toJson(): JSONObject {
            return params
        }
    }
}
