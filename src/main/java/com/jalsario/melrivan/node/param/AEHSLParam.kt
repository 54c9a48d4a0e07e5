/*
 * Parses hue, saturation and lightness from JSON keys of those names into a NodeParam, reading
 * each as a double narrowed to Float.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AEHSLParam(model: Model):Node.Model.NodeParam {
    companion object AEHSLParamParser {
        fun parse(jsonObj: JSONObject): AEHSLParam? {
            var model: Model? = null
            try {
                val h = jsonObj.getDouble("hue").toFloat()
                val s = jsonObj.getDouble("saturation").toFloat()
                val l = jsonObj.getDouble("lightness").toFloat()
                // Built only when all three reads succeed, because any JSONException leaves model
                // null and parse returns null.
                model = Model(h, s, l)
            } catch (_: JSONException) {
            }
            return model?.let {
                AEHSLParam(it)
            }
        }
    }

    val hue: Float = model.hue
    val saturation: Float = model.saturation
    val lightness: Float = model.lightness

    @Keep
    data class Model(
        val hue: Float,
        val saturation: Float,
        val lightness: Float
    )
}
