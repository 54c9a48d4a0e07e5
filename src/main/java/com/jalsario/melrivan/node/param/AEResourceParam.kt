/*
 * Wraps one texture path as a NodeParam, read from the JSON key "resource" rather than a key named
 * after the field. Factory.parse returns null when that key is absent.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep

import com.jalsario.melrivan.node.Node

import org.json.JSONException
import org.json.JSONObject

class AEResourceParam(model: Model) : Node.Model.NodeParam {
    val texturePath = model.texturePath

    @Keep
    data class Model(val texturePath: String)

    companion object Factory {
        fun parse(jsonObj: JSONObject): AEResourceParam? {
            var model: Model? = null
            try {
                val texturePath = jsonObj.getString("resource")
                model = Model(texturePath)
            } catch (e: JSONException) {
            }
            return if (model != null) AEResourceParam(model) else null
        }
    }
}
