/*
 * Parses a positional blur setting (intensity, sample count and a center given as a float array)
 * from JSON and keeps it in private fields, turning the center into a PointF at construction.
 * Factory.parse returns null when any key is missing or any value cannot be read as a number,
 * including a bad element of the center array.
 */
package com.jalsario.melrivan.node.param

import android.graphics.PointF

import androidx.annotation.Keep

import com.jalsario.melrivan.node.Node

import org.json.JSONException
import org.json.JSONObject

class AEPositionBlurParam(model: Model) : Node.Model.NodeParam {
    private val intensity = model.intensity
    private val samples = model.samples
    private val centerPoint = PointF(0f, 0f)
    @Keep
    data class Model(
        val intensity: Float,
        val samples: Int,
        val center: CenterParam)
    {
        @Keep
        data class CenterParam(val value: List<Float>)
    }

    companion object Factory {
        fun parse(jsonObj: JSONObject): AEPositionBlurParam? {
            var model: Model? = null
            try {
                val intensity = jsonObj.getDouble("intensity").toFloat()
                val samples = jsonObj.getInt("samples")
                val float2 = jsonObj.getJSONObject("center").getJSONArray("value")
                val value = ArrayList<Float>()
                for (i in 0 until float2.length()) {
                    value.add(float2.getDouble(i).toFloat())
                }
                model = Model(intensity, samples, Model.CenterParam(value))
            } catch (e: JSONException) {

            }
            return if (model != null) AEPositionBlurParam(model) else null
        }
    }

    /**
     * This runs after the property initializers above, so centerPoint already exists. A list
     * shorter than two leaves each missing coordinate at 0, and entries past index 1 are ignored.
     */
    init {
        // The first two values are the x and y of the blur center.
        model.center.value.forEachIndexed { i, f ->
            when (i) {
                0 -> centerPoint.x = f
                1 -> centerPoint.y = f

            }
        }
    }
}
