/*
 * Parses the blur parameter, a single power value read as a JSON double and narrowed to Float, and
 * a missing or non-numeric "power" makes parse return null instead of a param.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AEBlurParam(model: Model): Node.Model.NodeParam {

    companion object AEBlurParamParser {
        fun parse(jsonObj: JSONObject): AEBlurParam? {
            var model: Model? = null;
            try {
                val power = jsonObj.getDouble("power").toFloat()
                model = Model(power)
            } catch (_: JSONException) {
            }
            return model?.let {
                AEBlurParam(it)
            }
        }
    }

    val power: Float = model.power

    @Keep
    data class Model(val power: Float)
}
