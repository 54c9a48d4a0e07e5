/*
 * Parses lookup-table parameters from JSON, a resource string and an intensity double narrowed to
 * Float, and wraps them in a Model and then in the NodeParam.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep
import com.jalsario.melrivan.node.Node
import org.json.JSONException
import org.json.JSONObject

class AELUTParam(model: Model):Node.Model.NodeParam {

    companion object AELUTParamParser {
        fun parse(jsonObj: JSONObject): AELUTParam? {
            var model: Model? = null
            try {
                val resource = jsonObj.getString("resource")
                val intensity = jsonObj.getDouble("intensity").toFloat()
                // The JSON key "resource" is stored as lutPath, and if either key is missing parse
                // returns null.
                model = Model(resource, intensity)
            } catch (_: JSONException) {
            }
            return model?.let {
                AELUTParam(it)
            }
        }
    }

    val lutPath: String = model.lutPath
    val intensity: Float = model.intensity

    @Keep
    data class Model(val lutPath: String, val intensity: Float,)
}
