/*
 * Reads five level settings (input range, output range and gamma) from a JSON object and exposes
 * them as public fields of a NodeParam. Creation goes through Factory.parse, which returns null
 * instead of throwing when any of the five keys is missing or cannot be read as a number.
 */
package com.jalsario.melrivan.node.param

import androidx.annotation.Keep

import com.jalsario.melrivan.node.Node

import org.json.JSONException
import org.json.JSONObject

class AELevelParam(model: Model) : Node.Model.NodeParam {
    val minIn = model.minIn
    val gamma = model.gamma
    val maxIn = model.maxIn
    val minOut = model.minOut
    val maxOut = model.maxOut

    @Keep
    data class Model(val minIn: Float, val maxIn: Float, val minOut: Float, val maxOut: Float, val gamma: Float)

    companion object Factory {
        fun parse(jsonObj: JSONObject): AELevelParam? {
            var model: Model? = null
            try {
                val minIn = jsonObj.getDouble("minIn").toFloat()
                val maxIn = jsonObj.getDouble("maxIn").toFloat()
                val minOut = jsonObj.getDouble("minOut").toFloat()
                val maxOut = jsonObj.getDouble("maxOut").toFloat()
                val gamma = jsonObj.getDouble("gamma").toFloat()
                // The arguments are positional and must follow Model's declared order (minIn,
                // maxIn, minOut, maxOut, gamma), which differs from the field order of the class.
                model = Model(minIn, maxIn, minOut, maxOut, gamma)
            } catch (e: JSONException) {
            }
            return if (model != null) AELevelParam(model) else null
        }
    }
}
