/*
 * Parses brightness and contrast parameters from JSON into a NodeParam, with parse reading both
 * values as doubles narrowed to Float, building the Model and wrapping it.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AEBrightnessContrastParam(model: Model): Node.Model.NodeParam {
    companion object AEBrightnessContrastParamParser {
        fun parse(jsonObj: JSONObject): AEBrightnessContrastParam? {
            var model: Model? = null
            try {
                val brightness = jsonObj.getDouble("brightness").toFloat()
                val contrast = jsonObj.getDouble("contrast").toFloat()
                // Reached only when both keys have parsed, because if either is missing the
                // JSONException leaves model null and parse returns null.
                model = Model(brightness, contrast)
            } catch (_: JSONException) {
            }
            return model?.let {
                AEBrightnessContrastParam(it)
            }
        }
    }

    val brightness: Float = model.brightness
    val contrast: Float = model.contrast

    @Keep
    data class Model(val brightness: Float, val contrast: Float)
}
