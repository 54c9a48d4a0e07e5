/*
 * Parses red, green and blue channel values from JSON into a NodeParam, reading each as a double
 * and narrowing it to Float before wrapping the values through the Model.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AEColorChannelParam(model: Model):Node.Model.NodeParam {
    companion object AEColorChannelParamParser {
        fun parse(jsonObj: JSONObject): AEColorChannelParam? {
            var model: Model? = null
            try {
                val red = jsonObj.getDouble("red").toFloat()
                val green = jsonObj.getDouble("green").toFloat()
                val blue = jsonObj.getDouble("blue").toFloat()
                // All three channels are required, so a failure on any key, such as a missing
                // "blue", discards the earlier reads and parse returns null.
                model = Model(red, green, blue)
            } catch (_: JSONException) {
            }
            return model?.let {
                AEColorChannelParam(it)
            }
        }
    }

    val red: Float = model.red
    val green: Float = model.green
    val blue: Float = model.blue

    @Keep
    data class Model(
        val red: Float,
        val green: Float,
        val blue: Float
    )
}
