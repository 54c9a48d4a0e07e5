/*
 * Parses directional blur parameters, power and angle, from JSON into a NodeParam, narrowing each
 * double to Float.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AEDirectionBlurParam(model: Model): Node.Model.NodeParam {
    companion object AEDirectionBlurParamParser {
        fun parse(jsonObj: JSONObject): AEDirectionBlurParam? {
            var model: Model? = null
            try {
                val power = jsonObj.getDouble("power").toFloat()
                val angle = jsonObj.getDouble("angle").toFloat()
                // Both keys are required, and a JSONException from either leaves model null, so
                // parse returns null rather than a half-filled param.
                model = Model(power, angle)
            } catch (e: JSONException) {
            }
            return model?.let {
                AEDirectionBlurParam(it)
            }
        }
    }

    val power: Float = model.power
    val angle: Float = model.angle

    @Keep
    data class Model(val power: Float, val angle: Float)
}
